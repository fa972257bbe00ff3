/*
 * Supplies the couple theme effect. getFilter passes the source, target size, edit data and region
 * to a ParticleEffect, and createEditData builds a media item from couple_bg.png in the magic file
 * directory. applyFilter wraps the given image view in an AlphaFadeFilter that carries two float
 * animations, which split the view's timeline at 750.
 */
package com.video.master.function.magicvideo.video.couple;

import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.magicvideo.video.compose.AlphaFadeFilter;
import com.video.master.function.magicvideo.video.compose.VideoComposeSource;
import com.video.master.function.magicvideo.video.particle.ParticleEffect;
import com.video.master.function.magicvideo.video.region.CenterFitEffect;
import com.video.master.gpuimage.filter.BaseFilter;
import com.video.master.gpuimage.filter.OverlayFilter;
import com.video.master.gpuimage.animation.FloatAnimation;
import com.video.master.gpuimage.animation.GLImageView;

public class CoupleEffect extends CenterFitEffect {
    public CoupleEffect(VideoComposeSource source) {
        super(source);
    }

    @Override
    public BaseFilter getFilter() {
        return new ParticleEffect(getSource(), getTargetWidth(), getTargetHeight(), getEditData(), getRegion());
    }

    @Override
    public EditMediaItem createEditData() {
        String path = this.getSource().getMagicFilePath() + "/couple_bg.png";
        EditMediaItem image = new EditMediaItem(path);
        // The still image gets a fixed trim duration of 5000000, whatever the file holds.
        image.getTrimInfo().setDuration(5000000L);
        return image;
    }

    @Override
    protected BaseFilter applyFilter(GLImageView imageView) {
        OverlayFilter group = new AlphaFadeFilter(true);
        FloatAnimation anim = new FloatAnimation();
        anim.setStartValue(1.f);
        anim.setEndValue(0.f);
        anim.setStartTime(750);
        anim.setEndTime(4500);
        imageView.addAnimation(anim);

        // The second animation covers 0 to 750, the span before the 1-to-0 animation starts. It
        // runs in absolute mode with end value 1, and its start value is left at the
        // FloatAnimation default.
        FloatAnimation anim2 = new FloatAnimation();
        anim2.setEndValue(1.f);
        anim2.setAbsolute(true);
        anim2.setStartTime(0);
        anim2.setEndTime(750);
        imageView.addAnimation(anim2);
        group.addImageView(imageView);
        return group;
    }
}
