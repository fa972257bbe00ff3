/*
 * Static factories for time-bounded GPU animations: a uniform scale from full size, horizontal and
 * vertical pans across an image larger than its layer, and a pan across the overflow of an
 * aspect-filled image. Each one sets start, end and duration from the same two times and enables
 * fill-after, and none of them keeps state between calls.
 */
package com.video.master.function.edit.keytheme.theme.animation;

import com.video.master.function.edit.keytheme.theme.FrameComponent;
import com.video.master.gpuimage.animation.Animation2;
import com.video.master.gpuimage.animation.ScaleAnimation2;
import com.video.master.gpuimage.animation.TranslateAnimation2;
import com.video.master.utils.CubicBezier;

public class AnimationFilters {

    /**
     * 淡化，从原大小缩放到指定比例
     * @param from 目标比例
     */
    public static Animation2 createFadeFilter(long startTimeUs,long endTimeUs,float from){
        // Scales from 1.0 to the factor passed as from, so 0.8 ends at 80% size; texture crop is
        // on.
        ScaleAnimation2 filter = new ScaleAnimation2();
        filter.setStartTime(startTimeUs);
        filter.setEndTime(endTimeUs);
        filter.setDuration(endTimeUs - startTimeUs);
        filter.setFromScaleX(1.0f);
        filter.setFromScaleY(1.0f);
        filter.setToScaleX(from);
        filter.setToScaleY(from);
        filter.setTextureCrop(true);
        filter.setFillAfter(true);
        filter.setInterpolator(new CubicBezier(0.1f,0,0.65f,1f));
        return filter;
    }

    /**
     * 横向滑动
     * @param isLeftToRight       是否是平移方向
     */
    public static Animation2 createSlideHorizontalFilter(long startTimeUs, long endTimeUs,float layerWidth,float layerHeight,float imgWidth,float imgHeight,float offsetY,
                                                         boolean isLeftToRight){
        TranslateAnimation2 translateAnimation = new TranslateAnimation2();
        translateAnimation.setStartTime(startTimeUs);
        translateAnimation.setEndTime(endTimeUs);
        translateAnimation.setDuration(endTimeUs - startTimeUs);
        translateAnimation.setFillAfter(true);
        // Left-to-right runs X from 0 to minus the width overflow; for example, layerWidth 1080
        // and imgWidth 720 give toX -360. The other direction runs the same path in reverse.
        if (isLeftToRight){
            translateAnimation.setFromX(0);
            translateAnimation.setToX(-(layerWidth-imgWidth));
        }else {
            translateAnimation.setFromX(-(layerWidth-imgWidth));
            translateAnimation.setToX(0);
        }
        // Y stays fixed for the whole pan at half the height difference plus offsetY; for example,
        // imgHeight 1920, layerHeight 1080 and offsetY 0 give 420.
        float y = (imgHeight - layerHeight) / 2.0f;
        translateAnimation.setFromY(y+offsetY);
        translateAnimation.setToY(y+offsetY);
        return translateAnimation;
    }

    /**
     * 纵向滑动
     * @param isTopToBottom 是否是纵向平移
     */
    public static Animation2 createSlideVerticalFilter(long startTimeUs,long endTimeUs,float imgWidth,float imgHeight,float layerWidth,float layerHeight,float offsetX,boolean isTopToBottom){
        TranslateAnimation2 translateAnimation = new TranslateAnimation2();
        translateAnimation.setStartTime(startTimeUs);
        translateAnimation.setEndTime(endTimeUs);
        translateAnimation.setDuration(endTimeUs - startTimeUs);
        translateAnimation.setFillAfter(true);
        // The parameters list image size before layer size, unlike the horizontal factory. Y pans
        // between 0 and minus the height overflow, while X stays at half the width difference plus
        // offsetX.
        if(isTopToBottom){
            translateAnimation.setFromY(-(imgHeight-layerHeight));
            translateAnimation.setToY(0);
        }else {
            translateAnimation.setFromY(0);
            translateAnimation.setToY(-(imgHeight-layerHeight));
        }
        float x = (layerWidth - imgWidth) / 2.0f;
        translateAnimation.setFromX(x+offsetX);
        translateAnimation.setToX(x+offsetX);
        return translateAnimation;
    }

    /**
     * Pans only along the overflowing axis, from the far edge back to 0. index must be a valid
     * position in the component's edit list.
     */
    public static Animation2 createScaleFitFilter(long startTimeUs, long endTimeUs, FrameComponent component, int index){
        int layerWidth = component.getOutputWidth();
        int layerHeight = component.getOutputHeight();
        int imgWidth = component.getEditInfos().get(index).getMediaInfo().getWidth();
        int imgHeight = component.getEditInfos().get(index).getMediaInfo().getHeight();
        TranslateAnimation2 translateAnimation = new TranslateAnimation2();
        translateAnimation.setStartTime(startTimeUs);
        translateAnimation.setEndTime(endTimeUs);
        translateAnimation.setDuration(endTimeUs - startTimeUs);
        translateAnimation.setFillAfter(true);
        float imgRatio = 1.0f * imgWidth / imgHeight;
        float layerRatio = 1.0f * layerWidth / layerHeight;
        // When the image is wider than the layer, it is fitted to the height so the width
        // overflows. A 1920x1080 image in a 1080x1920 layer gives scale 1.78, newWidth about 3413
        // and dx 2333, so X runs from -2333 to 0.
        if (imgRatio > layerRatio){
            float scale = 1.0f * layerHeight / imgHeight;
            float newWidth = imgWidth * scale;
            int dx = (int)(newWidth-layerWidth);
            translateAnimation.setFromX(-dx);
            translateAnimation.setToX(0);
        }else {
            float scale = 1.0f * layerWidth / imgWidth;
            float newHeight = imgHeight * scale;
            int dy = (int)(newHeight-layerHeight);
            translateAnimation.setFromY(-dy);
            translateAnimation.setToY(0);
        }
        translateAnimation.setInterpolator(new CubicBezier(0.1f,0,0.65f,1f));
        return translateAnimation;
    }
}
