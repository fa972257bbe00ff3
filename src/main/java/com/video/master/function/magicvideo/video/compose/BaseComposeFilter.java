/*
 * Base for effect builders that turn a VideoComposeSource into the layers of a composition. The
 * constructor stores the source and then asks the subclass for its edit item, which later drives
 * both the main layer and the output size. For image items the main layer is the decoded image
 * placed in a DefaultFilterGroup; for other items it is an empty filter. The overlay is a logo
 * filter at the same target size. Subclasses supply the edit item, the effect filter and, through
 * FilterProvider, one more layer.
 */
package com.video.master.function.magicvideo.video.compose;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.edit.data.ImageInfo;
import com.video.master.function.edit.data.MediaInfo;
import com.video.master.function.joke.helper.FilterFactory;
import com.video.master.gpuimage.filter.BaseFilter;
import com.video.master.gpuimage.filter.DefaultFilterGroup;
import com.video.master.gpuimage.filter.GPUEmptyFilter;
import com.video.master.gpuimage.animation.GLImageView;
import com.video.master.utils.MediaUtil;

/**
 * 基类
 *
 */
public abstract class BaseComposeFilter implements FilterProvider {

    private VideoComposeSource mSource;
    private EditMediaItem mEditData;

    /**
     * mSource is assigned before createEditData runs, so subclasses may call getSource there, but
     * their own fields are not yet initialized at that point.
     */
    public BaseComposeFilter(VideoComposeSource source) {
        mSource = source;
        mEditData = createEditData();
    }

    /**
     * Called once from the constructor; the result must be non-null, as getEditData promises and
     * the size methods read its media info.
     */
    public abstract EditMediaItem createEditData();

    public abstract BaseFilter buildFilter();

    public BaseFilter buildMainFilter() {
        if (getEditData().isImage()) {
            ImageInfo data = (ImageInfo) getEditData().getMediaInfo();
            // The bitmap is decoded with the stored rotation applied, while the texture size uses
            // the original width and height and the view takes the target size.
            Bitmap bitmap = MediaUtil.decodeBitmapRotated(data.getPath(),
                    data.getOriginalWidth(), data.getOriginalHeight(), data.getDegrees());
            DefaultFilterGroup groupFilter = new DefaultFilterGroup();
            GLImageView image = new GLImageView();
            image.setGravity(1.0f);
            image.setBitmap(bitmap);
            image.setTextureWidth(data.getOriginalWidth());
            image.setTextureHeight(data.getOriginalHeight());
            image.setWidth(getTargetWidth());
            image.setHeight(getTargetHeight());
            image.setPath(data.getPath());
            groupFilter.addItem(image);
            return groupFilter;
        } else {
            return new GPUEmptyFilter();
        }
    }

    public BaseFilter buildOverlayFilter() {
        return FilterFactory.createLogoFilter(getTargetWidth(), getTargetHeight(), 1.f);
    }

    /**
     * Fits the media's corrected aspect ratio inside the parent size. When the parent is
     * relatively wider, height is the limit: a 1920x1080 parent with 1080x1920 media gives width
     * (int)(1080 * 0.5625) = 607. Otherwise the width is the parent width. A corrected height of 0
     * falls back to the parent width without dividing.
     */
    public int getTargetWidth() {
        MediaInfo info = mEditData.getMediaInfo();
        if (info.getCorrectedHeight() == 0) {
            return mSource.getParentWidth();
        }
        if (mSource.getParentWidth() / (float) mSource.getParentHeight()
                > info.getCorrectedWidth() / (float) info.getCorrectedHeight()) {
            return (int) (mSource.getParentHeight() * (info.getCorrectedWidth() / (float) info.getCorrectedHeight()));
        }
        return mSource.getParentWidth();
    }

    /**
     * Counterpart of getTargetWidth: a 1080x1920 parent with square media is not relatively wider,
     * so the height is (int)(1080 / 1.0) = 1080; the cast truncates.
     */
    public int getTargetHeight() {
        MediaInfo info = mEditData.getMediaInfo();
        if (info.getCorrectedHeight() == 0) {
            return mSource.getParentHeight();
        }
        if (mSource.getParentWidth() / (float) mSource.getParentHeight()
                > info.getCorrectedWidth() / (float) info.getCorrectedHeight()) {
            return mSource.getParentHeight();
        }
        return (int) (mSource.getParentWidth() / (info.getCorrectedWidth() / (float) info.getCorrectedHeight()));
    }

    public VideoComposeSource getSource() {
        return mSource;
    }

    public @NonNull
    EditMediaItem getEditData() {
        return mEditData;
    }
}
