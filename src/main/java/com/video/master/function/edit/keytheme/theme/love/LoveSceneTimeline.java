package com.video.master.function.edit.keytheme.theme.love;

import com.video.master.function.edit.keytheme.frame.ClipTimings;
import com.video.master.function.edit.keytheme.theme.FrameComponent;
import com.video.master.function.edit.keytheme.theme.KeyThemeFunctionType;
import com.video.master.function.edit.keytheme.theme.ThemeModel;
import com.video.master.function.edit.keytheme.theme.easter.LayoutUtils;
import com.video.master.gpuimage.animation.GLImageView;
import com.video.master.gpuimage.animation.GLQuadrangle;
import com.video.master.gpuimage.animation.RotateAnimation;
import com.video.master.gpuimage.animation.ScaleAnimation2;
import com.video.master.gpuimage.animation.TranslateAnimation2;
import com.video.master.gpuimage.filter.BaseFilter;
import com.video.master.gpuimage.filter.DefaultFilterGroup;
import com.video.master.gpuimage.filter.ExternalOesAlphaFilter;
import com.video.master.gpuimage.filter.StickerFilter;
import com.video.master.gpuimage.scale.GPUImageScaleType;
import com.video.master.utils.CubicBezier;
import com.video.master.utils.logging.DebugLog;

import java.util.List;

/**
 * Frame component that picks one scene builder per edit entry by its function type and draws a
 * white background first.
 */
public class LoveSceneTimeline extends FrameComponent {
    /**
     * The same list object returned by getFilters is filled and returned by buildFilters.
     */
    private List<BaseFilter> clips = getFilters();

    public LoveSceneTimeline(int baseLogicStartTimeMs, ThemeModel model) {
        super(baseLogicStartTimeMs, model);
    }

    /**
     * 构建场二的clip
     */
    private BaseFilter buildSceneTwoClip(int index) {
        long startTime = getClipStartTime(index);
        long endTime = getClipEndTime(index);
        GLImageView imageView = createImageView(index, GPUImageScaleType.FULL);
        DefaultFilterGroup relationFilter = new DefaultFilterGroup();
        relationFilter.addTimeRange(startTime, endTime);
        relationFilter.addItem(imageView);

        ScaleAnimation2 scaleAnimation = new ScaleAnimation2();
        scaleAnimation.setFromScaleX(3.6f);
        scaleAnimation.setFromScaleY(3.6f);
        scaleAnimation.setToScaleX(1.1f);
        scaleAnimation.setToScaleY(1.1f);
        scaleAnimation.setStartTime(startTime);
        scaleAnimation.setEndTime(endTime);
        scaleAnimation.setFillAfter(true);
        // The curve rises fast at first, so most of the zoom from 3.6x to 1.1x happens early in
        // the clip.
        scaleAnimation.setInterpolator(new CubicBezier(0.1f, 0.9f, 0, 1f));

        RotateAnimation rotateAnimation = new RotateAnimation();
        rotateAnimation.setFromDegrees(-11f);
        rotateAnimation.setToDegrees(4.8f);
        rotateAnimation.setStartTime(startTime);
        rotateAnimation.setEndTime(endTime);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setInterpolator(new CubicBezier(0.1f, 0.9f, 0, 1f));

        imageView.addAnimation(scaleAnimation);
        imageView.addAnimation(rotateAnimation);

        return relationFilter;
    }

    /**
     * 构建场三的clip
     */
    private BaseFilter buildSceneThreeClip(int index) {
        long startTime = getClipStartTime(index);
        long endTime = getClipEndTime(index);
        GLImageView imageView = createImageView(index, GPUImageScaleType.FULL);
        DefaultFilterGroup relationFilter = new DefaultFilterGroup();
        relationFilter.addTimeRange(startTime, endTime);
        relationFilter.addItem(imageView);

        RotateAnimation rotateAnimation = new RotateAnimation();
        rotateAnimation.setFromDegrees(-10.8f);
        rotateAnimation.setToDegrees(0);
        rotateAnimation.setStartTime(startTime);
        rotateAnimation.setEndTime(endTime);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setInterpolator(InterpolatorHolder.interpolator);

        // Half the extra height of the image over the output; the translate uses it as a fixed Y
        // so the image stays vertically centred while sliding in.
        float scaleY = imageView.getHeight();
        float diffWidth = (scaleY - getOutputHeight()) / 2.0f;
        TranslateAnimation2 translateAnimation2 = new TranslateAnimation2();
        // Slides in horizontally from 1080 to 0, starting 200 ms before the clip's range and
        // ending 500 ms after its start.
        translateAnimation2.setFromX(1080.0f);
        translateAnimation2.setToX(0);
        translateAnimation2.setFromY(-diffWidth);
        translateAnimation2.setToY(-diffWidth);
        translateAnimation2.setStartTime(startTime - 200);
        translateAnimation2.setEndTime(startTime + 500L);
        translateAnimation2.setInterpolator(InterpolatorHolder.interpolator);
        translateAnimation2.setFillAfter(true);

        imageView.addAnimation(rotateAnimation);
        imageView.addAnimation(translateAnimation2);
        return relationFilter;
    }

    /**
     * 构建场四的clip
     */
    private BaseFilter buildSceneFourClip(int index) {
        long startTime = getClipStartTime(index);
        long endTime = getClipEndTime(index);
        GLImageView imageView = createImageView(index, GPUImageScaleType.FULL);
        // Enlarged by 1.1 so rotating from -12 degrees does not show the image's corners.
        LayoutUtils.scaleSize(imageView, 1.1f);
        DefaultFilterGroup relationFilter = new DefaultFilterGroup();
        relationFilter.addTimeRange(startTime, endTime);
        relationFilter.addItem(imageView);

        RotateAnimation rotateAnimation = new RotateAnimation();
        rotateAnimation.setFromDegrees(-12.0f);
        rotateAnimation.setToDegrees(0);
        rotateAnimation.setStartTime(startTime);
        rotateAnimation.setEndTime(endTime);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setInterpolator(InterpolatorHolder.interpolator);

        imageView.addAnimation(rotateAnimation);
        return relationFilter;
    }

    /**
     * 构建场五的clip
     */
    private BaseFilter buildSceneFiveClip(int index) {
        long startTime = getClipStartTime(index);
        long endTime = getClipEndTime(index);
        GLImageView imageView = createImageView(index, GPUImageScaleType.FULL);
        DefaultFilterGroup relationFilter = new DefaultFilterGroup();
        relationFilter.addTimeRange(startTime, endTime);
        relationFilter.addItem(imageView);

        ScaleAnimation2 scaleAnimation = new ScaleAnimation2();
        scaleAnimation.setFromScaleX(0);
        scaleAnimation.setFromScaleY(0);
        scaleAnimation.setToScaleX(1.0f);
        scaleAnimation.setToScaleY(1.0f);
        scaleAnimation.setStartTime(startTime);
        scaleAnimation.setEndTime(startTime + 550);
        // Scale runs from 0 to full size in the first 550 ms, then the rotation takes over from
        // 550 ms to the clip end.
        scaleAnimation.setTextureCrop(true);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setInterpolator(InterpolatorHolder.interpolator);

        RotateAnimation rotateAnimation = new RotateAnimation();
        rotateAnimation.setFromDegrees(0.0f);
        rotateAnimation.setToDegrees(9.0f);
        rotateAnimation.setStartTime(startTime + 550);
        rotateAnimation.setEndTime(endTime);
        rotateAnimation.setInterpolator(InterpolatorHolder.interpolator);

        imageView.addAnimation(scaleAnimation);
        imageView.addAnimation(rotateAnimation);

        return relationFilter;
    }

    /**
     * 构建主题一个片段clip
     */
    private void addSceneClip(int index) {
        // Function types not listed in the switch add no clip for that index.
        KeyThemeFunctionType functionType = getEditInfos().get(index).getFunctionType();
        switch (functionType) {
            case LoveSceneOne:
                clips.add(buildSceneOneClip(index));
                break;
            case LoveSceneFour2:
            case LoveSceneFour1:
                clips.add(buildSceneFourClip(index));
                break;
            case LoveSceneTwo:
                clips.add(buildSceneTwoClip(index));
                break;
            case LoveSceneThree:
                clips.add(buildSceneThreeClip(index));
                break;
            case LoveSceneFive:
                clips.add(buildSceneFiveClip(index));
                break;
        }
    }

    /**
     * 构建头部白色背景的Clip
     */
    private BaseFilter buildHeaderClip() {
        GLQuadrangle quadrangle = new GLQuadrangle();
        quadrangle.setColor(0xffffffff);
        quadrangle.setWidth(getOutputWidth());
        quadrangle.setHeight(getOutputHeight());
        quadrangle.setStartTime(0);
        // The white background lasts until the sum reported by sumVideoDuration for the last
        // index, so it sits behind every scene.
        quadrangle.setEndTime(ClipTimings.sumVideoDuration(getEditInfos(), getEditInfos().size() - 1));

        StickerFilter bgFilter = new StickerFilter();
        bgFilter.addItem(quadrangle);
        return bgFilter;
    }

    /**
     * 构建场景一的片段
     */
    private BaseFilter buildSceneOneClip(int index) {
        // Images get scale and rotate animations; video entries are drawn through an OES alpha
        // filter without animation.
        long fromTime = getClipStartTime(index);
        long toTime = getClipEndTime(index);
        boolean isImage = getEditInfos().get(index).isImage();

        GLImageView imageView = createImageView(index, GPUImageScaleType.FULL);
        if (isImage) {
            DefaultFilterGroup relationFilter = new DefaultFilterGroup();
            relationFilter.addItem(imageView);
            relationFilter.addTimeRange(fromTime, toTime);

            ScaleAnimation2 scaleAnimation = new ScaleAnimation2();
            scaleAnimation.setFromScaleX(1.12f);
            scaleAnimation.setFromScaleY(1.12f);
            scaleAnimation.setToScaleX(1f);
            scaleAnimation.setToScaleY(1f);
            scaleAnimation.setStartTime(fromTime);
            // Scale and rotate run for 4000 ms from the clip start whatever the clip length, then
            // hold their last value.
            scaleAnimation.setEndTime(fromTime + 4000);
            scaleAnimation.setInterpolator(InterpolatorHolder.interpolator);
            scaleAnimation.setFillAfter(true);

            RotateAnimation rotateAnimation = new RotateAnimation();
            rotateAnimation.setFromDegrees(-11f);
            rotateAnimation.setToDegrees(3.5f);
            rotateAnimation.setStartTime(fromTime);
            rotateAnimation.setEndTime(fromTime + 4000);
            rotateAnimation.setInterpolator(InterpolatorHolder.interpolator);
            rotateAnimation.setFillAfter(true);

            imageView.addAnimation(scaleAnimation);
            imageView.addAnimation(rotateAnimation);

            return relationFilter;
        } else {
            ExternalOesAlphaFilter oesAlphaFilter = new ExternalOesAlphaFilter();
            oesAlphaFilter.addItem(imageView);
            oesAlphaFilter.addTimeRange(fromTime, toTime);
            return oesAlphaFilter;
        }
    }

    /**
     * The header clip must be added before the scene clips so the white background is drawn
     * beneath them.
     */
    @Override protected List<BaseFilter> buildFilters() {
        clips.clear();
        clips.add(buildHeaderClip());
        long startTime = System.currentTimeMillis();
        for (int i = 0; i < getEditInfos().size(); i++) {
            addSceneClip(i);
        }
        long costTime = System.currentTimeMillis() - startTime;
        DebugLog.verbose("TimeCost", "PV cost:" + costTime);
        return clips;
    }
}
