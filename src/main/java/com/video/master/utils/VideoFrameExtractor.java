/*
 * Builds strips of square thumbnails for an edit timeline by sampling evenly spaced times across
 * one or more trimmed clips. Video frames come from MediaMetadataRetriever, and still images are
 * decoded with BitmapFactory. Each method first lays the clips end to end, turning every
 * TrimInfo's start and end into a running range keyed by clip index. It then maps each sample time
 * to the first range that contains it, and uses that index in pathList, trimInfoList and, where
 * used, the shared edit items, so all these lists must be in the same order. All the work runs on
 * the caller's thread with one retriever per call, which is released at the end, and any exception
 * stops sampling but keeps the frames already gathered.
 */
package com.video.master.utils;

import java.io.IOException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;

import androidx.collection.LongSparseArray;

import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.edit.data.ImageInfo;
import com.video.master.function.edit.data.MediaInfo;
import com.video.master.function.edit.data.TrimInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stateless holder of static extraction routines. They differ in where the timeline starts,
 * whether speed-scaled clip lengths are used, how images are cropped and how often the callback
 * fires.
 */
public class VideoFrameExtractor {
    /**
     * Receives the same growing list object on every call, not a snapshot. A receiver that keeps
     * the reference will also see frames added after the call returns.
     */
    public interface FrameCallback {
        void onFramesUpdated(List<Bitmap> frames);
    }


    /**
     * Samples only video files, on a timeline that starts at startSecTime seconds instead of zero.
     * It calls back after every frame it extracts.
     */
    public static void extractTimedFrames(
            List<String> pathList, List<TrimInfo> trimInfoList,
            long startSecTime, int durationSecTime, int frameCount, int frameSize,
            FrameCallback callback
    ) {
        // The list is synchronized because each callback hands out this live list while the loop
        // keeps adding to it.
        final List<Bitmap> frames = Collections.synchronizedList(new ArrayList<Bitmap>());
        // One retriever serves every sample. It is pointed at a new file on each pass and released
        // only in the finally block.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        // Maps a clip index to that clip's start and end on the joined timeline, in the same units
        // as TrimInfo's times.
        LongSparseArray<TimeRange<Long, Long>> endTimeMap = new LongSparseArray<>();
        // The joined timeline begins here, so every range and every sample time below is shifted
        // by this amount.
        long startTotalMS = 1000 * startSecTime;
        long endTotalMS = startTotalMS;
        for (int i = 0; i < trimInfoList.size(); i++) {
            long endTime = trimInfoList.get(i).getEndTime();
            long startTime = trimInfoList.get(i).getStartTime();
            // An inverted trim counts as zero length, so that clip's range is empty and the
            // running total never goes down.
            if (endTime < startTime) {
                endTime = startTime;
            }
            endTotalMS += endTime - startTime;
            // The range runs from the previous running total to the new one. For example, with
            // startSecTime 2 and clips of length 3000 and 5000, the ranges are 2000 to 5000 and
            // 5000 to 10000.
            TimeRange<Long, Long> startEndTime = new TimeRange<>(endTotalMS - (endTime - startTime), endTotalMS);
            endTimeMap.put(i, startEndTime);
        }


        try {
            // Samples start at index 1, so the first sample sits one step past the start and the
            // last one lands exactly at start plus duration. A frameCount of zero or less yields
            // no frames and no callback.
            for (int i = 1; i <= frameCount; i++) {
                // The arithmetic is done in float and then truncated. For example, with
                // durationSecTime 6, frameCount 3 and startTotalMS 2000, the samples are 4000,
                // 6000 and 8000.
                long timeUs = (long) (1000 * durationSecTime * (1.f * i / frameCount)) + startTotalMS;

                int index = 0;
                // This is a linear scan that stops at the first clip whose range holds the sample.
                // When no range matches, index is left equal to the clip count.
                for (; index < endTimeMap.size(); index++) {
                    TimeRange<Long, Long> clipRange = endTimeMap.get(index);
                    if (clipRange.contains(timeUs)) {
                        break;
                    }
                }

                // The data source is set again for every sample, even when consecutive samples
                // fall in the same file.
                retriever.setDataSource(pathList.get(index));
                // Subtracts the clip's range start from the sample and then adds startTotalMS
                // back. In the example above, 4000 in the range starting at 2000 becomes 4000.
                long time = timeUs - endTimeMap.get(index).getStart() + startTotalMS;
                // OPTION_CLOSEST_SYNC returns the sync frame nearest the requested time, so
                // neighbouring samples can yield the same picture. A null result just skips that
                // sample.
                Bitmap frame = retriever.getFrameAtTime(time, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                if (frame != null) {
                    int w = frame.getWidth();
                    int h = frame.getHeight();
                    Matrix m = new Matrix();
                    Bitmap bitmap;
                    // Takes the centered square whose side is the shorter dimension and scales it
                    // by frameSize over that side. For example, 1920×1080 with frameSize 120 crops
                    // x from 420 to 1500 and scales by about 0.111, giving about 120×120.
                    if (w >= h) {
                        float s = 1f * frameSize / h;
                        m.postScale(s, s);
                        bitmap = Bitmap.createBitmap(frame, (w - h) / 2, 0, h, h, m, true);
                    } else {
                        float s = 1f * frameSize / w;
                        m.postScale(s, s);
                        bitmap = Bitmap.createBitmap(frame, 0, (h - w) / 2, w, w, m, true);
                    }
                    // createBitmap can return its source unchanged, so the source is recycled only
                    // when a different bitmap came back. Otherwise the kept thumbnail itself would
                    // be recycled.
                    if (frame.hashCode() != bitmap.hashCode()) {
                        frame.recycle();
                    }

                    frames.add(bitmap);


                    // The callback runs synchronously on this thread after every added frame, so a
                    // slow receiver slows extraction.
                    if (callback != null) {
                        callback.onFramesUpdated(frames);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                // Release runs whether the loop finished or threw. Its own failure is only logged,
                // so the method never throws.
                retriever.release();
            } catch (IOException | RuntimeException ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * Samples both videos and images on a timeline that starts at zero. Sample times are taken in
     * speed-scaled time and mapped back to each file's original time. Callbacks come after every
     * third frame and once more at the end.
     */
    public static void extractMixedFrames(
            List<String> pathList, List<TrimInfo> trimInfoList,
            int durationSecTime, int frameCount, int frameSize, FrameCallback callback
    ) {
        // This total comes from the shared edit data manager, not from trimInfoList. It only feeds
        // the alternate spacing in the inner loop.
        int totalDuration = VideoEditDataManager.getInstance().sumDurations();

        int videoCount = totalDuration / 1000;
        // Counts thousands in the total, capped at 60, plus one. For example, a total of 90500
        // gives 90, then 60, then 61, and a total of 4200 gives 5.
        int simpleInterval = Math.min(videoCount, 60) + 1;
        List<Bitmap> frames = new ArrayList<>();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        List<EditMediaItem> dataManagerItems = VideoEditDataManager.getInstance().getEditItems();
        LongSparseArray<TimeRange<Long, Long>> endTimeMap = new LongSparseArray<>();
        // Parallel to endTimeMap, but built from the scaled start and end, so both maps share the
        // same clip indices.
        LongSparseArray<TimeRange<Long, Long>> speedEndTimeMap = new LongSparseArray<>();
        long oldEndTotalMS = 0;
        long newEndTotalMS = 0;
        for (int i = 0; i < trimInfoList.size(); i++) {
            long endTime = trimInfoList.get(i).getEndTime();
            long startTime = trimInfoList.get(i).getStartTime();
            if (endTime < startTime) {
                endTime = startTime;
            }
            // Scaled times get the same clamp as the original ones, so a clip with an inverted
            // scaled span has an empty range in speedEndTimeMap.
            long scaledEndTime = trimInfoList.get(i).getScaledEndTime();
            long scaledStartTime = trimInfoList.get(i).getScaledStartTime();
            if (scaledEndTime < scaledStartTime) {
                scaledEndTime = scaledStartTime;
            }

            oldEndTotalMS += endTime - startTime;
            newEndTotalMS += scaledEndTime - scaledStartTime;
            // With original lengths 4000 and 2000 and scaled lengths 2000 and 2000, endTimeMap
            // holds 0 to 4000 and 4000 to 6000, and speedEndTimeMap holds 0 to 2000 and 2000 to
            // 4000.
            endTimeMap.put(i, new TimeRange<>(oldEndTotalMS - (endTime - startTime), oldEndTotalMS));
            speedEndTimeMap.put(i, new TimeRange<>(newEndTotalMS - (scaledEndTime - scaledStartTime), newEndTotalMS));
        }

        try {
            int i = 1;
            for (; i <= frameCount; i++) {
                long timeUs = 0;

                int index = 0;
                // timeUs is recomputed for each candidate clip, because the spacing depends on a
                // comparison of that clip's two range objects.
                for (; index < speedEndTimeMap.size(); index++) {
                    // The ranges are compared by reference. The same object selects spacing over
                    // totalDuration in simpleInterval steps; otherwise samples are spread over
                    // durationSecTime in frameCount steps, for example 2000, 4000, 6000 for 6
                    // seconds and 3 frames.
                    if (speedEndTimeMap.get(index) == endTimeMap.get(index)) {
                        timeUs = (long) (1000 * totalDuration * (1.f * i / simpleInterval));
                    } else {
                        timeUs = (long) (1000 * durationSecTime * (1.f * i / frameCount));
                    }

                    // The match is tested against scaled ranges, because the sample times live on
                    // the speed-adjusted timeline.
                    if (speedEndTimeMap.get(index).contains(timeUs)) {
                        break;
                    }
                }

                // The index found on the timeline picks the media kind from the manager's edit
                // items and the file from pathList, so all these lists must line up with
                // trimInfoList.
                MediaInfo mediaInfo = dataManagerItems.get(index).getMediaInfo();
                String path = pathList.get(index);
                if (mediaInfo instanceof ImageInfo) {
                    Bitmap bitmap;
                    if (true) {
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        // The first decode only reads the dimensions into opts, so the real decode
                        // can choose a subsampling factor before any pixels are allocated.
                        opts.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(path, opts);
                        int width = opts.outWidth;
                        int height = opts.outHeight;
                        Bitmap decoded;

                        if (width >= height) {
                            opts.inJustDecodeBounds = false;
                            // The factor is the shorter side divided by frameSize. BitmapFactory
                            // treats values below 2 as 1 and rounds others down to a power of two.
                            // For example, 3200×2400 with frameSize 100 gives 24, which becomes 16
                            // and decodes to 200×150.
                            opts.inSampleSize = height / frameSize;
                            opts.inScaled = true;
                            opts.inMutable = true;
                            decoded = BitmapFactory.decodeFile(path, opts);
                            Matrix matrix = new Matrix();
                            matrix.postRotate(((ImageInfo) mediaInfo).getRotationDegrees());
                            // Cuts a frameSize square from the horizontal middle at the top edge
                            // and applies the item's rotation. In the example above, x starts at
                            // (200 − 100) / 2 = 50.
                            bitmap = Bitmap.createBitmap(decoded, (decoded.getWidth() - frameSize) / 2, 0, frameSize, frameSize, matrix, true);
                        } else {
                            opts.inJustDecodeBounds = false;
                            opts.inSampleSize = width / frameSize;
                            opts.inScaled = true;
                            opts.inMutable = true;
                            decoded = BitmapFactory.decodeFile(path, opts);
                            Matrix matrix = new Matrix();
                            matrix.postRotate(((ImageInfo) mediaInfo).getRotationDegrees());
                            bitmap = Bitmap.createBitmap(decoded, 0, (decoded.getHeight() - frameSize) / 2, frameSize, frameSize, matrix, true);
                        }
                        // As with video frames, the decoded bitmap is recycled only when
                        // createBitmap produced a separate result.
                        if (bitmap.hashCode() != decoded.hashCode()) {
                            decoded.recycle();
                        }
                    }
                    // Only the first child image is used. It goes through the same bounds pass,
                    // subsampling, crop and rotation as the parent.
                    if (((ImageInfo) mediaInfo).getChildren().length > 0) {
                        ImageInfo item = ((ImageInfo) mediaInfo).getChildren()[0];
                        Bitmap childBitmap;

                        if (true) {
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            opts.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(item.getPath(), opts);
                            int width = opts.outWidth;
                            int height = opts.outHeight;
                            Bitmap childDecoded;

                            if (width >= height) {
                                opts.inJustDecodeBounds = false;
                                opts.inSampleSize = height / frameSize;
                                opts.inScaled = true;
                                opts.inMutable = true;
                                childDecoded = BitmapFactory.decodeFile(item.getPath(), opts);
                                Matrix matrix = new Matrix();
                                matrix.postRotate(item.getRotationDegrees());
                                childBitmap = Bitmap.createBitmap(childDecoded, (childDecoded.getWidth() - frameSize) / 2, 0, frameSize, frameSize, matrix, true);
                            } else {
                                opts.inJustDecodeBounds = false;
                                opts.inSampleSize = width / frameSize;
                                opts.inScaled = true;
                                opts.inMutable = true;
                                childDecoded = BitmapFactory.decodeFile(item.getPath(), opts);
                                Matrix matrix = new Matrix();
                                matrix.postRotate(item.getRotationDegrees());
                                childBitmap = Bitmap.createBitmap(childDecoded, 0, (childDecoded.getHeight() - frameSize) / 2, frameSize, frameSize, matrix, true);
                            }
                            if (childBitmap.hashCode() != childDecoded.hashCode()) {
                                childDecoded.recycle();
                            }
                        }
                        // The parent thumbnail and the child thumbnail are passed to
                        // MediaUtil.drawBitmapRightHalf. Only the parent is then added to the
                        // list.
                        MediaUtil.drawBitmapRightHalf(bitmap, childBitmap);
                    }

                    frames.add(bitmap);
                    // Batches updates: the receiver hears after the 3rd, 6th, 9th frame and so on,
                    // counted over images and videos together.
                    if (callback != null && frames.size() % 3 == 0) {
                        callback.onFramesUpdated(frames);
                    }
                } else {
                    // Video samples reuse the single retriever by switching its data source to
                    // this clip's file.
                    retriever.setDataSource(path);
                    TimeRange<Long, Long> speedRange = speedEndTimeMap.get(index);
                    long speedLength = speedRange.getEnd() - speedRange.getStart();
                    long offset = timeUs - speedRange.getStart();
                    // When the scaled span is zero, no ratio can be formed, so timeUs is passed to
                    // the retriever unchanged as a position on the joined timeline.
                    if (speedLength != 0) {
                        // Scale the offset within the speed-adjusted clip to the clip's original length
                        TimeRange<Long, Long> clipRange = endTimeMap.get(index);
                        // Maps the offset from speed-scaled time to original time by the ratio of
                        // lengths, then past the clip's trim start in its file. For example, an
                        // offset of 1500 in a scaled span of 3000 with an original span of 6000
                        // becomes 3000 after the trim start.
                        timeUs = trimInfoList.get(index).getStartTime() + (long) (1f * offset / speedLength * (clipRange.getEnd() - clipRange.getStart()));
                    }
                    // The timeline position has been turned into a file position, so the nearest
                    // sync frame is taken from the clip's own file.
                    Bitmap frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    if (frame != null) {
                        int w = frame.getWidth();
                        int h = frame.getHeight();
                        Matrix m = new Matrix();
                        Bitmap bitmap;
                        // This uses the same centered square crop and scale to frameSize as the
                        // other video paths.
                        if (w >= h) {
                            float s = 1f * frameSize / h;
                            m.postScale(s, s);
                            bitmap = Bitmap.createBitmap(frame, (w - h) / 2, 0, h, h, m, true);
                        } else {
                            float s = 1f * frameSize / w;
                            m.postScale(s, s);
                            bitmap = Bitmap.createBitmap(frame, 0, (h - w) / 2, w, w, m, true);
                        }
                        if (frame.hashCode() != bitmap.hashCode()) {
                            frame.recycle();
                        }

                        frames.add(bitmap);

                        if (callback != null && frames.size() % 3 == 0) {
                            callback.onFramesUpdated(frames);
                        }
                    }
                }
            }

            // A final call after the loop delivers any frames left over from the groups of three.
            // It is skipped when an exception cut the loop short.
            if (callback != null) {
                callback.onFramesUpdated(frames);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * Like the mixed sampler, but the samples are always spread evenly over durationSecTime in
     * frameCount steps on the speed-scaled timeline.
     */
    public static void extractFixedStepFrames(
            List<String> pathList, List<TrimInfo> trimInfoList,
            int durationSecTime, int frameCount, int frameSize,
            FrameCallback callback
    ) {
        List<Bitmap> frames = new ArrayList<>();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // The edit items come from the shared manager and are indexed by clip position, alongside
        // pathList and trimInfoList.
        List<EditMediaItem> dataManagerItems = VideoEditDataManager.getInstance().getEditItems();

        LongSparseArray<TimeRange<Long, Long>> endTimeMap = new LongSparseArray<>();
        LongSparseArray<TimeRange<Long, Long>> speedEndTimeMap = new LongSparseArray<>();
        long oldEndTotalMS = 0;
        long newEndTotalMS = 0;
        // Builds the original-length and scaled-length ranges together. Each pair shares a key, so
        // a scaled match can be mapped back to the original span.
        for (int i = 0; i < trimInfoList.size(); i++) {
            long endTime = trimInfoList.get(i).getEndTime();
            long startTime = trimInfoList.get(i).getStartTime();
            if (endTime < startTime) {
                endTime = startTime;
            }
            long scaledEndTime = trimInfoList.get(i).getScaledEndTime();
            long scaledStartTime = trimInfoList.get(i).getScaledStartTime();
            if (scaledEndTime < scaledStartTime) {
                scaledEndTime = scaledStartTime;
            }

            oldEndTotalMS += endTime - startTime;
            newEndTotalMS += scaledEndTime - scaledStartTime;
            endTimeMap.put(i, new TimeRange<>(oldEndTotalMS - (endTime - startTime), oldEndTotalMS));
            speedEndTimeMap.put(i, new TimeRange<>(newEndTotalMS - (scaledEndTime - scaledStartTime), newEndTotalMS));
        }

        try {
            for (int i = 1; i <= frameCount; i++) {
                // The step depends only on the loop counter. For example, 10 seconds and 5 frames
                // give 2000, 4000, 6000, 8000 and 10000.
                long timeUs = (long) (1000 * durationSecTime * (1.f * i / frameCount));

                int index = 0;
                // The first scaled range that holds the sample decides which clip supplies this
                // frame.
                for (; index < speedEndTimeMap.size(); index++) {
                    if (speedEndTimeMap.get(index).contains(timeUs)) {
                        break;
                    }
                }

                MediaInfo mediaInfo = dataManagerItems.get(index).getMediaInfo();
                String path = pathList.get(index);
                // Image items ignore the sample time: the whole still is decoded and cropped each
                // time a sample lands in its span.
                if (mediaInfo instanceof ImageInfo) {
                    Bitmap bitmap;
                    if (true) {
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(path, opts);
                        int width = opts.outWidth;
                        int height = opts.outHeight;
                        Bitmap decoded;

                        if (width >= height) {
                            opts.inJustDecodeBounds = false;
                            // As in the mixed sampler, a short side smaller than twice frameSize
                            // gives a factor of 0 or 1, so the image decodes at full size.
                            opts.inSampleSize = height / frameSize;
                            opts.inScaled = true;
                            opts.inMutable = true;
                            decoded = BitmapFactory.decodeFile(path, opts);
                            Matrix matrix = new Matrix();
                            matrix.postRotate(((ImageInfo) mediaInfo).getRotationDegrees());
                            bitmap = Bitmap.createBitmap(decoded, (decoded.getWidth() - frameSize) / 2, 0, frameSize, frameSize, matrix, true);
                        } else {
                            opts.inJustDecodeBounds = false;
                            opts.inSampleSize = width / frameSize;
                            opts.inScaled = true;
                            opts.inMutable = true;
                            decoded = BitmapFactory.decodeFile(path, opts);
                            Matrix matrix = new Matrix();
                            matrix.postRotate(((ImageInfo) mediaInfo).getRotationDegrees());
                            bitmap = Bitmap.createBitmap(decoded, 0, (decoded.getHeight() - frameSize) / 2, frameSize, frameSize, matrix, true);
                        }
                        if (bitmap.hashCode() != decoded.hashCode()) {
                            decoded.recycle();
                        }
                    }
                    // A non-empty children array adds one extra decoded image, taken from the
                    // first child's own path and rotation.
                    if (((ImageInfo) mediaInfo).getChildren().length > 0) {
                        ImageInfo item = ((ImageInfo) mediaInfo).getChildren()[0];
                        Bitmap childBitmap;

                        if (true) {
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            opts.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(item.getPath(), opts);
                            int width = opts.outWidth;
                            int height = opts.outHeight;
                            Bitmap childDecoded;

                            if (width >= height) {
                                opts.inJustDecodeBounds = false;
                                opts.inSampleSize = height / frameSize;
                                opts.inScaled = true;
                                opts.inMutable = true;
                                childDecoded = BitmapFactory.decodeFile(item.getPath(), opts);
                                Matrix matrix = new Matrix();
                                matrix.postRotate(item.getRotationDegrees());
                                childBitmap = Bitmap.createBitmap(childDecoded, (childDecoded.getWidth() - frameSize) / 2, 0, frameSize, frameSize, matrix, true);
                            } else {
                                opts.inJustDecodeBounds = false;
                                opts.inSampleSize = width / frameSize;
                                opts.inScaled = true;
                                opts.inMutable = true;
                                childDecoded = BitmapFactory.decodeFile(item.getPath(), opts);
                                Matrix matrix = new Matrix();
                                matrix.postRotate(item.getRotationDegrees());
                                childBitmap = Bitmap.createBitmap(childDecoded, 0, (childDecoded.getHeight() - frameSize) / 2, frameSize, frameSize, matrix, true);
                            }
                            if (childBitmap.hashCode() != childDecoded.hashCode()) {
                                childDecoded.recycle();
                            }
                        }
                        MediaUtil.drawBitmapRightHalf(bitmap, childBitmap);
                    }

                    frames.add(bitmap);

                    // Callbacks go out in groups of three frames. This list is a plain ArrayList,
                    // not a synchronized one.
                    if (callback != null && frames.size() % 3 == 0) {
                        callback.onFramesUpdated(frames);
                    }
                } else {
                    // Scaled timeline positions for video are converted back to file time below
                    // before the frame is requested.
                    retriever.setDataSource(path);
                    TimeRange<Long, Long> speedRange = speedEndTimeMap.get(index);
                    long speedLength = speedRange.getEnd() - speedRange.getStart();
                    long offset = timeUs - speedRange.getStart();
                    // A zero-length scaled span leaves timeUs on the joined timeline instead of
                    // converting it.
                    if (speedLength != 0) {
                        // Scale the offset within the speed-adjusted clip to the clip's original length
                        TimeRange<Long, Long> clipRange = endTimeMap.get(index);
                        // Converts the scaled offset back into the clip's original time, after its
                        // trim start in the file, before asking for the frame.
                        timeUs = trimInfoList.get(index).getStartTime() + (long) (1f * offset / speedLength * (clipRange.getEnd() - clipRange.getStart()));
                    }
                    Bitmap frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    if (frame != null) {
                        int w = frame.getWidth();
                        int h = frame.getHeight();
                        Matrix m = new Matrix();
                        Bitmap bitmap;
                        if (w >= h) {
                            float s = 1f * frameSize / h;
                            m.postScale(s, s);
                            bitmap = Bitmap.createBitmap(frame, (w - h) / 2, 0, h, h, m, true);
                        } else {
                            float s = 1f * frameSize / w;
                            m.postScale(s, s);
                            bitmap = Bitmap.createBitmap(frame, 0, (h - w) / 2, w, w, m, true);
                        }
                        if (frame.hashCode() != bitmap.hashCode()) {
                            frame.recycle();
                        }

                        frames.add(bitmap);

                        if (callback != null && frames.size() % 3 == 0) {
                            callback.onFramesUpdated(frames);
                        }
                    }
                }
            }

            // This last call hands over the complete list, including a trailing group smaller than
            // three.
            if (callback != null) {
                callback.onFramesUpdated(frames);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * Samples videos and images on a zero-based timeline of original trimmed lengths, ignoring
     * speed. Images are cropped with bounds clamping, and a callback fires after every frame.
     */
    public static void extractCroppedFrames(
            List<String> pathList,
            List<TrimInfo> trimInfoList,
            int durationSecTime, int frameCount, int frameSize,
            FrameCallback callback
    ) {
        // The list is synchronized because each per-frame callback hands out the live list.
        final List<Bitmap> frames = Collections.synchronizedList(new ArrayList<Bitmap>());
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        List<EditMediaItem> dataManagerItems = VideoEditDataManager.getInstance().getEditItems();

        LongSparseArray<TimeRange<Long, Long>> endTimeMap = new LongSparseArray<>();
        // Only original trim lengths are summed here, so sample times map straight onto unscaled
        // clip positions.
        long endTotalMS = 0;
        for (int i = 0; i < trimInfoList.size(); i++) {
            long endTime = trimInfoList.get(i).getEndTime();
            long startTime = trimInfoList.get(i).getStartTime();
            if (endTime < startTime) {
                endTime = startTime;
            }
            endTotalMS += endTime - startTime;
            TimeRange<Long, Long> startEndTime = new TimeRange<>(endTotalMS - (endTime - startTime), endTotalMS);
            endTimeMap.put(i, startEndTime);
        }


        try {
            for (int i = 1; i <= frameCount; i++) {
                // With 8 seconds and 4 frames, the samples fall at 2000, 4000, 6000 and 8000.
                long timeUs = (long) (1000 * durationSecTime * (1.f * i / frameCount));

                int index = 0;
                // The lookup uses original-length ranges, unlike the speed-aware samplers.
                for (; index < endTimeMap.size(); index++) {
                    TimeRange<Long, Long> item = endTimeMap.get(index);
                    if (item.contains(timeUs)) {
                        break;
                    }
                }

                // The matching clip index selects both the edit item's media kind and the file
                // path.
                MediaInfo mediaInfo = dataManagerItems.get(index).getMediaInfo();
                String path = pathList.get(index);
                if (mediaInfo instanceof ImageInfo) {
                    Bitmap bitmap;
                    if (true) {
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(path, opts);
                        int width = opts.outWidth;
                        int height = opts.outHeight;
                        Bitmap decoded;

                        if (width >= height) {
                            opts.inJustDecodeBounds = false;
                            // The subsampling factor is chosen as in the other image paths: short
                            // side over frameSize, then adjusted by BitmapFactory.
                            opts.inSampleSize = height / frameSize;
                            opts.inScaled = true;
                            opts.inMutable = true;
                            decoded = BitmapFactory.decodeFile(path, opts);
                            Matrix matrix = new Matrix();
                            matrix.postRotate(((ImageInfo) mediaInfo).getRotationDegrees());
                            // The square is centered along the width. endX and endY are limited to
                            // the decoded width and height, then passed as createBitmap's last two
                            // size arguments.
                            int startX = (decoded.getWidth() - frameSize) / 2;
                            int endX = startX + frameSize;
                            int startY = 0;
                            int endY = startY + frameSize;
                            if (endX > decoded.getWidth()) {
                                endX = decoded.getWidth();
                            }
                            if (endY > decoded.getHeight()) {
                                endY = decoded.getHeight();
                            }
                            bitmap = Bitmap.createBitmap(decoded, startX, startY, endX, endY, matrix, true);
                        } else {
                            opts.inJustDecodeBounds = false;
                            opts.inSampleSize = width / frameSize;
                            opts.inScaled = true;
                            opts.inMutable = true;
                            decoded = BitmapFactory.decodeFile(path, opts);
                            Matrix matrix = new Matrix();
                            matrix.postRotate(((ImageInfo) mediaInfo).getRotationDegrees());
                            int startX = 0;
                            int endX = startX + frameSize;
                            // In portrait images the square is centered vertically and starts at
                            // the left edge, with the same limits on endX and endY.
                            int startY = (decoded.getHeight() - frameSize) / 2;
                            int endY = startY + frameSize;
                            if (endX > decoded.getWidth()) {
                                endX = decoded.getWidth();
                            }
                            if (endY > decoded.getHeight()) {
                                endY = decoded.getHeight();
                            }
                            bitmap = Bitmap.createBitmap(decoded, startX, startY, endX, endY, matrix, true);
                        }
                        if (bitmap.hashCode() != decoded.hashCode()) {
                            decoded.recycle();
                        }
                    }

                    // The first child goes through the same clamped crop before both images are
                    // passed to MediaUtil.drawBitmapRightHalf.
                    if (((ImageInfo) mediaInfo).getChildren().length > 0) {
                        ImageInfo item = ((ImageInfo) mediaInfo).getChildren()[0];
                        Bitmap childBitmap;

                        if (true) {
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            opts.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(item.getPath(), opts);
                            int width = opts.outWidth;
                            int height = opts.outHeight;
                            Bitmap childDecoded;

                            if (width >= height) {
                                opts.inJustDecodeBounds = false;
                                opts.inSampleSize = height / frameSize;
                                opts.inScaled = true;
                                opts.inMutable = true;
                                childDecoded = BitmapFactory.decodeFile(item.getPath(), opts);
                                Matrix matrix = new Matrix();
                                matrix.postRotate(item.getRotationDegrees());
                                int startX = (childDecoded.getWidth() - frameSize) / 2;
                                int endX = startX + frameSize;
                                int startY = 0;
                                int endY = startY + frameSize;
                                if (endX > childDecoded.getWidth()) {
                                    endX = childDecoded.getWidth();
                                }
                                if (endY > childDecoded.getHeight()) {
                                    endY = childDecoded.getHeight();
                                }
                                childBitmap = Bitmap.createBitmap(childDecoded, startX, startY, endX, endY, matrix, true);
                            } else {
                                opts.inJustDecodeBounds = false;
                                opts.inSampleSize = width / frameSize;
                                opts.inScaled = true;
                                opts.inMutable = true;
                                childDecoded = BitmapFactory.decodeFile(item.getPath(), opts);
                                Matrix matrix = new Matrix();
                                matrix.postRotate(item.getRotationDegrees());
                                int startX = 0;
                                int endX = startX + frameSize;
                                int startY = (childDecoded.getHeight() - frameSize) / 2;
                                int endY = startY + frameSize;
                                if (endX > childDecoded.getWidth()) {
                                    endX = childDecoded.getWidth();
                                }
                                if (endY > childDecoded.getHeight()) {
                                    endY = childDecoded.getHeight();
                                }
                                childBitmap = Bitmap.createBitmap(childDecoded, startX, startY, endX, endY, matrix, true);
                            }
                            if (childBitmap.hashCode() != childDecoded.hashCode()) {
                                childDecoded.recycle();
                            }
                        }
                        // Only the parent bitmap, after this call, is stored as the frame for this
                        // sample.
                        MediaUtil.drawBitmapRightHalf(bitmap, childBitmap);
                    }

                    frames.add(bitmap);

                    // Image frames trigger an immediate callback, just as video frames do in this
                    // method.
                    if (callback != null) {
                        callback.onFramesUpdated(frames);
                    }
                } else {
                    // The retriever switches to this clip's file for each video sample.
                    retriever.setDataSource(path);
                    // Offset of the sample inside this clip, measured from the clip's start on the
                    // joined timeline, taken past the clip's trim start in its file.
                    long time = trimInfoList.get(index).getStartTime() + timeUs - endTimeMap.get(index).getStart();
                    // Requests the sync frame nearest the trim-relative time computed just above.
                    Bitmap frame = retriever.getFrameAtTime(time, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    if (frame != null) {
                        int w = frame.getWidth();
                        int h = frame.getHeight();
                        Matrix m = new Matrix();
                        Bitmap bitmap;
                        if (w >= h) {
                            float s = 1f * frameSize / h;
                            m.postScale(s, s);
                            bitmap = Bitmap.createBitmap(frame, (w - h) / 2, 0, h, h, m, true);
                        } else {
                            float s = 1f * frameSize / w;
                            m.postScale(s, s);
                            bitmap = Bitmap.createBitmap(frame, 0, (h - w) / 2, w, w, m, true);
                        }
                        if (frame.hashCode() != bitmap.hashCode()) {
                            frame.recycle();
                        }

                        frames.add(bitmap);


                        if (callback != null) {
                            callback.onFramesUpdated(frames);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                // The retriever is freed on every exit path, and errors during release are only
                // logged.
                retriever.release();
            } catch (IOException | RuntimeException ex) {
                ex.printStackTrace();
            }
        }
    }
}
