/*
 * Builds a one-key theme that marks clip boundaries with black bars or a black fade and ends with
 * a zooming title. attachIntro splits the boundaries by parity. Even ones drive addSplitFrames,
 * which shows black bars over thirds of the view in a timed sequence. Odd ones drive
 * addFadeTransitions, a full-view black quad that fades in and out. attachOutro adds the title
 * layer at time zero, and setNameWithRenderer flushes and rebuilds it when the name changes.
 */
package com.video.master.function.edit.keytheme.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;

import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.edit.data.TrimInfo;
import com.video.master.function.edit.keytheme.frame.TextBitmapRenderer;
import com.video.master.gpuimage.animation.AnimationSet2;
import com.video.master.gpuimage.animation.FloatAnimation;
import com.video.master.gpuimage.animation.GLImageView;
import com.video.master.gpuimage.animation.GLQuadrangle;
import com.video.master.gpuimage.animation.ScaleAnimation2;
import com.video.master.gpuimage.filter.AlphaAnimationFilter;
import com.video.master.gpuimage.filter.AnimatedRectFilter;
import com.video.master.gpuimage.filter.FilterGroup;
import com.video.master.gpuimage.filter.OverlayFilter;
import com.video.master.gpuimage.filter.StickerFilter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SplitScreenEffect extends KeyThemeRenderer {
    public SplitScreenEffect(Context context) {
        super(context);
        themeId = 31854;
    }

    // Black bars covering thirds of the frame, shown in sequence around each peak.
    private void addSplitFrames(Object[] peakTimes) {
        // These are parallel arrays of start and end times, one entry per peak. The array names do
        // not match the bars' positions, so follow the posX and the arrays each quad is given.
        long[] leftTimes = new long[peakTimes.length];
        long[] leftSpans = new long[peakTimes.length];
        long[] middleTimes = new long[peakTimes.length];
        long[] middleSpans = new long[peakTimes.length];
        long[] rightTimes = new long[peakTimes.length];
        long[] rightSpans = new long[peakTimes.length];
        long[] bottomTimes = new long[peakTimes.length];
        long[] bottomSpans = new long[peakTimes.length];
        long[] outroTimes = new long[peakTimes.length];
        long[] outroSpans = new long[peakTimes.length];

        // Example for a peak P: a left-third bar from P to P+500 and a right-third bar from P to
        // P+1000. Then a middle bar from P+500 to P+1500, a second left-third bar from P+1000 to
        // P+1250, and a second right-third bar starting at P+1250.
        for (int i = 0; i < peakTimes.length; i++) {
            leftTimes[i] = (long) peakTimes[i];
            leftSpans[i] = leftTimes[i] + 500;
            middleTimes[i] = (long) peakTimes[i];
            middleSpans[i] = middleTimes[i] + 1000;
            bottomTimes[i] = (long) peakTimes[i] + 500;
            bottomSpans[i] = bottomTimes[i] + 1000;
            rightTimes[i] = (long) peakTimes[i] + 1000;
            rightSpans[i] = rightTimes[i] + 250;
            // 500L * 2.5f is float arithmetic that gives 1250, and the sum is cast back to long.
            outroTimes[i] = (long) ((long) peakTimes[i] + 500L * 2.5f);
            outroSpans[i] = middleTimes[i] + 250;
        }

        GLQuadrangle leftQuadrangle = new GLQuadrangle();
        leftQuadrangle.setAlpha(1F);
        leftQuadrangle.setPosX(0F);
        leftQuadrangle.setPosY(0F);
        // Only when visible is set do the side bars get gravity 1 and an offset of a third of the
        // width, negative on the left and positive on the right. The middle bar always uses
        // gravity 1 with no offset.
        if (visible) {
            leftQuadrangle.setGravity(1F);
            leftQuadrangle.setOffsetX(-viewWidth / 3f);
        }
        // With a 1080-wide view each third is 360. The left bar spans 0 to 361, the middle 360 to
        // 721 and the right 720 to 1082, so neighbors overlap by one pixel and the right bar runs
        // 2 past the edge.
        leftQuadrangle.setWidth(viewWidth / 3f + 1f);
        leftQuadrangle.setHeight(viewHeight);
        leftQuadrangle.setTimeStamps(leftTimes);
        leftQuadrangle.setTimeSpans(leftSpans);
        leftQuadrangle.setColor(0xff000000);

        GLQuadrangle rightQuadrangle = new GLQuadrangle();
        rightQuadrangle.setAlpha(1F);
        rightQuadrangle.setPosX(viewWidth / 3f * 2f);
        rightQuadrangle.setPosY(0F);
        if (visible) {
            rightQuadrangle.setGravity(1F);
            rightQuadrangle.setOffsetX(viewWidth / 3f);
        }
        rightQuadrangle.setWidth(viewWidth / 3f + 2f);
        rightQuadrangle.setHeight(viewHeight);
        rightQuadrangle.setTimeStamps(middleTimes);
        rightQuadrangle.setTimeSpans(middleSpans);
        rightQuadrangle.setColor(0xff000000);

        GLQuadrangle middleQuadrangle = new GLQuadrangle();
        middleQuadrangle.setAlpha(1F);
        middleQuadrangle.setPosX(viewWidth / 3f);
        middleQuadrangle.setPosY(0F);
        middleQuadrangle.setGravity(1F);
        middleQuadrangle.setWidth(viewWidth / 3f + 1f);
        middleQuadrangle.setHeight(viewHeight);
        middleQuadrangle.setTimeStamps(bottomTimes);
        middleQuadrangle.setTimeSpans(bottomSpans);
        middleQuadrangle.setColor(0xff000000);

        // Placed at posX 0, the same third as leftQuadrangle, and shown in the rightTimes window
        // (P+1000 to P+1250).
        GLQuadrangle bottomQuadrangle = new GLQuadrangle();
        bottomQuadrangle.setAlpha(1F);
        bottomQuadrangle.setPosX(0F);
        bottomQuadrangle.setPosY(0F);
        if (visible) {
            bottomQuadrangle.setGravity(1F);
            bottomQuadrangle.setOffsetX(-viewWidth / 3f);
        }
        bottomQuadrangle.setWidth(viewWidth / 3f + 1f);
        bottomQuadrangle.setHeight(viewHeight);
        bottomQuadrangle.setTimeStamps(rightTimes);
        bottomQuadrangle.setTimeSpans(rightSpans);
        bottomQuadrangle.setColor(0xff000000);

        // Placed at two thirds of the width, the same third as rightQuadrangle, and given the
        // outroTimes and outroSpans arrays.
        GLQuadrangle topQuadrangle = new GLQuadrangle();
        topQuadrangle.setAlpha(1F);
        topQuadrangle.setPosX(viewWidth / 3f * 2f);
        topQuadrangle.setPosY(0F);
        if (visible) {
            topQuadrangle.setGravity(1F);
            topQuadrangle.setOffsetX(viewWidth / 3f);
        }
        topQuadrangle.setWidth(viewWidth / 3f + 2f);
        topQuadrangle.setHeight(viewHeight);
        topQuadrangle.setTimeStamps(outroTimes);
        topQuadrangle.setTimeSpans(outroSpans);
        topQuadrangle.setColor(0xff000000);

        // All five bars go into one AlphaAnimationFilter, which is added as a single intro layer.
        StickerFilter filter = new AlphaAnimationFilter();
        filter.addItem(leftQuadrangle);
        filter.addItem(middleQuadrangle);
        filter.addItem(rightQuadrangle);
        filter.addItem(bottomQuadrangle);
        filter.addItem(topQuadrangle);
        introLayers.add(filter);
    }

    /**
     * For each peak, a black full-view quad is visible for 1000. Its alpha goes from 0 to 1 over
     * the first 500 and back to 0 over the next 500, so it is fully black 500 after the peak.
     */
    private void addFadeTransitions(Object[] peakTimes) {
        long[] startTimes = new long[peakTimes.length];
        long[] endTimes = new long[peakTimes.length];
        AnimationSet2 animations = new AnimationSet2();

        for (int i = 0; i < peakTimes.length; i++) {
            startTimes[i] = (long) peakTimes[i];
            endTimes[i] = startTimes[i] + 1000;
            FloatAnimation inAnim = new FloatAnimation();
            inAnim.setStartValue(0);
            inAnim.setEndValue(1);
            inAnim.setStartTime(startTimes[i]);
            inAnim.setDuration(500);
            FloatAnimation outAnim = new FloatAnimation();
            outAnim.setStartValue(1);
            outAnim.setEndValue(0);
            outAnim.setStartTime(startTimes[i] + 500);
            outAnim.setDuration(500);
            animations.addAnimation(inAnim);
            animations.addAnimation(outAnim);
        }

        // updateBounds runs once, after every peak's pair of animations is in the set.
        animations.updateBounds();
        GLQuadrangle quadrangle = new GLQuadrangle();
        quadrangle.setAlpha(1F);
        quadrangle.setGravity(1F);
        quadrangle.setPosX(0F);
        quadrangle.setPosY(0F);
        quadrangle.setWidth(viewWidth);
        quadrangle.setHeight(viewHeight);
        quadrangle.setTimeStamps(startTimes);
        quadrangle.setTimeSpans(endTimes);
        quadrangle.setColor(0xff000000);
        quadrangle.setAnimation(animations);
        StickerFilter filter = new AlphaAnimationFilter();
        filter.addItem(quadrangle);
        introLayers.add(filter);
    }

    @Override
    public void attachIntro(FilterGroup filterGroup) {
        List<EditMediaItem> editInfos = VideoEditDataManager.getInstance().getEditItems();
        // Only the first size-1 durations are summed, so each time is a boundary between two
        // clips. An empty or one-item list gives no peaks and empty arrays.
        int count = editInfos.size() - 1;
        // The sets drop duplicate times, and toArray returns the peaks in no particular order.
        Set<Long> splitFrames = new HashSet<>();
        Set<Long> fadeFrames = new HashSet<>();
        long currentTime = 0;

        for (int i = 0; i < count; i++) {
            currentTime += editInfos.get(i).getTrimInfo().getScaledDuration();
            // Example with durations 3000, 2000, 4000 and 1000: count is 3. The boundaries 3000,
            // 5000 and 9000 give split peaks 2500 and 8500 and a fade peak 4500. Both kinds start
            // 500 before the cut, so the fade is fully black exactly at the cut and the middle bar
            // appears there.
            if (i % 2 == 0) {
                splitFrames.add(currentTime - 500);
            } else {
                fadeFrames.add(currentTime - 500);
            }
        }

        addSplitFrames(splitFrames.toArray());
        addFadeTransitions(fadeFrames.toArray());
        super.attachIntro(filterGroup);
    }

    @Override
    public void attachOutro(FilterGroup filterGroup) {
        // The title timeline starts at 0; addZoomLayer takes startTime as an offset for all of its
        // windows.
        addZoomLayer(0);
        super.attachOutro(filterGroup);
    }

    @Override
    public void setNameWithRenderer(String name, FilterGroup filterGroup) {
        super.setNameWithRenderer(name, filterGroup);
        flushOutro(filterGroup);
        attachOutro(filterGroup);
    }

    private void addZoomLayer(long startTime) {
        OverlayFilter filter = new AnimatedRectFilter();
        // The bitmap is 0.44444445 of each view dimension, so a 1080-wide view gives a 480-wide
        // bitmap.
        Bitmap textBitmap = TextBitmapRenderer.createBoldTitleBitmap(getName(),
                (int) (0.44444445F * viewWidth), (int) (0.44444445F * viewHeight));

        // With startTime 0, the windows are 0–750, 750–2333 and 2333–2667, and each starts where
        // the previous one ends.
        long[] startTimes = new long[3];
        long[] endTimes = new long[3];
        startTimes[0] = startTime;
        endTimes[0] = startTimes[0] + 750;
        startTimes[1] = endTimes[0];
        endTimes[1] = startTimes[1] + 1583;
        startTimes[2] = endTimes[1];
        endTimes[2] = startTimes[2] + 334;

        GLImageView glImageView = new GLImageView();
        glImageView.setWidth(viewWidth);
        glImageView.setHeight(viewHeight);
        glImageView.setTimeStamps(startTimes);
        glImageView.setTimeSpans(endTimes);
        glImageView.setBitmap(textBitmap);
        glImageView.setGravity(1F);

        // Zooms from 9 times down to 1 over the first window, decelerating into the end size.
        ScaleAnimation2 scaleIn = new ScaleAnimation2();
        scaleIn.setFromScaleX(9f);
        scaleIn.setFromScaleY(9f);
        scaleIn.setToScaleX(1f);
        scaleIn.setToScaleY(1f);
        scaleIn.setDuration(750);
        scaleIn.setStartTime(startTime);
        scaleIn.setInterpolator(new DecelerateInterpolator(1));

        // Starts at the end of the middle window (2333 for startTime 0) and zooms back out to 9
        // times over the last 334.
        ScaleAnimation2 scaleOut = new ScaleAnimation2();
        scaleOut.setFromScaleX(1f);
        scaleOut.setFromScaleY(1f);
        scaleOut.setToScaleX(9f);
        scaleOut.setToScaleY(9f);
        scaleOut.setDuration(334);
        scaleOut.setStartTime(endTimes[1]);
        scaleOut.setInterpolator(new DecelerateInterpolator(1));

        AnimationSet2 set = new AnimationSet2();
        set.addAnimation(scaleIn);
        set.addAnimation(scaleOut);
        set.setFillAfter(true);
        glImageView.setAnimation(set);
        filter.addItem(glImageView);
        outroLayers.add(filter);
    }
}
