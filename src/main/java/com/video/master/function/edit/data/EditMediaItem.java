/*
 * Bundles one timeline clip: its media info, filter holder, trim, speed store, key-theme function
 * type and, for videos, a time range. Constructors build these parts from a file path, from a
 * context and index, or from parts passed in. The copy methods create a new item whose fields
 * point at the same objects as the source. So the filter holder, speed store and media info are
 * shared, and a change through one item is seen by the other.
 */
package com.video.master.function.edit.data;

import android.content.Context;

import com.video.master.function.edit.keytheme.theme.KeyThemeFunctionType;
import com.video.master.utils.image.ImageUtil;

public class EditMediaItem {
    private MediaInfo mediaInfo;
    private EditFilterHolder filters;
    private TrimInfo trimInfo;
    /**
     * Stays null for images, because only constructors that see a VideoInfo set it.
     */
    private VideoEditSplitInfo timeRange = null;
    private AdjustStore speedInfo;
    private KeyThemeFunctionType functionType;

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public boolean isRotated() {
        // ImageInfo.getDegrees always returns 0, so this is false for images even when their EXIF
        // data records a rotation.
        return mediaInfo.getDegrees() == 90 || mediaInfo.getDegrees() == 270;
    }

    public boolean isImage() {
        return mediaInfo instanceof ImageInfo;
    }

    public EditFilterHolder getFilters() {
        return filters;
    }

    public KeyThemeFunctionType getFunctionType() {
        return functionType;
    }

    public TrimInfo getTrimInfo() {
        return trimInfo;
    }

    public AdjustStore getSpeedInfo() {
        return speedInfo;
    }

    public VideoEditSplitInfo getTimeRange() {
        return timeRange;
    }

    public void setFilters(EditFilterHolder filters) {
        this.filters = filters;
    }

    /**
     * Copies references only. For example, calling setArtIndex on the copy's filter holder also
     * changes the source's holder.
     */
    public static EditMediaItem copy(EditMediaItem sour) {
        EditMediaItem dest = new EditMediaItem();
        dest.mediaInfo = sour.mediaInfo;
        dest.filters = sour.filters;
        dest.trimInfo = sour.trimInfo;
        dest.speedInfo = sour.speedInfo;
        dest.functionType = sour.functionType;
        dest.timeRange = sour.timeRange;
        return dest;
    }

    /**
     * Unlike copy and copyWithTrimAndRange, this leaves timeRange null on the new item.
     */
    public static EditMediaItem copyWithTrim(EditMediaItem sour, TrimInfo trimInfo) {
        EditMediaItem dest = new EditMediaItem();
        dest.mediaInfo = sour.mediaInfo;
        dest.filters = sour.filters;
        dest.trimInfo = trimInfo;
        dest.speedInfo = sour.speedInfo;
        dest.functionType = sour.functionType;
        return dest;
    }

    public static EditMediaItem copyWithTrimAndRange(EditMediaItem sour, TrimInfo trimInfo, VideoEditSplitInfo timeRange) {
        EditMediaItem dest = new EditMediaItem();
        dest.mediaInfo = sour.mediaInfo;
        dest.filters = sour.filters;
        dest.trimInfo = trimInfo;
        dest.speedInfo = sour.speedInfo;
        dest.functionType = sour.functionType;
        dest.timeRange = timeRange;
        return dest;
    }

    public void setFunctionType(KeyThemeFunctionType functionType) {
        this.functionType = functionType;
    }

    public void setTrimInfo(TrimInfo trimInfo) {
        this.trimInfo = trimInfo;
    }

    public void setSpeedInfo(AdjustStore speedInfo) {
        this.speedInfo = speedInfo;
    }

    public void setTimeRange(VideoEditSplitInfo timeRange) {
        this.timeRange = timeRange;
    }

    public void setMediaInfo(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    /**
     * The filter holder is not created here, so getFilters returns null until setFilters is
     * called.
     */
    public EditMediaItem(MediaInfo mediaInfo, TrimInfo trimInfo, AdjustStore speedInfo, KeyThemeFunctionType functionType) {
        this.mediaInfo = mediaInfo;
        this.trimInfo = trimInfo;
        this.speedInfo = speedInfo;
        this.functionType = functionType;

        // The range runs from 0 to the full media duration, with no trim applied.
        if (mediaInfo instanceof VideoInfo) {
            timeRange = new VideoEditSplitInfo(0, mediaInfo.getDuration());
        }
    }

    /**
     * Leaves every field null; the copy methods fill the fields in afterwards.
     */
    public EditMediaItem() {
    }

    /**
     * Always builds a video item, but sets the function type to DefaultPic.
     */
    public EditMediaItem(Context context, int index) {
        this.filters = new EditFilterHolder();
        this.mediaInfo = new VideoInfo(context, index);
        // TrimInfo multiplies the duration by 1000 to get its end time.
        this.trimInfo = new TrimInfo(mediaInfo.getDuration());
        this.speedInfo = new AdjustStore();
        this.functionType = KeyThemeFunctionType.DefaultPic;
        if (mediaInfo instanceof VideoInfo) {
            timeRange = new VideoEditSplitInfo(0, mediaInfo.getDuration());
        }
    }

    public EditMediaItem(String path) {
        this.filters = new EditFilterHolder();
        // Images get DefaultPic and no time range. All other files are opened as video, get
        // DefaultVideo, and get a range over their full duration.
        if (ImageUtil.isImage(path)) {
            this.mediaInfo = new ImageInfo(path);
            this.trimInfo = new TrimInfo(mediaInfo.getDuration());
            this.functionType = KeyThemeFunctionType.DefaultPic;
        } else {
            this.mediaInfo = new VideoInfo(path);
            this.trimInfo = new TrimInfo(mediaInfo.getDuration());
            this.functionType = KeyThemeFunctionType.DefaultVideo;
            timeRange = new VideoEditSplitInfo(0, mediaInfo.getDuration());
        }
        this.speedInfo = new AdjustStore();
    }
}
