/*
 * Supplies the star background effect in the same shape as the couple effect. getFilter passes the
 * source, target size, edit data and region to a StarEffect, and createEditData builds a media
 * item from star_bg.png in the magic file directory. applyFilter puts the image view in a
 * DefaultFilterGroup with two float animations split at 1000.
 */
package com.video.master.function.magicvideo.video.star;

import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.magicvideo.video.compose.VideoComposeSource;
import com.video.master.function.magicvideo.video.region.CenterFitEffect;
import com.video.master.gpuimage.filter.BaseFilter;
import com.video.master.gpuimage.filter.DefaultFilterGroup;
import com.video.master.gpuimage.filter.OverlayFilter;
import com.video.master.gpuimage.animation.FloatAnimation;
import com.video.master.gpuimage.animation.GLImageView;

public class StarBackgroundEffect extends CenterFitEffect {
    public StarBackgroundEffect(VideoComposeSource source) {
        super(source);
    }

    @Override
    public BaseFilter getFilter() {
        return new StarEffect(getSource(), getTargetWidth(), getTargetHeight(), getEditData(), getRegion());
    }

    @Override
    public EditMediaItem createEditData() {
        String path = this.getSource().getMagicFilePath() + "/star_bg.png";
        EditMediaItem image = new EditMediaItem(path);
        // This is the same fixed trim duration as the couple background, so both backgrounds run
        // over an equal span.
        image.getTrimInfo().setDuration(5000000L);
        return image;
    }

    @Override
    protected BaseFilter applyFilter(GLImageView imageView) {
        OverlayFilter group = new DefaultFilterGroup();
        FloatAnimation anim = new FloatAnimation();
        anim.setStartValue(1.f);
        anim.setEndValue(0.f);
        anim.setStartTime(1000);
        anim.setEndTime(5000);
        imageView.addAnimation(anim);

        // Covers 0 to 1000 in absolute mode ending at 1, ahead of the 1-to-0 animation that runs
        // from 1000 to 5000.
        FloatAnimation anim2 = new FloatAnimation();
        anim2.setEndValue(1.f);
        anim2.setAbsolute(true);
        anim2.setStartTime(0);
        anim2.setEndTime(1000);
        imageView.addAnimation(anim2);
        group.addImageView(imageView);
        return group;
    }
}
