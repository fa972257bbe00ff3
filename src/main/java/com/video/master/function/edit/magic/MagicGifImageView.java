/*
 * Shows one animated GIF sticker as a sequence of PNG frames and records where it was dragged over
 * video time, so the path can be replayed and exported. A DOWN from GifFragment starts recording
 * and schedules frame changes on the main looper via playRange or playFrom, and MOVE drags the
 * view. While recording, recordFrame stores the view's position and frame under each playback time
 * it receives. UP stops recording and, 50 ms later, enables updateFrameAt, which then places the
 * view from the recording for the current time. buildFrames turns the recording into
 * MagicFrameData lists in video pixel coordinates. Bitmaps are cached through the MagicViewManager
 * singleton, which also holds the shared mirrored and enabled flags.
 */
package com.video.master.function.edit.magic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.video.master.application.EventBusHelper;
import com.video.master.application.WowApplication;
import com.video.master.function.edit.resolution.EditShareExportEvent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MagicGifImageView extends ImageView {
    private int surfaceViewWidth, surfaceViewHeight;
    private int screenWidth, screenHeight;
    private int videoWidth, videoHeight;
    /**
     * Recorded samples keyed by playback time; SparseArray keeps keys ascending, which buildFrames
     * and updateFrameAt rely on for first/last and consecutive pairs.
     */
    private SparseArray<FramePosition> frames = new SparseArray<>();
    /**
     * While true, updateFrameAt does nothing; only the delay posted on UP sets it false, so a
     * sticker follows playback only after its gesture ended.
     */
    private boolean ready = true;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Every frame change and replay still scheduled on `handler`; each runnable removes itself
     * when run, and cancelPending removes the rest.
     */
    private ArrayList<Runnable> pendingTasks = new ArrayList<>();
    private int currentIndex;
    private ArrayList<String> imagePaths;
    private MagicPenConfig paintBean;
    private boolean touchEnded;
    private MagicPaintBean penViewBean;
    private boolean sampleMode;
    /**
     * Set when a one-pass animation shows its last frame (see playFrom); GifFragment reads it to
     * stop dragging and resets it on UP.
     */
    private boolean onceEnd;
    private boolean pendingEnd;
    private boolean atStart;

    public MagicGifImageView(Context context) {
        super(context);
    }

    public MagicGifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each pair of consecutive recorded times forms a segment showing the start sample's frame at
     * its position, so the last sample only closes the previous segment. Segments whose bitmap
     * matches one already seen are merged into that entry. Each MagicFrameData gets start times
     * through setStamps, end times through setTimes, X values through setIndices and Y values
     * through setOffsets.
     */
    public ArrayList<MagicFrameData> buildFrames() {
        ArrayList<MagicFrameData> list = new ArrayList<>();
        ArrayList<Bitmap> files = new ArrayList<>();
        ArrayList<String> sources = new ArrayList<>();
        SparseArray<ArrayList<int[]>> allTimes = new SparseArray<>();
        SparseArray<ArrayList<float[]>> allPositions = new SparseArray<>();
        for (int i = 0; i < frames.size() - 1; i++) {
            int startTime = frames.keyAt(i);
            int endTime = frames.keyAt(i + 1);
            int[] times = {startTime, endTime};
            Bitmap file = new WeakReference<>(loadBitmap(frames.get(startTime).frameIndex)).get();
            float[] position = new float[2];
            // Surface to video pixels: with a 540-wide surface and 1080-wide video, x 100 becomes
            // 200.
            position[0] = frames.get(startTime).x * ((float) videoWidth / (float) surfaceViewWidth);

            position[1] = frames.get(startTime).y * ((float) videoHeight / (float) surfaceViewHeight);
            // indexOf finds an entry already holding this bitmap, so repeated frames share one
            // cover and source path.
            int index = files.indexOf(file);
            if (index != -1) {
                allTimes.get(index).add(times);
                allPositions.get(index).add(position);
            } else {
                files.add(file);
                sources.add(penViewBean.getGifFramePath() + File.separator + imagePaths.get(frames.get(startTime).frameIndex) + ".png");
                ArrayList<int[]> timesArr = new ArrayList<>();
                timesArr.add(times);
                allTimes.put(files.size() - 1, timesArr);
                ArrayList<float[]> positionsArr = new ArrayList<>();
                positionsArr.add(position);
                allPositions.put(files.size() - 1, positionsArr);
            }
        }
        for (int i = 0; i < files.size(); i++) {
            MagicFrameData data = new MagicFrameData();
            data.setCover(files.get(i));
            ArrayList<int[]> times = allTimes.get(i);
            ArrayList<float[]> positions = allPositions.get(i);
            long[] tempTimes = new long[times.size()];
            long[] tempStamps = new long[times.size()];
            int[] indices = new int[times.size()];
            int[] offsets = new int[times.size()];
            for (int j = 0; j < times.size(); j++) {
                tempTimes[j] = times.get(j)[0];
                tempStamps[j] = times.get(j)[1];
                indices[j] = (int) (positions.get(j)[0]);
                offsets[j] = (int) (positions.get(j)[1]);
            }
            data.setStamps(tempTimes);
            data.setTimes(tempStamps);
            data.setIndices(indices);
            data.setOffsets(offsets);
            // Export scale matches the on-screen size factor used when the GIF was placed (config
            // scale × placement scale).
            data.setScale(paintBean.getScale() * scale);
            data.setSource(sources.get(i));
            list.add(data);
        }
        return list;
    }

    /**
     * True when the first recorded time is at or after timeStamp, i.e. playback has not yet
     * reached the recording.
     */
    public void updateAtStart(int timeStamp) {
        atStart = frames.keyAt(0) >= timeStamp;
    }

    public boolean isAtStart() {
        return atStart;
    }

    public boolean isOnceEnd() {
        return onceEnd;
    }

    private class FramePosition {
        private float x, y;
        private int frameIndex;
    }

    private boolean recording;
    private int recordKey;
    private int currentKey;
    private float scale;
    private float downY;
    private float downX;
    private float dragDx;
    private float dragDy;

    /**
     * Only records while a gesture is in progress, and the first sample stored for a time wins, so
     * a repeated time is not overwritten. Positions are in surface-relative view coordinates.
     */
    public void recordFrame(int timeStamp) {
        if (recording) {
            recordKey = timeStamp;
            if (frames.get(timeStamp) == null) {
                FramePosition framePosition = new FramePosition();
                int[] local = new int[2];
                getLocationOnScreen(local);
                framePosition.x = getX();
                framePosition.y = getY();
                framePosition.frameIndex = currentIndex;
                frames.put(recordKey, framePosition);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // After UP, or for the sample preview, events get default ImageView handling, so the
        // recorded path cannot change.
        if (touchEnded || sampleMode) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                recording = true;
                downX = event.getRawX();
                downY = event.getRawY();
                // A non-zero end index first plays every frame once, then playRange loops the
                // start-to-end range; otherwise playFrom runs the whole sequence.
                if (paintBean.getEndIndex() != 0) {
                    playRange(0, imagePaths.size() - 1);
                } else {
                    playFrom(0);
                }
            }
            return false;
            case MotionEvent.ACTION_MOVE: {
                // Distance is measured from the last point where the view moved. Down at x 100, a
                // move to 101 gives 1 and nothing moves. A move to 103 gives 3, the view shifts by
                // 3 and 103 becomes the new reference.
                dragDx += event.getRawX() - downX;
                dragDy += event.getRawY() - downY;
                if (dragDx > 2 || dragDy > 2 || dragDx < -2 || dragDy < -2) {
                    setX(getX() + dragDx);
                    setY(getY() + dragDy);
                    invalidate();
                    dragDx = 0;
                    dragDy = 0;
                    downX = event.getRawX();
                    downY = event.getRawY();
                    return true;
                }
                dragDx = 0;
                dragDy = 0;
                return true;
            }
            case MotionEvent.ACTION_UP: {
                dragDx = 0;
                dragDy = 0;
                cancelPending();
                recording = false;
                touchEnded = true;
                // When paused and no one-pass end has been reached, the sticker hides until
                // updateFrameAt shows it at a recorded time.
                if (!MagicViewManager.getInstance().isMirrored() && !isOnceEnd()) {
                    setVisibility(View.GONE);
                }
                // The 50 ms delay lets the player pause before updateFrameAt starts repositioning
                // the view from the recording.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ready = false;
                    }
                }, 50);
            }
            return true;
            default: {
                return super.onTouchEvent(event);
            }
        }

    }


    public int getScreenHeight() {
        return screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getSurfaceViewHeight() {
        return surfaceViewHeight;
    }

    public int getSurfaceViewWidth() {
        return surfaceViewWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    /**
     * Call before the stored surface size is replaced, because positions are scaled from it: x 100
     * at width 540 becomes 200 at width 1080.
     */
    public void rescaleFrames(int width, int height) {
        for (int i = 0; i < frames.size(); i++) {
            FramePosition position = frames.get(frames.keyAt(i));
            position.x = (position.x * width) / surfaceViewWidth;
            position.y = (position.y * height) / surfaceViewHeight;
        }
        surfaceViewWidth = width;
        surfaceViewHeight = height;
    }

    public MagicPenConfig getMagicPaintBean() {
        return paintBean;
    }

    public MagicPaintBean getMagicPenViewBean() {
        return penViewBean;
    }

    public void setMagicPenViewBean(MagicPaintBean penViewBean) {
        this.penViewBean = penViewBean;
    }

    public void setOnceEnd(boolean once) {
        onceEnd = once;
    }

    public void setPaintData(MagicPenConfig paintBean, MagicPaintBean penViewBean) {
        this.imagePaths = (ArrayList<String>) paintBean.getImagePaths();
        this.paintBean = paintBean;
        this.penViewBean = penViewBean;
    }

    public void setSample(boolean sample) {
        this.sampleMode = sample;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setSurfaceViewHeight(int surfaceViewHeight) {
        this.surfaceViewHeight = surfaceViewHeight;
    }

    public void setSurfaceViewWidth(int surfaceViewWidth) {
        this.surfaceViewWidth = surfaceViewWidth;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public void setSizes(int surfaceViewWidth, int surfaceViewHeight, int screenWidth, int screenHeight, int videoWidth, int videoHeight) {
        this.surfaceViewWidth = surfaceViewWidth;
        this.surfaceViewHeight = surfaceViewHeight;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    public void showFrame(final int index) {
        // Index equal to the frame count wraps to the first frame; an undecodable frame leaves the
        // current image and index unchanged.
        if (index == imagePaths.size()) {
            showFrame(0);
            return;
        }
        Bitmap show = loadBitmap(index);
        if (show == null) {
            return;
        }
        WeakReference<Bitmap> file = new WeakReference<>(show);

        setImageBitmap(file.get());
        currentIndex = index;
        // Passes the shown index, frame names and frame folder to the manager's loadPreviewImages.
        MagicViewManager.getInstance().loadPreviewImages(index, imagePaths, penViewBean.getGifFramePath(), penViewBean);
    }

    public Bitmap loadBitmap(int index) {
        // Cache key is paint id plus frame name, so the same frame of the same paint decodes once
        // while it stays cached.
        Bitmap bitmap = MagicViewManager.getInstance().getBitmap(penViewBean.getPaintId() + imagePaths.get(index));
        if (bitmap != null) {
            return bitmap;
        }
        MagicPaintBean bean = penViewBean;
        DisplayMetrics displayMetrics = WowApplication.getApp().getResources().getDisplayMetrics();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        // Frames are treated as 720 dpi and scaled to the device density, so on a 480 dpi screen a
        // 720-px-wide PNG decodes at 480 px.
        options.inDensity = 720;
        options.inScreenDensity = displayMetrics.densityDpi;
        options.inTargetDensity = displayMetrics.densityDpi;
        options.inScaled = true;
        try {
            Bitmap show = BitmapFactory.decodeFile(bean.getGifFramePath() + File.separator + imagePaths.get(index) + ".png", options);
            if (show != null) {
                MagicViewManager.getInstance().cacheBitmap(bean.getPaintId() + imagePaths.get(index), show);
                return show;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Frame i appears after the summed durations of the frames before it. With durations 40 and 60
     * for frames 0 and 1, they show at 0 and 40 ms, and the range restarts at 100 ms with the
     * config's start and end indices.
     */
    public void playRange(final int start, final int end) {
        long time = 0;
        for (int i = start; i <= end; i++) {
            final int index = i;
            Runnable showFrame = new Runnable() {
                @Override
                public void run() {
                    showFrame(index);
                    pendingTasks.remove(this);
                }
            };
            handler.postDelayed(showFrame, time);
            pendingTasks.add(showFrame
            );
            if (paintBean != null) {
                time += paintBean.getFrameIndices().get(i);
            }
            if (i == end) {
                Runnable replay = new Runnable() {
                    @Override
                    public void run() {
                        playRange(paintBean.getStartIndex(), paintBean.getEndIndex());
                        pendingTasks.remove(this);
                    }
                };
                handler.postDelayed(replay, time);
                pendingTasks.add(replay);
            }
        }
    }

    /**
     * Shows the recorded frame and position nearest to `position` while it lies within the
     * recorded span, and hides the view outside it.
     */
    public void updateFrameAt(int position, boolean force) {
        if (ready) {
            return;
        }
        if (frames.size() > 0 && position >= frames.keyAt(0) && position <= frames.keyAt(frames.size() - 1)) {
            int nearestKey = 0;
            int nf = -1;
            // The first sample seeds the search and later ones win only when strictly closer, so
            // ties keep the earlier time. With keys 0, 100 and 200 and position 130, the result is
            // 100.
            for (int i = 0; i < frames.size(); i++) {
                int n = Math.abs(frames.keyAt(i) - position);
                if (n < nf) {
                    nearestKey = frames.keyAt(i);
                    nf = n;
                } else if (nf == -1) {
                    nearestKey = frames.keyAt(0);
                    nf = n;
                }
            }
            // With force set, an unchanged nearest time skips reloading and repositioning;
            // otherwise the frame is shown again.
            if (nearestKey == currentKey && force) {
                return;
            }
            currentKey = nearestKey;
            FramePosition framePosition = frames.get(nearestKey);
            if (framePosition != null) {
                showFrame(framePosition.frameIndex);
                setX(framePosition.x);
                setY(framePosition.y);
                // The view becomes visible only while the manager reports the effect enabled;
                // otherwise the frame is updated but stays hidden.
                if (getVisibility() != VISIBLE && MagicViewManager.getInstance().isEnabled()) {
                    setVisibility(VISIBLE);

                }
            }
        } else {
            if (getVisibility() != GONE) {
                setVisibility(GONE);
            }
        }
    }

    /**
     * Call before restarting playback or removing the view, so no stale frame change or replay
     * fires afterwards.
     */
    public void cancelPending() {
        for (Runnable runnable : pendingTasks) {
            handler.removeCallbacks(runnable);
        }
        pendingTasks.clear();
    }

    /**
     * Schedules frames from start to the last one with cumulative delays as in playRange. The last
     * frame then either loops back to 0 or, for a non-sample paint whose sample count is 2, ends
     * after one pass.
     */
    public void playFrom(final int start) {
        long time = 0;
        for (int i = start; i < imagePaths.size(); i++) {
            final int index = i;
            Runnable showFrame = new Runnable() {
                @Override
                public void run() {
                    showFrame(index);
                    pendingTasks.remove(this);
                    // pendingEnd is set while scheduling, so when the last frame actually shows,
                    // the view marks its one pass as ended and posts an EditShareExportEvent once.
                    if (pendingEnd && index == imagePaths.size() - 1) {
                        onceEnd = true;
                        pendingEnd = false;
                        EventBusHelper.post(new EditShareExportEvent());
                    }
                }
            };
            handler.postDelayed(showFrame, time);
            pendingTasks.add(showFrame);
            if (paintBean != null) {
                time += paintBean.getFrameIndices().get(i);
            }
            if (i == imagePaths.size() - 1) {
                if (paintBean.getSampleCount() == 2 && !sampleMode) {
                    pendingEnd = true;
                } else {
                    Runnable replay = new Runnable() {
                        @Override
                        public void run() {
                            playFrom(0);
                            pendingTasks.remove(this);
                        }
                    };
                    handler.postDelayed(replay, time);
                    pendingTasks.add(replay);
                }
            }
        }
    }

}
