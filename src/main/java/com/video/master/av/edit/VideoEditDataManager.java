/*
 * Holds the state of one video edit session in a lazily created singleton. That state is the
 * ordered list of media items, the merge parameters derived from them (output frame size,
 * rotation, crop type and ratio, audio format), temporary files, a frame cache, and backup copies
 * taken before speed-changed clips are swapped for the files in backupPaths. Items enter through
 * initWithPaths, addVideo, addThumbnails or replaceItem, and each new item goes through
 * computeCropSize and readAudioFormat. As a result the frame only grows to fit a wider item, and
 * the audio settings keep the highest sample rate and bit rate seen. Splitting in replaceItem and
 * rejoining in cleanSplitData tie the pieces of one clip together with a shared group id. Many
 * mutations post a RefreshEvent so listeners reload; the item lists are copy-on-write, so
 * iterating them while they change does not throw.
 */
package com.video.master.av.edit;

import android.graphics.Bitmap;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.text.TextUtils;

import app.launch.RefreshEvent;
import app.media.MediaParams;
import app.media.MediaThread;

import com.video.master.application.EventBusHelper;
import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.edit.data.ImageInfo;
import com.video.master.function.edit.data.TrimInfo;
import com.video.master.function.edit.data.VideoEditSplitInfo;
import com.video.master.function.edit.data.VideoInfo;
import com.video.master.function.edit.keytheme.onekey.OneKeyThemeDataManager;
import com.video.master.function.edit.keytheme.session.OneKeyThemeManager;
import com.video.master.function.edit.music.AudioEditInfo;
import com.video.master.function.edit.preview.EditScaleStore;
import com.video.master.function.edit.trim.CachedFrames;
import com.video.master.function.home.ThumbnailBean;
import com.video.master.gpuimage.scale.GPUImageScaleType;
import com.video.master.ui.MusicEditInfo;
import com.video.master.utils.CropSize;
import com.video.master.utils.ListUtils;
import com.video.master.utils.file.FileUtils;
import com.video.master.utils.logging.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoEditDataManager {
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * to a partly constructed manager.
     */
    private static volatile VideoEditDataManager instance;
    /**
     * Position in editItems of the item replaceItem splits; nothing here checks it against the
     * list size until replaceItem runs.
     */
    private int selectedIndex;
    /**
     * Music edit entries checked by allFilesExist; null until setMediaItems is called.
     */
    private List<MusicEditInfo> mediaItems;
    /**
     * Set by setScaleAndRatio so initWithPaths keeps the user's choice instead of picking a scale
     * itself; resetState clears it.
     */
    private boolean scaleUserSet = false;
    /**
     * Amount last added to the first image item's end time by applyTrimOffset; it is multiplied by
     * 1000 before being applied to trim times, so it can be subtracted again later.
     */
    private int trimOffset = 0;
    private long playbackPosition = 0L;
    /**
     * Result of the last computeSplitPoint call, already scaled by 1000.
     */
    private long splitPoint = 0;
    /**
     * Paths removed from disk by deleteTempFiles.
     */
    private List<String> tempFiles = new CopyOnWriteArrayList();
    /**
     * Only non-null while readAudioFormat is running; it is released and nulled in that method's
     * finally block.
     */
    private MediaExtractor extractor;
    /**
     * Set by readAudioFormat when any audio track is seen; recomputeMergeParams uses it to decide
     * whether to fall back to default audio values.
     */
    private boolean audioTrackFound = false;
    private boolean hasImageItem = false;
    /**
     * The live, ordered list of items in the edit; getEditItems hands out this same list.
     */
    private List<EditMediaItem> editItems = new CopyOnWriteArrayList();
    /**
     * Snapshots taken by backupItems and put back into editItems by restorePendingItems.
     */
    private List<EditMediaItem> pendingItems = new CopyOnWriteArrayList();
    /**
     * Replacement file paths; restoreIfPending only acts when this list is non-empty.
     */
    private List<String> backupPaths = new ArrayList();
    private MediaParams mergeParams;
    private AudioEditInfo audioEditInfo;
    private List<CachedFrames> frameCache;
    /**
     * Per-item speeds, matched to editItems by index, that backupItems uses to decide which items
     * to swap.
     */
    private List<Float> speedList = new ArrayList();
    boolean hasSpeedChange = false;
    /**
     * While this thread is alive, resetState leaves every field untouched.
     */
    private MediaThread workerThread;
    private VideoEditDataManager() {
        new ArrayList<>();
        mergeParams = new MediaParams();
        audioEditInfo = new AudioEditInfo();
        // Wrapped as a synchronized list because the frame cache is added to and searched from
        // different callers.
        frameCache = Collections.synchronizedList(new ArrayList<CachedFrames>());
    }

    /**
     * Checks once without the lock for speed and again inside it, so only one instance is ever
     * assigned even when two threads race on first use.
     */
    public static VideoEditDataManager getInstance() {
        if (instance == null) {
            synchronized (VideoEditDataManager.class) {
                if (instance == null) {
                    instance = new VideoEditDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * Rebuilds editItems from the given paths and picks a starting scale mode when the user has
     * not chosen one. A null list still resets state but adds nothing.
     */
    public void initWithPaths(List<String> paths) {
        DebugLog.info("VideoEditDataManager", "初始化需要处理的视频列表");
        // resetState does nothing while workerThread is alive, so in that case new items are
        // appended to the existing list.
        resetState();
        if (paths == null) {
            return;
        }

        boolean hasTallItems = false;
        boolean hasWideItems = false;
        boolean sameAspectRatio = true;

        // count is the full list size, empty paths included, so the single-item branch below
        // depends on the list length, not on the number of items actually added.
        int count = paths.size();
        for (int i = 0; i < count; ++i) {
            String path = paths.get(i);
            if (!TextUtils.isEmpty(path)) {
                EditMediaItem item = new EditMediaItem(paths.get(i));
                editItems.add(item);
                // Height over width above 1 counts as tall; a square item counts as wide. For
                // example, 1080x1920 gives 1.78 and is tall.
                if (item.getMediaInfo().getCorrectedHeight() * 1.0f / item.getMediaInfo().getCorrectedWidth() > 1.0f) {
                    hasTallItems = true;
                } else {
                    hasWideItems = true;
                }
                // Becomes false once both a tall and a wide item have been seen, and stays false
                // because both flags only ever turn on.
                sameAspectRatio = hasTallItems && hasWideItems ? false : true;
            }
        }

        if (!scaleUserSet) {
            if (count == 1) {
                DebugLog.info("VideoEditDataManager", "设置初始画幅调整为：只有一个素材，采用NONE形式，原始大小");
                // One item keeps its own shape: no scaling, and a CUSTOM ratio that
                // recomputeMergeParams sets from that item's corrected size.
                applyOutputSize(GPUImageScaleType.NONE, VideoCropRatio.CUSTOM);
            } else if (sameAspectRatio) {
                DebugLog.info("VideoEditDataManager", "设置初始画幅调整为：素材相同比例，采用fit形式，原始大小");
                applyOutputSize(GPUImageScaleType.FIT, VideoCropRatio.CUSTOM);
            } else {
                DebugLog.info("VideoEditDataManager", "设置初始画幅调整为：素材存在不同比例，采用fit形式，1:1大小");
                // A mix of shapes, for example one 1080x1920 and one 1920x1080, is fitted into a
                // 1:1 frame.
                applyOutputSize(GPUImageScaleType.FIT, VideoCropRatio.INS_RECT);
            }
        }

        // Runs after the loop because applyOutputSize does not touch hasImageItem.
        updateImageFlag();
    }

    /**
     * Clears session data only when no worker is running, so a running job keeps its temp files,
     * merge parameters and items.
     */
    private void resetState() {
        if (!isWorking()) {
            splitPoint = 0;
            workerThread = null;
            deleteTempFiles();
            resetMergeParams();
            editItems.clear();
            audioEditInfo.reset();
            scaleUserSet = false;
            trimOffset = 0;
        }
    }

    /**
     * Sets hasImageItem to true when at least one item holds ImageInfo, stopping at the first one
     * found.
     */
    private void updateImageFlag() {
        hasImageItem = false;
        for (EditMediaItem item : editItems) {
            if (item.getMediaInfo() instanceof ImageInfo) {
                hasImageItem = true;
                break;
            }
        }
    }

    /**
     * Builds items for beans whose path names an existing file and folds their size and audio into
     * mergeParams. The items are then passed, together with editItems, to the theme chain's
     * appendVideos. Returns true when at least one bean was accepted; a RefreshEvent is posted
     * either way.
     */
    public boolean addThumbnails(List<ThumbnailBean> beans) {
        boolean added = false;
        List<EditMediaItem> items = new ArrayList();

        for (ThumbnailBean bean : beans) {
            if (bean != null && !TextUtils.isEmpty(bean.getPath()) && FileUtils.fileExists(bean.getPath())) {
                EditMediaItem item = new EditMediaItem(bean.getPath());
                items.add(item);
                DebugLog.info("VideoEditDataManager", "添加视频：" + item.getMediaInfo().toString());
                // Passing false means this item only widens the frame when it is wider than the
                // current one.
                computeCropSize(item, false);
                readAudioFormat(item);
                DebugLog.info("VideoEditDataManager", "最终拼接参数为：" + mergeParams.toString());
                if (item.getMediaInfo() instanceof ImageInfo) {
                    hasImageItem = true;
                }
                added = true;
            }
        }

        OneKeyThemeDataManager.getInstance().getSelection().getChain().appendVideos(editItems, items);
        EventBusHelper.post(new RefreshEvent());
        return added;
    }

    /**
     * Returns true when any video item is still marked as a piece of a split clip.
     */
    public boolean hasGroupedVideo() {
        for (EditMediaItem item : editItems) {
            if (item.getMediaInfo() instanceof VideoInfo &&
                    item.getTimeRange().getSplited()) {
                return true;
            }
        }
        return false;
    }

    public void restoreIfPending() {
        // Both lists must be non-empty, because restorePendingItems would otherwise leave
        // editItems empty.
        if (backupPaths.size() == 0 || pendingItems.size() == 0) {
            return;
        }
        restorePendingItems();
    }

    /**
     * An item that is already a split piece keeps its group, so splitting a piece again adds to
     * the same group. An unsplit item gets the current time in milliseconds as a new id.
     */
    private Long resolveGroupId(EditMediaItem item) {
        Long groupId;
        if (item.getTimeRange().getSplited()) {
            groupId = item.getTimeRange().getGroupId();
            DebugLog.verbose("VideoEditDataManager", "使用已有的分组id： " + groupId);
        } else {
            groupId = System.currentTimeMillis();
            DebugLog.verbose("VideoEditDataManager", "生成新的分组id： " + groupId);
        }
        return groupId;
    }

    /**
     * Joins all video pieces with this group id into the first one found. The first piece loses
     * its split flag, and its end is pushed out to the latest end among the other pieces, which
     * are removed.
     */
    private void mergeGroup(Long groupId) {
        DebugLog.verbose("VideoEditDataManager", "合并分组， 分组id为： " + groupId);
        boolean isFirstInGroup = true;
        EditMediaItem firstItem = null;

        // editItems is a CopyOnWriteArrayList, so this iterator walks a snapshot and the remove
        // call below does not disturb it.
        Iterator<EditMediaItem> iterator = editItems.iterator();
        while (iterator.hasNext()) {
            EditMediaItem item = iterator.next();
            if (!(item.getMediaInfo() instanceof VideoInfo)) continue;
            if (item.getTimeRange().getGroupId() == groupId) {
                if (!isFirstInGroup) {
                    DebugLog.verbose("VideoEditDataManager", "不是首个元素，删除元素， 分组id为： " + groupId);
                    editItems.remove(item);
                    // For example, pieces ending at 5000 and 12000 leave the kept piece with split
                    // end 12000 and the second piece's trim end.
                    if (item.getTimeRange().getVideoSplitEndTime() > firstItem.getTimeRange().getVideoSplitEndTime()) {
                        firstItem.getTimeRange().setVideoSplitEndTime(item.getTimeRange().getVideoSplitEndTime());
                        firstItem.getTrimInfo().setEndTime(item.getTrimInfo().getEndTime());
                    }
                } else {
                    DebugLog.verbose("VideoEditDataManager", "是首个元素，不删除元素， 分组id为： " + groupId);
                    item.getTimeRange().setSplited(false);
                    isFirstInGroup = false;
                    firstItem = item;
                }
            }
        }
        EventBusHelper.post(new RefreshEvent());
    }

    /**
     * Resets mergeParams for a new scale type and ratio. It reuses the audio settings already
     * found when all three are non-zero, so the files are not opened again; otherwise it rereads
     * every item's audio.
     */
    private void applyOutputSize(GPUImageScaleType scaleType, VideoCropRatio ratio) {
        int sampleRate = 0;
        int channels = 0;
        int bitRate = 0;
        
        if (mergeParams != null) {
            sampleRate = mergeParams.audioSampleRate;
            channels = mergeParams.audioChannels;
            bitRate = mergeParams.audioBitRate;
        }

        // Resetting also clears the frame size, so the loops below size the frame again from the
        // first item.
        resetMergeParams();
        mergeParams.cropType = scaleType;
        mergeParams.cropRatio = ratio;

        if (sampleRate != 0 && channels != 0 && bitRate != 0) {
            computeMergeParams(sampleRate, channels, bitRate);
        } else {
            recomputeMergeParams();
        }
    }

    /**
     * Returns true at the first image found; an empty list gives false.
     */
    public static boolean hasImage(List<EditMediaItem> items) {
        for (EditMediaItem item : items) {
            if (item.getMediaInfo() instanceof ImageInfo) return true;
        }
        return false;
    }

    public static boolean hasVideo(List<EditMediaItem> items) {
        for (EditMediaItem item : items) {
            if (item.getMediaInfo() instanceof VideoInfo) return true;
        }
        return false;
    }

    /**
     * Returns true as soon as both kinds have been seen; an empty or single-kind list gives false.
     */
    public static boolean hasImageAndVideo(List<EditMediaItem> items) {
        boolean hasImage = false;
        boolean hasVideo = false;

        for (EditMediaItem item : items) {
            if (item.getMediaInfo() instanceof ImageInfo) {
                hasImage = true;
            } else if (item.getMediaInfo() instanceof VideoInfo) {
                hasVideo = true;
            }
            if (hasImage && hasVideo) {
                return true;
            }
        }
        return false;
    }

    public List<EditMediaItem> getEditItems() {
        return editItems;
    }

    /**
     * Removes any intro offset from the first image, since with saving false the duration argument
     * is ignored, and then lets the theme chain filter editItems.
     */
    public void syncKeyTheme() {
        OneKeyThemeManager selection = OneKeyThemeDataManager.getInstance().getSelection();
        applyTrimOffset((int) selection.getChain().getDuration(), false);
        selection.getChain().filterVideos(editItems);
    }

    public List<String> getItemPaths() {
        List<String> paths = new ArrayList();
        for (EditMediaItem item : editItems) {
            paths.add(item.getMediaInfo().getPath());
        }
        return paths;
    }

    /**
     * Counts only VideoInfo items; images and other media types are skipped.
     */
    public int countVideos() {
        if (editItems == null) return 0;
        int count = 0;
        for (int i = 0; i < editItems.size(); ++i) {
            if (editItems.get(i).getMediaInfo() instanceof VideoInfo) {
                ++count;
            }
        }
        return count;
    }

    /**
     * Does nothing unless at least one item's speed differs from 1. Otherwise, for each of the
     * first backupPaths.size() items, it saves the trim and split state to pendingItems. Items at
     * positions whose speedList entry is not 1 are then pointed at the backup file with
     * full-length timing. backupPaths must be no longer than editItems or speedList.
     */
    public void backupItems(List<String> backupPaths) {
        hasSpeedChange = false;

        for (EditMediaItem item : editItems) {
            if (item.getTrimInfo().getSpeed() != 1.0f) {
                hasSpeedChange = true;
                break;
            }
        }
        if (hasSpeedChange) {
            for (int i = 0; i < backupPaths.size(); ++i) {
                EditMediaItem item = editItems.get(i);
                // 存储旧的剪切信息
                TrimInfo trimInfo = new TrimInfo(item.getTrimInfo().getStartTime(), item.getTrimInfo().getEndTime());
                trimInfo.setSpeed(item.getTrimInfo().getSpeed());

                EditMediaItem backupItem = new EditMediaItem();
                backupItem.setMediaInfo(item.getMediaInfo());
                backupItem.setFilters(item.getFilters());
                backupItem.setSpeedInfo(item.getSpeedInfo());
                backupItem.setFunctionType(item.getFunctionType());

                if (item.getMediaInfo() instanceof VideoInfo) {
                    VideoEditSplitInfo splitInfo = item.getTimeRange();
                    VideoEditSplitInfo newSplitInfo = new VideoEditSplitInfo(splitInfo.getVideoSplitStartTime(), splitInfo.getVideoSplitEndTime(), splitInfo.getSplited(), splitInfo.getGroupId());
                    pendingItems.add(EditMediaItem.copyWithTrimAndRange(backupItem, trimInfo, newSplitInfo));

                    // This check reads speedList at the same index, not the item's own speed.
                    if (getSpeedList().get(i) != 1.0f) {
                        VideoInfo videoInfo = new VideoInfo(backupPaths.get(i));
                        // The replaced file is used from start to end, since its duration is taken
                        // from the new VideoInfo.
                        item.setTrimInfo(new TrimInfo(videoInfo.getDuration()));
                        item.setTimeRange(new VideoEditSplitInfo(0L, videoInfo.getDuration()));
                        item.setMediaInfo(videoInfo);
                    }
                } else {
                    pendingItems.add(EditMediaItem.copyWithTrim(backupItem, trimInfo));
                }
            }
        }
    }

    public void setAudioEditInfo(AudioEditInfo audioEditInfo) {
        this.audioEditInfo = audioEditInfo;
    }

    /**
     * Returns false when there are no music entries, and also when any entry's file is missing or
     * empty.
     */
    public boolean allFilesExist() {
        if (ListUtils.isEmpty(mediaItems)) return false;

        for (MusicEditInfo item : mediaItems) {
            if (!FileUtils.isFileNonEmpty(item.getPath())) return false;
        }
        return true;
    }

    /**
     * Sums the raw trimmed durations in item order; compare sumTrimmedDurations, which uses the
     * speed-scaled values.
     */
    public int sumDurations() {
        int total = 0;
        for (EditMediaItem item : editItems) {
            total += item.getTrimInfo().getDuration();
        }
        return total;
    }

    public int sumTrimmedDurations() {
        int total = 0;
        for (EditMediaItem item : editItems) {
            total += item.getTrimInfo().getScaledDuration();
        }
        return total;
    }

    /**
     * Returns true only while a worker thread has been set and is still running.
     */
    public boolean isWorking() {
        return workerThread != null && workerThread.isAlive();
    }

    /**
     * Deletes each listed path that is an existing regular file, ignoring the result of delete,
     * and then forgets every path whether or not deletion worked.
     */
    public void deleteTempFiles() {
        for (String path : tempFiles) {
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                file.delete();
            }
        }
        tempFiles.clear();
    }

    /**
     * Removes the item at the given index and rebuilds mergeParams from the remaining items,
     * keeping the crop type and ratio but recomputing frame size and audio from scratch. Returns
     * the removed item's path.
     */
    public String removeItem(int index) {
        EditMediaItem item = editItems.remove(index);
        String path = item.getMediaInfo().getPath();
        GPUImageScaleType scaleType = mergeParams.cropType;
        VideoCropRatio ratio = mergeParams.cropRatio;
        resetMergeParams();
        mergeParams.cropType = scaleType;
        mergeParams.cropRatio = ratio;
        recomputeMergeParams();
        updateImageFlag();
        EventBusHelper.post(new RefreshEvent());
        return path;
    }

    public void resetAudioEditInfo() {
        audioEditInfo.reset();
    }

    /**
     * The list held until now is emptied before the field points at the new one, so any caller
     * still holding that older list sees it empty.
     */
    public void setBackupPaths(List<String> backupPaths) {
        this.backupPaths.clear();
        this.backupPaths = backupPaths;
    }

    /**
     * Replaces mergeParams with a fresh default object; crop settings, frame size and audio values
     * are all lost, so callers that need them save and restore them.
     */
    public void resetMergeParams() {
        mergeParams = null;
        mergeParams = new MediaParams();
    }

    /**
     * Puts copies of the saved items back in place of editItems and empties pendingItems; with
     * nothing pending, editItems ends up empty.
     */
    public void restorePendingItems() {
        editItems.clear();
        for (int i = 0; i < pendingItems.size(); ++i) {
            editItems.add(EditMediaItem.copy(pendingItems.get(i)));
        }
        pendingItems.clear();
    }

    /**
     * As in setBackupPaths, the previously held list is cleared before being replaced.
     */
    public void setSpeedList(List<Float> speedList) {
        this.speedList.clear();
        this.speedList = speedList;
    }

    /**
     * Moves the first item's end time by an intro length, but only when that item is an image.
     * saving true swaps the old offset for the new one; saving false removes it. For example, end
     * 4000 with offset 0 and a call (2, true) gives 6000; then (3, true) gives 6000-2000+3000 =
     * 7000; then saving false gives 4000.
     */
    public void applyTrimOffset(int offset, boolean saving) {
        if (editItems.size() <= 0) return;

        if (saving) {
            if (editItems.get(0).getMediaInfo() instanceof ImageInfo) {
                long endTime = editItems.get(0).getTrimInfo().getEndTime();
                editItems.get(0).getTrimInfo().setEndTime(endTime - trimOffset * 1000 + offset * 1000);
                trimOffset = offset;
            } else {
                // With a video first, nothing is shifted, so no offset is remembered.
                trimOffset = 0;
            }
        } else {
            if (editItems.get(0).getMediaInfo() instanceof ImageInfo) {
                long endTime = editItems.get(0).getTrimInfo().getEndTime();
                editItems.get(0).getTrimInfo().setEndTime(endTime - trimOffset * 1000);
            }
            trimOffset = 0;
        }
    }

    /**
     * Lets the theme chain order editItems, then applies its duration as an intro offset only when
     * the theme has the intro enabled; otherwise any earlier offset is removed.
     */
    public void saveKeyTheme() {
        OneKeyThemeManager theme = OneKeyThemeDataManager.getInstance().getSelection();
        theme.getChain().arrangeVideos(editItems);
        applyTrimOffset((int) theme.getChain().getDuration(), theme.isIntroEnabled());
    }

    /**
     * Opens the item's file and merges every audio track's format into mergeParams. Sample rate
     * and bit rate keep the larger of the current and the track value, and channels are always set
     * to 2. An IOException is printed and leaves mergeParams unchanged.
     */
    private void readAudioFormat(EditMediaItem item) {
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(item.getMediaInfo().getPath());
            int trackCount = extractor.getTrackCount();

            for (int i = 0; i < trackCount; ++i) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);

                if (mime.startsWith("video/")) {
                    continue;
                } else if (mime.startsWith("audio/")) {
                    audioTrackFound = true;
                    // Keeps the higher rate: a current 44100 and a track at 48000 give 48000.
                    mergeParams.audioSampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE) < mergeParams.audioSampleRate ? mergeParams.audioSampleRate : format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    mergeParams.audioChannels = 2;
                    if (format.containsKey(MediaFormat.KEY_BIT_RATE)) {
                        mergeParams.audioBitRate = format.getInteger(MediaFormat.KEY_BIT_RATE) < mergeParams.audioBitRate ? mergeParams.audioBitRate : format.getInteger(MediaFormat.KEY_BIT_RATE);
                    } else {
                        // A track without a bit rate sets 96000 outright, even over a higher value
                        // from an earlier item.
                        mergeParams.audioBitRate = 96000;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Always releases the native extractor, including after an IOException.
            if (extractor != null) {
                extractor.release();
                extractor = null;
            }
        }

    }

    /**
     * Same pass as recomputeMergeParams but with fixed audio values. The 48000/2/96000 fallback
     * applies only when there are no items.
     */
    private void computeMergeParams(int sampleRate, int channels, int bitRate) {
        // With a non-empty list the flag is set on every pass, so the fallback below only covers
        // the no-item case.
        audioTrackFound = false;
        boolean isFirstItem = false;

        for (int i = 0; i < editItems.size(); ++i) {
            EditMediaItem item = editItems.get(i);
            DebugLog.info("VideoEditDataManager", item.getMediaInfo().toString());
            isFirstItem = i == 0;

            if (isFirstItem) {
                mergeParams.videoDegree = item.getMediaInfo().getDegrees();
                VideoCropRatio ratio = mergeParams.cropRatio;
                if (ratio == VideoCropRatio.CUSTOM) {
                    // The CUSTOM constant itself is given the first item's corrected size, for
                    // example 1080x1920, so that ratio follows whichever item is first.
                    ratio.setRatio(item.getMediaInfo().getCorrectedWidth(), item.getMediaInfo().getCorrectedHeight());
                }
            }

            computeCropSize(item, isFirstItem);
            mergeParams.audioSampleRate = sampleRate;
            mergeParams.audioChannels = channels;
            mergeParams.audioBitRate = bitRate;
            audioTrackFound = true;
        }

        if (!audioTrackFound) {
            mergeParams.audioSampleRate = 48000;
            mergeParams.audioChannels = 2;
            mergeParams.audioBitRate = 96000;
        }

        DebugLog.info("VideoEditDataManager", "最终拼接参数为：" + mergeParams.toString());
    }

    /**
     * Sets mergeParams' frame size from this item's crop. The first item always sets it; a later
     * item sets it only when its width exceeds the current frame width. For example, a frame of
     * 1280x720 becomes 1920x1080 for a wider item and stays the same for a 640x480 one.
     */
    private void computeCropSize(EditMediaItem item, boolean isFirstItem) {
        if (item == null) return;

        CropSize cropSize = computeCropForItem(item);
        DebugLog.info("VideoEditDataManager", "CropSize---width:" + cropSize.getWidth() + ",height:" + cropSize.getHeight() + ",srcDegree:" + item.getMediaInfo().getDegrees());

        // For a rotated item, width and height are swapped so the size is compared and stored in
        // displayed orientation.
        if (item.isRotated()) {
            int width = cropSize.getWidth();
            cropSize.setWidth(cropSize.getHeight());
            cropSize.setHeight(width);
        }

        CropSize maxSize = mergeParams.toFrameSize();
        CropSize adjustedSize = new CropSize();
        int degree;

        if (!isFirstItem && cropSize.getWidth() <= maxSize.getWidth()) return;

        degree = mergeParams.videoDegree;
        // With the session rotated a quarter turn, the stored frame is swapped back into the first
        // item's stored orientation.
        if (degree == 90 || degree == 270) {
            adjustedSize.setHeight(cropSize.getWidth());
            adjustedSize.setWidth(cropSize.getHeight());
            cropSize = adjustedSize;
        }

        mergeParams.videoWidth = cropSize.getWidth();
        mergeParams.videoHeight = cropSize.getHeight();
    }

    /**
     * Passes the item's stored width and height, not the corrected ones, together with its
     * rotation flag, to the crop calculator.
     */
    private CropSize computeCropForItem(EditMediaItem item) {
        return VideoCropCalculator.getOutputSize(mergeParams.cropType, mergeParams.cropRatio, item.getMediaInfo().getWidth(), item.getMediaInfo().getHeight(), false, item.isRotated());
    }

    public void addTempFile(String path) {
        tempFiles.add(path);
    }

    /**
     * Marks the scale as user-chosen, stores the scale type, and rebuilds mergeParams for the new
     * scale and ratio.
     */
    public void setScaleAndRatio(GPUImageScaleType scaleType, VideoCropRatio ratio) {
        scaleUserSet = true;
        EditScaleStore.INSTANCE.setScaleType(scaleType);
        applyOutputSize(scaleType, ratio);
    }

    /**
     * Appends a single file and updates size and audio from it, logging and returning when the
     * path is empty. It is the first item exactly when the list had been empty, and then it sets
     * the frame size unconditionally.
     */
    public void addVideo(String path) {
        if (TextUtils.isEmpty(path)) {
            DebugLog.info("VideoEditDataManager", "添加视频失败，path为null");
            return;
        }

        EditMediaItem item = new EditMediaItem(path);
        DebugLog.info("VideoEditDataManager", "添加视频：" + item.getMediaInfo().toString());
        editItems.add(item);

        if (editItems.size() > 1) {
            computeCropSize(item, false);
        } else {
            computeCropSize(item, true);
        }
        readAudioFormat(item);

        DebugLog.info("VideoEditDataManager", "最终拼接参数为：" + mergeParams.toString());

        if (item.getMediaInfo() instanceof ImageInfo) {
            hasImageItem = true;
        }

        EventBusHelper.post(new RefreshEvent());
    }

    public synchronized void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setMediaItems(List<MusicEditInfo> mediaItems) {
        this.mediaItems = mediaItems;
    }

    /**
     * Sets the audio end to its start plus the speed-scaled length of all clips; for example,
     * start 2000 and clips of 3000 and 4000 give 9000.
     */
    public void updateAudioDuration() {
        int totalDuration = sumTrimmedDurations();
        int endTime = audioEditInfo.getStartTime() + totalDuration;
        audioEditInfo.setEndTime(endTime);
    }

    public MediaParams getMergeParams() {
        return mergeParams;
    }

    public int countImages() {
        if (editItems == null) return 0;
        int count = 0;
        for (int i = 0; i < editItems.size(); ++i) {
            if (editItems.get(i).getMediaInfo() instanceof ImageInfo) {
                ++count;
            }
        }
        return count;
    }

    public long getSplitPoint() {
        return splitPoint;
    }

    public void setPlaybackPosition(long playbackPosition) {
        this.playbackPosition = playbackPosition;
    }

    public long getPlaybackPosition() {
        return playbackPosition;
    }

    public List<Float> getSpeedList() {
        return speedList;
    }

    /**
     * Counts video items in the given group; -1 marks no group, so it returns 0 and items carrying
     * -1 are never counted.
     */
    public int countGroupMembers(long groupId) {
        if (groupId == -1) return 0;
        int count = 0;
        for (EditMediaItem item : editItems) {
            if (item.getMediaInfo() instanceof VideoInfo &&
                    Long.valueOf(item.getTimeRange().getGroupId()) != -1L &&
                    item.getTimeRange().getGroupId() == groupId) {
                ++count;
            }
        }
        return count;
    }

    public List<MusicEditInfo> getMediaItems() {
        return mediaItems;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public int getTrimOffset() {
        return trimOffset;
    }

    public List<String> getTempFiles() {
        return tempFiles;
    }

    /**
     * Counts videos as the user sees them: each unsplit video counts once, and all pieces of one
     * split clip count once in total. For example, one whole clip plus three pieces of group 7
     * gives 2.
     */
    public int countEditedVideos() {
        HashSet<Long> videoGroupIds = new HashSet();
        int count = 0;

        for (EditMediaItem item : editItems) {
            if (!(item.getMediaInfo() instanceof VideoInfo)) continue;
            if (item.getTimeRange().getSplited()) {
                videoGroupIds.add(item.getTimeRange().getGroupId());
            } else {
                ++count;
            }
        }
        count += videoGroupIds.size();
        DebugLog.verbose("VideoEditDataManager", "编辑视频（不含图片）数量，除分割的视频: " + count);
        return count;
    }

    /**
     * Sums the lengths of the items before index, each taken as end minus start minus 1, and
     * scales the total by 1000. For example, trims [0,5000] and [1000,4000] give (4999+2999)*1000
     * = 7998000. Index 0 gives 0, and index must not exceed the list size.
     */
    public long computeSplitPoint(int index) {
        long total = 0;
        for (int i = index - 1; i >= 0; --i) {
            total += editItems.get(i).getTrimInfo().getEndTime() - editItems.get(i).getTrimInfo().getStartTime() - 1L;
        }
        splitPoint = total * 1000L;
        return splitPoint;
    }

    /**
     * Splits the selected item at startTime: the new item built from path becomes the tail and the
     * selected item is cut to end at startTime. Both pieces share one group id. Split times are
     * scaled by 1000 to get trim times.
     */
    public boolean replaceItem(String path, long startTime) {
        VideoEditDataManager manager = getInstance();
        int index = manager.getSelectedIndex();

        // The bounds check comes before the item is read, so an out-of-range selectedIndex
        // returns false.
        if (index >= editItems.size() || editItems.isEmpty()) return false;
        EditMediaItem splitItem = manager.getEditItems().get(index);

        long oldEndTime = splitItem.getTimeRange().getVideoSplitEndTime();
        long trimEndTime = splitItem.getTrimInfo().getEndTime();
        float speed = splitItem.getTrimInfo().getSpeed();
        // Resolved before the file check, so an unsplit selected item gets a fresh id here even
        // when the call later fails.
        Long groupId = resolveGroupId(splitItem);

        List<EditMediaItem> newItems = new ArrayList();
        EditMediaItem newItem = new EditMediaItem(path);
        boolean result = false;

        if (!TextUtils.isEmpty(path) && FileUtils.fileExists(path)) {
            newItems.add(newItem);
            computeCropSize(newItem, false);
            readAudioFormat(newItem);

            if (newItem.getMediaInfo() instanceof ImageInfo) {
                hasImageItem = true;
            } else if (newItem.getMediaInfo() instanceof VideoInfo) {
                newItem.getTimeRange().setSplited(true);
                newItem.getTimeRange().setGroupId(groupId);
                newItem.getTimeRange().setVideoSplitStartTime(startTime);
                newItem.getTimeRange().setVideoSplitEndTime(oldEndTime);
                // For example, a selected range 0-10000 with trim end 10000000 split at 4000 gives
                // this tail a range of 4000-10000 and a trim of 4000000-10000000, at the same
                // speed.
                newItem.getTrimInfo().setStartTime(startTime * 1000L);
                newItem.getTrimInfo().setEndTime(trimEndTime);
                newItem.getTrimInfo().setSpeed(speed);
            }
            result = true;
        }

        // The selected item is cut only when the new item was created from an existing path.
        if (result) {
            splitItem.getTimeRange().setSplited(true);
            splitItem.getTimeRange().setGroupId(groupId);
            splitItem.getTimeRange().setVideoSplitEndTime(startTime);
            splitItem.getTrimInfo().setEndTime(startTime * 1000L);
        }
        // Runs even when the path was rejected, in which case the chain receives an empty list to
        // insert after the selected index.
        OneKeyThemeDataManager.getInstance().getSelection().getChain().mergeVideos(editItems, newItems, index + 1);
        return result;
    }

    /**
     * Rebuilds frame size, rotation, CUSTOM ratio and audio by walking every item in order. Audio
     * fields are not cleared first, so the maximum checks start from the values mergeParams
     * already holds; removeItem and applyOutputSize reset it before calling.
     */
    public void recomputeMergeParams() {
        audioTrackFound = false;
        boolean isFirstItem = false;

        for (int i = 0; i < editItems.size(); ++i) {
            EditMediaItem item = editItems.get(i);
            DebugLog.info("VideoEditDataManager", item.getMediaInfo().toString());
            isFirstItem = i == 0;

            if (isFirstItem) {
                mergeParams.videoDegree = item.getMediaInfo().getDegrees();
                VideoCropRatio ratio = mergeParams.cropRatio;
                if (ratio == VideoCropRatio.CUSTOM) {
                    ratio.setRatio(item.getMediaInfo().getCorrectedWidth(), item.getMediaInfo().getCorrectedHeight());
                }
            }

            computeCropSize(item, isFirstItem);
            readAudioFormat(item);
        }

        // Defaults to 48 kHz, stereo and 96000 bit/s when no item had an audio track or the list
        // is empty.
        if (!audioTrackFound) {
            mergeParams.audioSampleRate = 48000;
            mergeParams.audioChannels = 2;
            mergeParams.audioBitRate = 96000;
        }

        DebugLog.info("VideoEditDataManager", "最终拼接参数为：" + mergeParams.toString());
    }

    /**
     * Swaps two items, and only recomputes mergeParams when position 0 is involved, because the
     * first item fixes rotation, the CUSTOM ratio and the base frame size.
     */
    public void swapItems(int from, int to) {
        int size = editItems.size();
        if (from <= size && to <= size) {
            Collections.swap(editItems, from, to);
            if (from == 0 || to == 0) {
                recomputeMergeParams();
            }
            EventBusHelper.post(new RefreshEvent());
        }
    }

    /**
     * Returns the trim info of each item, in item order.
     */
    public List<TrimInfo> getClipTimes() {
        List<TrimInfo> infos = new ArrayList();
        for (EditMediaItem item : editItems) {
            infos.add(item.getTrimInfo());
        }
        return infos;
    }

    /**
     * Skips a cache entry already present, as judged by CachedFrames' equals.
     */
    public void addFrameCache(CachedFrames cache) {
        if (!frameCache.contains(cache)) {
            frameCache.add(cache);
        }
    }

    /**
     * Returns the frames of the first cache entry with the same path and exactly the same start
     * and end times, or null when none matches.
     */
    public List<Bitmap> findCachedFrames(String path, long startTime, long endTime) {
        CachedFrames target = null;
        for (CachedFrames cache : frameCache) {
            if (cache.getPath().equals(path) && cache.getStartTime() == startTime && cache.getEndTime() == endTime) {
                target = cache;
                return target.getFrames();
            }
        }
        return null;
    }

    public boolean getHasImageItem() {
        return hasImageItem;
    }

    public void clearFrameCache() {
        frameCache.clear();
    }

    /**
     * Rejoins every split clip: it collects the distinct group ids of split video pieces, then
     * merges each group. Each merge posts its own RefreshEvent.
     */
    public void cleanSplitData() {
        DebugLog.verbose("VideoEditDataManager", "清理分割数据: " + editItems);
        HashSet<Long> groupIds = new HashSet();

        for (EditMediaItem item : editItems) {
            if (!(item.getMediaInfo() instanceof VideoInfo)) continue;
            if (item.getTimeRange().getSplited()) {
                groupIds.add(item.getTimeRange().getGroupId());
            }
        }

        for (Long groupId : groupIds) {
            mergeGroup(groupId);
        }
    }
}
