/*
 * Builds one transition for the span from startTime to endTime by grouping three animations in an
 * AnimationSet2: a scale from 1 to 1.2 over the whole span, a value rising from 0 to 1 at the
 * start, and a value falling from 1 to 0 at the end.
 */
package com.video.master.function.edit.keytheme.theme.easter;

import com.video.master.gpuimage.animation.Animation2;
import com.video.master.gpuimage.animation.AnimationSet2;
import com.video.master.gpuimage.animation.FloatAnimation;
import com.video.master.gpuimage.animation.ScaleAnimation2;

/*
  *
  * 功能类:帧动画的过渡效果
  * */
public class AnimationBuilder {

    /**
     * 创建过渡动画，包含缩放和透明渐变
     * @param startTime 转场开始的时间
     * @param endTime 转场结束的时间
     */
    public static Animation2 buildTransitionFilter(long startTime, long endTime) {
        // Both fades last this long at the edges of the span; for startTime 1000 and endTime 2000
        // the rise covers 1000 to 1200 and the fall covers 1800 to 2000.
        final long FADE_DURATION = 200;

        ScaleAnimation2 scaleAnimation = new ScaleAnimation2();
        scaleAnimation.setStartTime(startTime);
        scaleAnimation.setEndTime(endTime);
        // The duration is the whole span, so the scale reaches 1.2 exactly at endTime.
        scaleAnimation.setDuration(endTime - startTime);
        scaleAnimation.setFromScaleX(1f);
        scaleAnimation.setFromScaleY(1f);
        scaleAnimation.setToScaleX(1.2f);
        scaleAnimation.setToScaleY(1.2f);

        scaleAnimation.setTextureCrop(true);
        scaleAnimation.setFillAfter(true);

        FloatAnimation fadeInAnimation = new FloatAnimation();
        fadeInAnimation.setStartValue(0f);
        fadeInAnimation.setEndValue(1f);
        fadeInAnimation.setStartTime(startTime);
        fadeInAnimation.setEndTime(startTime + FADE_DURATION);
        fadeInAnimation.setFillAfter(true);

        FloatAnimation fadeOutAnimation = new FloatAnimation();
        fadeOutAnimation.setStartValue(1f);
        fadeOutAnimation.setEndValue(0f);
        fadeOutAnimation.setStartTime(endTime - FADE_DURATION);
        fadeOutAnimation.setEndTime(endTime);
        fadeInAnimation.setFillAfter(true);

        AnimationSet2 animationSet = new AnimationSet2();
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(fadeInAnimation);
        animationSet.addAnimation(fadeOutAnimation);


        return animationSet;
    }
}
