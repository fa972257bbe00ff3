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
import com.video.master.gpuimage.animation.VectorAnimation;
import com.video.master.gpuimage.filter.BaseFilter;
import com.video.master.gpuimage.filter.DefaultFilterGroup;
import com.video.master.gpuimage.filter.ExternalOesAlphaFilter;
import com.video.master.gpuimage.filter.ExternalOverlayFilter;
import com.video.master.gpuimage.filter.FrameAnimationFilter;
import com.video.master.gpuimage.scale.GPUImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * Theme Scene Builder
 */
public class ThemeSceneBuilder {

    /**
     * Lays out two images as a top half and a bottom half of the scene
     * @param width: foreground layer width
     * @param height: foreground layer height
     * @param leftGroup: Top / Left Layer Filter Group
     * @param rightGroup: Bottom / Right Layer Filter Group
     * @param left: Top / Left
     * @param right: Bottom / Right
     */
    private static void splitLeftRight(float width, float height, DefaultFilterGroup leftGroup, DefaultFilterGroup rightGroup,
                                       GLImageView left, GLImageView right) {
        // The edge size is scaled from a 90 px edge on a 1080 reference by the layer's aspect
        // ratio, so the margin follows the screen shape.
        float ratio = width / height;
        // The edge width after scaling
        float ew = height * ClipTimings.computeScale(ratio, 90, 1080);
        // Central region width
        float cw = width - 2 * ew;
        // Edge share of the width
        float minSR = ew / width;
        // The texture window trims minSR from each side horizontally and keeps the upper half of
        // the texture for the top image.
        leftGroup.setTextureTransform(new VectorAnimation(minSR, 1 - minSR, 0, 0.5f));
        // The bottom image takes the lower half of the texture with the same side trim, so both
        // halves together cover the whole height.
        rightGroup.setTextureTransform(new VectorAnimation(minSR, 1 - minSR, 0.5f, 1));
        // Fit each image into the central width and half the height
        float projectRatio = height / 2;
        // Each image fits a box of central width by half height, for example 1080x1920 with a 90
        // px edge gives 900 by 960.
        LayoutUtils.fitInside(left, cw, projectRatio);
        LayoutUtils.fitInside(right, cw, projectRatio);
        // Top half, Bottom half
        float offset = height * 0.25f;
        // A quarter of the height moves each image's center to the middle of its half; at height
        // 1920 that offset is 480.
        left.setOffsetY(-offset);
        right.setOffsetY(offset);
    }

    /**
     * Lays out two images as a left half and a right half of the scene
     * @param width: foreground layer width
     * @param height: foreground layer height
     * @param leftGroup: Top / Left Layer Filter Group
     * @param rightGroup: Bottom / Right Layer Filter Group
     * @param left: Top / Left
     * @param right: Bottom / Right
     */
    private static void splitTopBottom(float width, float height, DefaultFilterGroup leftGroup, DefaultFilterGroup rightGroup,
                                       GLImageView left, GLImageView right) {
        // The same edge rule as the top and bottom split, but the margin is taken from the height.
        float ratio = width / height;
        // The edge height after scaling
        float eh = height * ClipTimings.computeScale(ratio, 90, 1080);
        // Central region height
        float ch = height - 2 * eh;
        // Edge share of the height
        float minSR = eh / height;
        // The left image keeps the left half of the texture and loses minSR at the top and bottom.
        leftGroup.setTextureTransform(new VectorAnimation(0, 0.5f, minSR, 1 - minSR));
        rightGroup.setTextureTransform(new VectorAnimation(0.5f, 1, minSR, 1 - minSR));
        // Fit each image into half the width and the central height
        float projectRatio = width / 2;
        // Each image fits half the width by the central height.
        LayoutUtils.fitInside(left, projectRatio, ch);
        LayoutUtils.fitInside(right, projectRatio, ch);
        // Left half, Right half
        float offset = width * 0.25f;
        // A quarter of the width centers each image in its half.
        left.setOffsetX(-offset);
        right.setOffsetX(offset);
    }

    /**
     * Create the eggs scene
     * Eggs flying in from the left and from the right
     * @param familyLayer: overlay component the scene belongs to
     * @param index: Current story data node serial number
     */
    public static FrameAnimationFilter buildEggsScene(@NonNull OverlayComponent familyLayer, int index) {
        // Eggs from both sides appear 600 ms after the item starts and stay until it ends.
        FrameAnimationFilter filter = new FrameAnimationFilter();
        // Parent Layer Information
        List<EditMediaItem> infos = familyLayer.getEditInfos();
        // Start Time
        long startTime = LayoutUtils.getSplitStart(infos, index, familyLayer.getThemeModel());
        // Duration
        long duration = ClipTimings.sumVideoDuration(infos, index);
        // Plot layer information
        float width = familyLayer.getOutputWidth();
        // Sizes are scaled from reference pixels by the layer width, so the art keeps its
        // proportion on every screen.
        int leftWidth = LayoutUtils.scaleToScreen(width, 420);
        int leftHeight = LayoutUtils.scaleToScreen(width, 300);
        // left flying eggs animation
        List<GLImageView> left = LayoutUtils.createImageClips(familyLayer, leftWidth, leftHeight, "eggs_left_000", 2, 11, 50,
                83, startTime + 600, duration);
        // right flying eggs animation
        List<GLImageView> right = LayoutUtils.createImageClips(familyLayer, LayoutUtils.scaleToScreen(width, 300), LayoutUtils.scaleToScreen(width, 300),
                "eggs_right_000", 2, 10, 50, 85, startTime + 600, duration);
        // Filter Group
        filter.addItems(left);
        filter.addItems(right);
        // The filter is active only during this item's time range.
        filter.addTimeRange(startTime, duration);
        return filter;
    }

    /**
     * Create the purple bunny scene
     * The purple bunny is placed at the bottom
     * @param familyLayer: overlay component the scene belongs to
     * @param index: Current story data node serial number
     */
    public static FrameAnimationFilter buildBunnyPurpleScene(@NonNull OverlayComponent familyLayer, int index) {
        // The purple bunny spans the item's whole time range and is placed at the bottom.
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
        // purple bunny animation
        List<GLImageView> clips = FrameListBuilder.buildFrameList(familyLayer.getThemeId(), width, height,
                "bunny_purple_000", 0, 36, 66, GPUImageScaleType.FIT, startTime, duration, false);
        // On wide screens the bunny shrinks to 70 % so it stays in proportion to the shorter
        // height.
        if (LayoutUtils.isWideRatio()) {
            LayoutUtils.scaleAll(clips, 0.7f);
        }
        // The vertical margin is 45 reference pixels scaled by the width.
        LayoutUtils.applyGravity(clips, width, height, Gravity.BOTTOM, 0, LayoutUtils.scaleToScreen(width, 45));
        // Filter Group
        filter.addItems(clips);
        filter.addTimeRange(startTime, duration);
        return filter;
    }

    /**
     * Build the split layers of a double picture item
     * @param frame Target child layer
     * @param index: Current story data node serial number
     * @return one layer for a video, otherwise two filter groups for the two halves
     */
    public static List<BaseFilter> buildSplitLayers(@NonNull FrameComponent frame, int index) {
        // Get parent layer information
        int width = frame.getOutputWidth();
        int height = frame.getOutputHeight();
        List<EditMediaItem> infos = frame.getEditInfos();
        List<BaseFilter> filters = new ArrayList<>();
        // If it's a video, it only needs one
        if (!infos.get(index).isImage()) {
            GLImageView item = frame.generateFrameGlImageView(index, GPUImageScaleType.FIT);
            ExternalOverlayFilter overlay = new ExternalOesAlphaFilter();
            overlay.addItem(item);
            filters.add(overlay);
            return filters;
        }
        // left filter group
        DefaultFilterGroup leftGroup = new DefaultFilterGroup();
        // Right Filter Group
        DefaultFilterGroup rightGroup = new DefaultFilterGroup();
        // Theme pictures on both sides
        GLImageView left = frame.generateFrameGlImageView(index, GPUImageScaleType.FULL);
        // The right image is the first child of the item; a double item with no linked child
        // throws here.
        GLImageView right = frame.generateFrameChildGlImageView(index, GPUImageScaleType.FULL).get(0);
        // Picture segmentation tag start time
        long startTime = LayoutUtils.getSplitStart(infos, index, frame.getThemeModel());
        // Picture slicing dimension duration
        long duration = ClipTimings.sumVideoDuration(infos, index);
        // Choose between the top/bottom and the left/right layout
        if (LayoutUtils.needsLandscapeFit(left, right)) {
            splitLeftRight(width, height, leftGroup, rightGroup, left, right);
        } else {
            splitTopBottom(width, height, leftGroup, rightGroup, left, right);
        }
        // Edge layer animation setting
        left.addAnimation(createTimeRangeEffect(startTime, duration));
        right.addAnimation(createTimeRangeEffect(startTime, duration));
        // Set Filter Group Layer
        leftGroup.addItem(left);
        rightGroup.addItem(right);
        // Joining Filter Groups
        filters.add(leftGroup);
        filters.add(rightGroup);
        return filters;
    }

    /**
     * Builds the animation for an image clip's time range
     * @param startTime: Time frame Start Time
     * @param duration: Time slot duration
     * @return: the clip animation
     */
    private static Animation2 createTimeRangeEffect(long startTime, long duration) {
        // The same transition is used for single pictures in EasterItemFactory, so split and
        // single items move alike.
        return AnimationBuilder.buildTransitionFilter(startTime, duration);
    }
}
