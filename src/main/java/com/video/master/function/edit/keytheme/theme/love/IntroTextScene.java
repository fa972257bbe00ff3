package com.video.master.function.edit.keytheme.theme.love;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.video.master.function.edit.keytheme.frame.ClipTimings;
import com.video.master.function.edit.keytheme.frame.TextBitmapRenderer;
import com.video.master.function.edit.keytheme.theme.HeadComponent;
import com.video.master.function.edit.keytheme.theme.ThemeModel;
import com.video.master.function.edit.keytheme.theme.easter.LayoutUtils;
import com.video.master.gpuimage.animation.FloatAnimation;
import com.video.master.gpuimage.animation.GLImageView;
import com.video.master.gpuimage.animation.RotateAnimation;
import com.video.master.gpuimage.animation.ScaleAnimation2;
import com.video.master.gpuimage.filter.AnimatedRectFilter;
import com.video.master.gpuimage.filter.BaseFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Head scene that shows the theme text; the same text clip is built both as a video clip in
 * createFilters and into the clips field by buildFilters.
 */
public class IntroTextScene extends HeadComponent {

    private List<BaseFilter> clips = new ArrayList<>();

    public IntroTextScene(int baseLogicStartTimeMs, ThemeModel model) {
        super(baseLogicStartTimeMs, model);
    }

    /**
     * Builds a fresh text clip for the video list; the clips list passed alongside holds whatever
     * the last buildFilters call put there.
     */
    @Override public HeadFilters createFilters() {
        List<BaseFilter> videoClips = new ArrayList<>();
        videoClips.add(buildTextClip());
        return new HeadFilters(clips, videoClips);
    }

    /**
     * 构建text的clip
     */
    private BaseFilter buildTextClip() {
        //之前视频总时长
        long sumDuration = ClipTimings.sumVideoDuration(getModel().getVideoInfoList(), 0);

        // Font size steps with screen class: 50 for small, 60 for medium, 70 otherwise.
        int textSize;
        if (LayoutUtils.isSmallScreen()){
            textSize = 50;
        } else if (LayoutUtils.isMediumScreen()){
            textSize = 60;
        } else {
            textSize = 70;
        }
        // The text bitmap is bounded to two thirds of the output size, e.g. 720x1280 output gives
        // a 480x853 box.
        Bitmap textBitmap = TextBitmapRenderer.createTextBitmap(getText(),
                (int) (getOutputWidth() * 0.6666667f),
                (int) (getOutputHeight() * 0.6666667f),
                textSize,
                25,
                Color.WHITE,
                Color.WHITE,
                "thinking_of_betty.ttf",
                null);
        // Vertical offset scaled from a 20 px on 1080 reference to the current aspect ratio, then
        // multiplied by output height to get pixels.
        float offsetY = ClipTimings.computeScale(1.0f * getOutputWidth() / getOutputHeight(), 20, 1080) * getOutputHeight();

        GLImageView textImageView = new GLImageView();
        textImageView.setBitmap(textBitmap);
        textImageView.setWidth(getOutputWidth());
        textImageView.setHeight(getOutputHeight());
        textImageView.setStartTime(0);
        textImageView.setEndTime(sumDuration);
        // Gravity 1.0f with a negative offsetY moves the text up from the gravity anchor by
        // offsetY.
        textImageView.setGravity(1.0f);
        textImageView.setOffsetY(-offsetY);

        ScaleAnimation2 scaleAnimation = new ScaleAnimation2();
        scaleAnimation.setFromScaleX(1.12f);
        scaleAnimation.setFromScaleY(1.12f);
        scaleAnimation.setToScaleX(1f);
        scaleAnimation.setToScaleY(1f);
        scaleAnimation.setStartTime(0);
        scaleAnimation.setEndTime(4000L);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setInterpolator(InterpolatorHolder.interpolator);

        RotateAnimation rotateAnimation = new RotateAnimation();
        rotateAnimation.setFromDegrees(-11f);
        rotateAnimation.setToDegrees(3.5f);
        rotateAnimation.setStartTime(0);
        rotateAnimation.setEndTime(4000);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setInterpolator(InterpolatorHolder.interpolator);

        FloatAnimation alphaAnimation = new FloatAnimation();
        alphaAnimation.setStartValue(0);
        alphaAnimation.setEndValue(1.0f);
        alphaAnimation.setFillAfter(true);
        // The text stays fully transparent until 1350 ms, then fades in over 350 ms to 1700 ms
        // while scale and rotate keep running to 4000 ms.
        alphaAnimation.setStartTime(1350);
        alphaAnimation.setEndTime(1700L);

        // Holds alpha at 0 from 0 to 1350 ms so the text is hidden before the fade starts.
        textImageView.addAnimation(LayoutUtils.createAlphaAnimation(0.0f, 0L, 1350L));
        textImageView.addAnimation(scaleAnimation);
        textImageView.addAnimation(rotateAnimation);
        textImageView.addAnimation(alphaAnimation);

        AnimatedRectFilter filter = new AnimatedRectFilter();
        filter.addItem(textImageView);
        filter.addTimeRange(0, sumDuration);
        return filter;
    }

    /**
     * Clears clips first so repeated calls do not pile up old text clips.
     */
    @Override protected List<BaseFilter> buildFilters() {
        List<BaseFilter> videoClips = new ArrayList<>();
        clips.clear();
        clips.add(buildTextClip());
        videoClips.addAll(clips);
        return videoClips;
    }
}
