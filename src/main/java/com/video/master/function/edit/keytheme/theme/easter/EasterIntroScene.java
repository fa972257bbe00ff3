package com.video.master.function.edit.keytheme.theme.easter;

import android.view.Gravity;

import com.video.master.function.edit.keytheme.theme.ThemeModel;
import com.video.master.function.edit.keytheme.theme.ThemeSubComponent;
import com.video.master.gpuimage.animation.FloatAnimation;
import com.video.master.gpuimage.animation.GLImageView;
import com.video.master.gpuimage.animation.GLQuadrangle;
import com.video.master.gpuimage.animation.GLView;
import com.video.master.gpuimage.filter.AnimatedRectFilter;
import com.video.master.gpuimage.filter.BaseFilter;
import com.video.master.gpuimage.filter.FrameAnimationFilter;
import com.video.master.gpuimage.filter.StickerFilter;
import com.video.master.gpuimage.scale.GPUImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * Egg story scene
 */
public class EasterIntroScene extends ThemeSubComponent {
    public EasterIntroScene(int themeId, ThemeModel themeModel) {
        super(themeId, themeModel);
    }

    /**
     * Background Coloring
     * @param duration: total scene duration, the overlay ends there
     * @return background color shading layer
     */
    private BaseFilter createBackgroundOverlay(long duration) {
        // background color
        GLQuadrangle quad = new GLQuadrangle();
        // An opaque white layer covers the last 900 ms of the scene.
        quad.setColor(0xFFFFFFFF);
        quad.setWidth(getWidth());
        quad.setHeight(getHeight());
        // Background animation start and end times
        quad.setStartTime(duration - 900);
        // Durations shorter than 900 ms give a start time before zero.
        quad.setEndTime(duration);
        // Background Shade Filter Group
        StickerFilter stickerFilter = new StickerFilter();
        stickerFilter.addItem(quad);
        return stickerFilter;
    }

    /**
     * Create Brush Effect
     * @param duration: total scene duration, the brush ends there
     * @return: brush filter layer
     */
    private BaseFilter createBrushTransition(long duration) {
        // Brush Layer
        AnimatedRectFilter brush = new FrameAnimationFilter();
        // The brush runs over the final 1700 ms, 14 frames at 80 ms each.
        List<GLImageView> items = LayoutUtils.createComponentClips(this, getWidth(), getHeight(), true, "transition_brush_000", 0, 13, 80,
                GPUImageScaleType.FULL, Gravity.CENTER, 0, 0, duration - 1700, duration, false, true);
        brush.addItems(items);
        return brush;
    }

    /**
     * Create an end-of-play egg animation
     * @param duration total scene duration, the last frame fades out until then
     * @return: Play Egg Layer
     */
    private BaseFilter createEndEggs(long duration) {
        // The egg frames start 1300 ms before the end and run at 40 ms each.
        List<GLImageView> items = LayoutUtils.createComponentClips(this, getWidth(), getHeight(), true, "end_eggs_000", 0, 32, 40,
                GPUImageScaleType.FIT, Gravity.CENTER, 0, 0, duration - 1300, getItemDuration(), false, true);
        // Only the last frame fades, from full opacity to clear, over the final 1280 ms; an empty
        // list throws here.
        GLView image = items.get(items.size() - 1);
        FloatAnimation animation = new FloatAnimation();
        animation.setStartTime(duration - 1280);
        animation.setEndTime(duration);
        animation.setStartValue(1);
        animation.setEndValue(0);
        image.addAnimation(animation);
        // Egg Layer
        AnimatedRectFilter filter = new FrameAnimationFilter();
        filter.addItems(items);
        return filter;
    }

    @Override
    protected List<BaseFilter> buildFilters() {
        List<BaseFilter> layers = new ArrayList<>();
        long duration = getItemDuration();
        // Brush animation
        layers.add(createBrushTransition(duration));
        // background color
        layers.add(createBackgroundOverlay(duration));
        // Egg
        layers.add(createEndEggs(duration));
        return layers;
    }
}
