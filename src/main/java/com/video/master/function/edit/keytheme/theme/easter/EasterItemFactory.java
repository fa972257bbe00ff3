package com.video.master.function.edit.keytheme.theme.easter;

import android.view.Gravity;

import androidx.annotation.NonNull;

import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.edit.keytheme.frame.ClipTimings;
import com.video.master.function.edit.keytheme.frame.FrameListBuilder;
import com.video.master.function.edit.keytheme.theme.FrameComponent;
import com.video.master.function.edit.keytheme.theme.OverlayComponent;
import com.video.master.gpuimage.animation.Animation2;
import com.video.master.gpuimage.animation.GLImageView;
import com.video.master.gpuimage.filter.BaseFilter;
import com.video.master.gpuimage.filter.DefaultFilterGroup;
import com.video.master.gpuimage.filter.ExternalOesAlphaFilter;
import com.video.master.gpuimage.filter.ExternalOverlayFilter;
import com.video.master.gpuimage.filter.FrameAnimationFilter;
import com.video.master.gpuimage.filter.OverlayFilter;
import com.video.master.gpuimage.scale.GPUImageScaleType;
import com.video.master.gpuimage.util.Rotation;

import java.util.List;

/**
 * Easter scene factory
 */
public class EasterItemFactory {
    /**
     * Create a main scene piece
     * @param frame Target child layer
     * @param index: The sequence number of the current media resource
     * @return Ordinary Photo Scene
     */
    public static BaseFilter createPicLayer(@NonNull FrameComponent frame, int index) {
        // Parent Layer Information
        List<EditMediaItem> infos = frame.getEditInfos();
        // Start Time
        long startTime = LayoutUtils.getSplitStart(infos, index, frame.getThemeModel());
        // Duration
        long duration = ClipTimings.sumVideoDuration(infos, index);
        // Main image
        GLImageView view = frame.generateFrameGlImageView(index, GPUImageScaleType.FULL);
        // Only images get the transition animation and an RGB filter group; videos use an OES
        // filter with no animation.
        if (infos.get(index).isImage()) {
            view.addAnimation(createFadeRange(startTime, duration));
            // Setting Layer
            OverlayFilter imageFilter = new DefaultFilterGroup();
            imageFilter.addItem(view);
            return imageFilter;
        }
        // Video Layer
        ExternalOverlayFilter filter = new ExternalOesAlphaFilter();
        filter.addItem(view);
        return filter;
    }

    /**
     * Builds the animation for an image clip's time range
     * @param startTime: Time frame Start Time
     * @param duration: Time slot duration
     * @return: the clip animation
     */
    private static Animation2 createFadeRange(long startTime, long duration) {
        return AnimationBuilder.buildTransitionFilter(startTime, duration);
    }

    /**
     * Create the eggs at the bottom
     * @param familyLayer: overlay component the scene belongs to
     * @param index: Current story data node serial number
     */
    public static FrameAnimationFilter buildEggsBottomScene(@NonNull OverlayComponent familyLayer, int index) {
        FrameAnimationFilter filter = new FrameAnimationFilter();
        // Parent Layer Information
        List<EditMediaItem> infos = familyLayer.getEditInfos();
        // Start Time
        long startTime = LayoutUtils.getSplitStart(infos, index, familyLayer.getThemeModel());
        // Duration
        long duration = ClipTimings.sumVideoDuration(infos, index);
        // eggs bottom
        List<GLImageView> items = LayoutUtils.createBackgroundClips(familyLayer, "eggs_bottom_000", 0, 21, 50,
                80, startTime + 600, duration);
        // Layer filtering group
        filter.addItems(items);
        filter.addTimeRange(startTime, duration);
        return filter;
    }

    /**
     * Create the hanging eggs
     * @param familyLayer: overlay component the scene belongs to
     * @param index: Current story data node serial number
     */
    public static FrameAnimationFilter buildEggsHangScene(@NonNull OverlayComponent familyLayer, int index) {
        FrameAnimationFilter filter = new FrameAnimationFilter();
        // Parent Layer Information
        List<EditMediaItem> infos = familyLayer.getEditInfos();
        // Start Time
        long startTime = LayoutUtils.getSplitStart(infos, index, familyLayer.getThemeModel());
        // Duration
        long duration = ClipTimings.sumVideoDuration(infos, index);
        // hanging eggs animation
        List<GLImageView> items = LayoutUtils.createBackgroundClips(familyLayer, "eggs_hang_000", 0, 26, 50,
                48, startTime + 600, duration);
        // Background layer filter group
        filter.addItems(items);
        filter.addTimeRange(startTime, duration);
        return filter;
    }

    /**
     * Create a pink rabbit scene
     * Three pink bunny clips with different sizes, offsets and start times; one of them is rotated by 180 degrees.
     * @param familyLayer: overlay component the scene belongs to
     * @param index: Current story data node serial number
     */
    public static FrameAnimationFilter buildBunnyPinkScene(@NonNull OverlayComponent familyLayer, int index) {
        FrameAnimationFilter filter = new FrameAnimationFilter();
        // Parent Layer Information
        List<EditMediaItem> infos = familyLayer.getEditInfos();
        // Start Time
        long startTime = LayoutUtils.getSplitStart(infos, index, familyLayer.getThemeModel());
        // Duration
        long duration = ClipTimings.sumVideoDuration(infos, index);
        // Plot layer information
        int width = familyLayer.getOutputWidth();
        int height = familyLayer.getOutputHeight();
        int clipWidth = LayoutUtils.scaleToScreen(width, 360);
        // Both sizes are scaled from the width, which keeps the 360:400 shape.
        int clipHeight = LayoutUtils.scaleToScreen(width, 400);
        // pink rabbit animation
        List<GLImageView> clips = LayoutUtils.createFittedClips(familyLayer, clipWidth, clipHeight,
                "bunny_pink_000", 0, 20, 50, 85,
                0, height * -0.09537037f, startTime + 2700, duration);

        // The 70 % copy sits the same distance below center and starts first, at 600 ms.
        List<GLImageView> item2 = LayoutUtils.createFittedClips(familyLayer, (int) (clipWidth * 0.7f), (int) (clipHeight * 0.7f),
                "bunny_pink_000", 0, 20, 50, 53,
                0, height * 0.09537037f, startTime + 600, duration);

        // The 90 % copy is pushed to the edge by half of what is left of the height, then turned
        // upside down, so it hangs from the other side.
        List<GLImageView> items = LayoutUtils.createFittedClips(familyLayer, (int) (clipWidth * 0.9f), (int) (clipHeight * 0.9f),
                "bunny_pink_000", 0, 20, 50, 51,
                0, (height - clipHeight * 0.9f) / 2, startTime + 1600, duration);
        // Adjust the position of animation
        for (GLImageView glImageView : items) {
            glImageView.setRotation(Rotation.ROTATION_180);
        }
        // Filter group
        filter.addItems(item2);
        filter.addItems(items);
        filter.addItems(clips);
        filter.addTimeRange(startTime, duration);
        return filter;
    }

    /**
     * Create a yellow bunny scene
     * @param familyLayer: overlay component the scene belongs to
     * @param index: Current story data node serial number
     */
    public static FrameAnimationFilter buildBunnyYellowScene(@NonNull OverlayComponent familyLayer, int index) {
        FrameAnimationFilter filter = new FrameAnimationFilter();
        // Parent Layer Information
        List<EditMediaItem> infos = familyLayer.getEditInfos();
        // Start Time
        long startTime = LayoutUtils.getSplitStart(infos, index, familyLayer.getThemeModel());
        // Duration
        long duration = ClipTimings.sumVideoDuration(infos, index);
        // Plot layer information
        int width = familyLayer.getOutputWidth();
        int height = familyLayer.getOutputHeight();
        // get yellow bunny animation
        List<GLImageView> clips = FrameListBuilder.buildFrameList(familyLayer.getThemeId(), LayoutUtils.scaleToScreen(familyLayer.getOutputWidth(), 360), LayoutUtils.scaleToScreen(familyLayer.getOutputWidth(), 360),
                "bunny_yellow_000", 0, 40, 66, GPUImageScaleType.FIT, startTime, duration, false);

        LayoutUtils.applyGravity(clips, width, height, Gravity.LEFT | Gravity.BOTTOM, 0, 0);

        filter.addItems(clips);
        // Ends 1 ms before the item ends, unlike the other scenes.
        filter.addTimeRange(startTime, duration - 1);
        return filter;
    }
}
