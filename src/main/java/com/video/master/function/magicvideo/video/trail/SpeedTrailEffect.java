package com.video.master.function.magicvideo.video.trail;

import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.magicvideo.video.compose.VideoComposeSource;
import com.video.master.function.magicvideo.video.region.CenterFitEffect;
import com.video.master.gpuimage.animation.FloatAnimation;
import com.video.master.gpuimage.animation.GLImageView;
import com.video.master.gpuimage.filter.BaseFilter;
import com.video.master.gpuimage.filter.DefaultFilterGroup;
import com.video.master.gpuimage.filter.OverlayFilter;

/**
 * A centre-fit effect that pairs a background image with the particle trail. getFilter builds a
 * ParticleTrailRenderer sized to the target and region. createEditData supplies speed_bg.png with
 * a fixed trim duration. applyFilter wraps the image view in a filter group carrying two opacity
 * animations.
 */
public class SpeedTrailEffect extends CenterFitEffect {
    public SpeedTrailEffect(VideoComposeSource source) {
        super(source);
    }

    @Override
    public BaseFilter getFilter() {
        return new ParticleTrailRenderer(getSource(), getTargetWidth(), getTargetHeight(), getEditData(), getRegion());
    }

    @Override
    public EditMediaItem createEditData() {
        EditMediaItem item = new EditMediaItem(getSource().getMagicFilePath()+"/speed_bg.png");
        item.getTrimInfo().setDuration(3000000L);
        return item;
    }

    @Override
    protected BaseFilter applyFilter(GLImageView filter) {
        // The absolute animation ends at 1.0 over 0–500. The other then takes opacity from 1.0 to
        // 0.0 over 500–900. Both are added to the image view before it goes into the group.
        OverlayFilter group = new DefaultFilterGroup();
        FloatAnimation opacity = new FloatAnimation();
        opacity.setStartValue(1.0f);
        opacity.setEndValue(0.0f);
        opacity.setStartTime(500);
        opacity.setEndTime(900);
        filter.addAnimation(opacity);

        opacity = new FloatAnimation();
        opacity.setEndValue(1.0f);
        opacity.setAbsolute(true);
        opacity.setStartTime(0);
        opacity.setEndTime(500);
        filter.addAnimation(opacity);
        group.addItem(filter);
        return group;
    }
}
