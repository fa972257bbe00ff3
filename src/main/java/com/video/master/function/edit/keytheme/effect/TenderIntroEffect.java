/*
 * Builds the intro and outro overlay layers for a key theme with a fixed theme id. attachIntro
 * sums the clip durations from the shared edit data to find each boundary between clips. It sends
 * even-numbered boundaries to a pair of rising color slides and odd-numbered ones to a white
 * flash, and each helper appends one alpha filter to introLayers before the base call. attachOutro
 * builds a title card at time zero: three colored panels sweep off to the left while the name,
 * drawn as a bitmap, slides in from the right, and both filters go into outroLayers before the
 * base call.
 */
package com.video.master.function.edit.keytheme.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.function.edit.data.TrimInfo;
import com.video.master.function.edit.keytheme.frame.TextBitmapRenderer;
import com.video.master.gpuimage.animation.AnimationSet2;
import com.video.master.gpuimage.animation.FloatAnimation;
import com.video.master.gpuimage.animation.GLImageView;
import com.video.master.gpuimage.animation.GLQuadrangle;
import com.video.master.gpuimage.animation.TranslateAnimation2;
import com.video.master.gpuimage.filter.AlphaAnimationFilter;
import com.video.master.gpuimage.filter.AnimatedRectFilter;
import com.video.master.gpuimage.filter.FilterGroup;
import com.video.master.gpuimage.filter.OverlayFilter;
import com.video.master.gpuimage.filter.StickerFilter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TenderIntroEffect extends KeyThemeRenderer {

    public TenderIntroEffect(Context context) {
        super(context);
        themeId = 31852;
    }

    @Override
    public void attachIntro(FilterGroup filterGroup) {
        List<TrimInfo> clipTimes = VideoEditDataManager.getInstance().getClipTimes();
        // The last clip is left out because only the end of a clip that is followed by another
        // clip is a transition; with one clip or none, clipLength is 0 or -1, the loop never runs
        // and both helpers get empty arrays.
        int clipLength = clipTimes.size() - 1;
        // segment frames bob effects,extracting into two sets.
        Set<Long> slideTimes = new HashSet<>();
        Set<Long> flashTimes = new HashSet<>();
        // After step i, lastTs is the end of clip i. For durations 3000, 2000 and 4000 the loop
        // sees ends 3000 and 5000, which gives a slide at 2100 and a flash at 4500. The sets drop
        // equal times, and their arrays come out in no set order.
        long lastTs = 0;
        for (int i = 0; i < clipLength; i++) {
            lastTs += clipTimes.get(i).getScaledDuration();
            if ((i % 2) == 0) {
                slideTimes.add(lastTs - 900);
            } else {
                flashTimes.add(lastTs - 500);
            }
        }

        // Both helpers append to introLayers ahead of the base call, with the slide filter first.
        addPairedSlides(slideTimes.toArray());
        addFadeSwitches(flashTimes.toArray());
        super.attachIntro(filterGroup);
    }

    @Override
    public void attachEffects(FilterGroup filterGroup, int index) {
        clearState();
        super.attachEffects(filterGroup, index);
    }

    @Override
    public void attachOutro(FilterGroup filterGroup) {
        addTitleCard(0);
        super.attachOutro(filterGroup);
    }

    /**
     * Turns each start time into two sweeps, one per layer, each moving a full-view quad from
     * viewHeight to -viewHeight so it enters at one edge and leaves by the other. Each layer keeps
     * one start and one end per sweep at matching positions of its arrays. For a start of 2100 the
     * first layer runs from 2100 to 3450 and the second from 2250 to 3600.
     */
    private void addPairedSlides(Object[] startTimes) {
        long[] startTs1 = new long[startTimes.length];
        long[] endTs1 = new long[startTimes.length];
        long[] startTs2 = new long[startTimes.length];
        long[] endTs2 = new long[startTimes.length];
        // two full-screen color layers slide upwards, the second one starting slightly later
        GLQuadrangle slideLayer1 = new GLQuadrangle();
        GLQuadrangle slideLayer2 = new GLQuadrangle();

        AnimationSet2 anim1 = new AnimationSet2();
        AnimationSet2 anim2 = new AnimationSet2();
        long duration1 = 1350;
        long duration2 = 1350;
        long initialDt = 150;
        for (int i = 0; i < startTimes.length; i++) {
            // Each element is a Long boxed by the set, so the cast unboxes it.
            startTs1[i] = (Long) startTimes[i];
            endTs1[i] = (Long) startTimes[i] + duration1;
            TranslateAnimation2 anim = new TranslateAnimation2();
            anim.setFromX(0);
            anim.setFromY(viewHeight);
            anim.setToX(0);
            anim.setToY(-viewHeight);

            anim.setStartTime(startTs1[i]);
            anim.setDuration(duration1);
            anim.setInterpolator(new AccelerateInterpolator(1.0f));
            anim1.addAnimation(anim);

            // The second layer trails the first by initialDt (150 ms) but keeps the same length,
            // so its window also closes 150 ms later.
            startTs2[i] = (Long) startTimes[i] + initialDt;
            endTs2[i] = (Long) startTimes[i] + initialDt + duration2;
            TranslateAnimation2 anim22 = new TranslateAnimation2();
            anim22.setFromX(0);
            anim22.setFromY(viewHeight);
            anim22.setToX(0);
            anim22.setToY(-viewHeight);
            anim22.setStartTime(startTs2[i]);
            anim22.setDuration(duration2);
            anim22.setInterpolator(new AccelerateInterpolator(1.0f));
            anim2.addAnimation(anim22);
        }
        slideLayer1.setAlpha(1.0f);
        slideLayer1.setPosX(0);
        slideLayer1.setPosY(0);
        slideLayer1.setWidth(viewWidth);
        slideLayer1.setHeight(viewHeight);
        slideLayer1.setTimeStamps(startTs1);
        slideLayer1.setTimeSpans(endTs1);
        slideLayer1.setColor(0xFF06D2DF);
        slideLayer1.setGravity(1.0f);
        slideLayer1.setAnimation(anim1);

        slideLayer2.setAlpha(1.0f);
        slideLayer2.setPosX(0);
        slideLayer2.setPosY(0);
        slideLayer2.setWidth(viewWidth);
        slideLayer2.setHeight(viewHeight);
        slideLayer2.setTimeStamps(startTs2);
        slideLayer2.setTimeSpans(endTs2);
        slideLayer2.setColor(0xFF009CF3);
        slideLayer2.setGravity(1.0f);
        slideLayer2.setAnimation(anim2);

        StickerFilter filter = new AlphaAnimationFilter();
        // slideLayer2 is added before slideLayer1.
        filter.addItem(slideLayer2);
        filter.addItem(slideLayer1);
        introLayers.add(filter);
    }

    /**
     * Builds one full-view white quad that blinks once per start time: its opacity rises from 0 to
     * 1 over 500 ms and falls back over the next 500 ms, inside a one-second window. For a start
     * of 4500 the rise spans 4500 to 5000 and the fall 5000 to 5500.
     */
    private void addFadeSwitches(Object[] startTimes) {
        GLQuadrangle quad1 = new GLQuadrangle();
        AnimationSet2 animSet = new AnimationSet2();
        long[] startTs = new long[startTimes.length];
        long[] endTs = new long[startTimes.length];
        for (int i = 0; i < startTimes.length; i++) {
            startTs[i] = (Long) startTimes[i];
            endTs[i] = (Long) startTimes[i] + 1000;

            FloatAnimation anim1 = new FloatAnimation();
            anim1.setStartValue(0);
            anim1.setEndValue(1);
            anim1.setStartTime(startTs[i]);
            anim1.setDuration(500);

            FloatAnimation anim2 = new FloatAnimation();
            anim2.setStartValue(1);
            anim2.setEndValue(0);
            // The fall begins exactly where the rise ends, so the peak comes halfway through the
            // window.
            anim2.setStartTime(startTs[i] + 500);
            anim2.setDuration(500);

            animSet.addAnimation(anim1);
            animSet.addAnimation(anim2);
        }
        quad1.setAlpha(1.0f);
        quad1.setPosX(0);
        quad1.setPosY(0);
        quad1.setWidth(viewWidth);
        quad1.setHeight(viewHeight);
        quad1.setTimeStamps(startTs);
        quad1.setTimeSpans(endTs);
        quad1.setColor(0xFFFFFFFF);
        quad1.setGravity(1.0f);
        // updateBounds is called only after every pair has been added, before the set is handed to
        // the quad.
        animSet.updateBounds();
        quad1.setAnimation(animSet);
        StickerFilter filter = new AlphaAnimationFilter();
        filter.addItem(quad1);
        introLayers.add(filter);
    }

    /**
     * Times below are offsets from start. Two full-view panels slide off to the left and vanish at
     * 960. The text enters from the right at 640, fades in until 1600 and stays until 2320. A
     * half-transparent darker panel stays until 2420 and leaves to the left over its last 400 ms.
     */
    private void addTitleCard(long start) {
        long duration1 = 960;

        // The text bitmap is 0.44444445 of the view in each axis, while the image view that holds
        // it spans the whole view.
        Bitmap bitmap = TextBitmapRenderer.createMontserratBitmap(getName(), (int) (viewWidth * 0.44444445f), (int) (viewHeight * 0.44444445f));

        OverlayFilter filter2 = new AnimatedRectFilter();

        long showDelay = 320;

        GLImageView glImageView = new GLImageView();
        glImageView.setWidth(viewWidth);
        glImageView.setHeight(viewHeight);
        glImageView.setStartTime(start + 640);
        // The text's end is 640 + 320 + 700 + 660 = 2320 ms after start.
        glImageView.setEndTime(start + 640 + showDelay + 700 + 660);
        glImageView.setBitmap(bitmap);
        glImageView.setGravity(1.0f);

        AnimationSet2 animationSet = new AnimationSet2();
        TranslateAnimation2 anim4 = new TranslateAnimation2();
        anim4.setFromX(viewWidth);
        anim4.setFromY(0);
        anim4.setToX(0);
        anim4.setToY(0);
        anim4.setStartTime(start + 640);
        // The slide-in lasts showDelay (320 ms) on a 1.5 accelerate curve, while the fade in anim5
        // lasts duration1 (960 ms), so the text is in place at 960 and fully opaque at 1600.
        anim4.setDuration(showDelay);
        anim4.setInterpolator(new AccelerateInterpolator(1.5f));
        animationSet.addAnimation(anim4);

        FloatAnimation anim5 = new FloatAnimation();
        anim5.setStartValue(0f);
        anim5.setEndValue(1f);
        anim5.setStartTime(start + 640);
        anim5.setDuration(duration1);
        animationSet.addAnimation(anim5);

        glImageView.setAnimation(animationSet);
        filter2.addItem(glImageView);

        GLQuadrangle quad1 = new GLQuadrangle();
        quad1.setAlpha(1.0f);
        quad1.setPosX(0);
        quad1.setPosY(0);
        quad1.setWidth(viewWidth);
        quad1.setHeight(viewHeight);
        quad1.setStartTime(start);
        // The panel's window ends at 640 + 320 = 960, the same moment its 960 ms linear slide
        // reaches -viewWidth, so it disappears just as it leaves the view.
        quad1.setEndTime(start + 640 + showDelay);
        quad1.setColor(0xFF06D2DF);
        quad1.setGravity(1.0f);
        TranslateAnimation2 anim1 = new TranslateAnimation2();
        anim1.setFromX(0);
        anim1.setFromY(0);
        anim1.setToX(-viewWidth);
        anim1.setToY(0);
        anim1.setStartTime(start);
        anim1.setDuration(duration1);
        anim1.setInterpolator(new LinearInterpolator());
        quad1.setAnimation(anim1);

        GLQuadrangle quad2 = new GLQuadrangle();
        quad2.setAlpha(1.0f);
        quad2.setPosX(0);
        quad2.setPosY(0);
        quad2.setWidth(viewWidth);
        quad2.setHeight(viewHeight);
        quad2.setStartTime(start);
        quad2.setEndTime(start + 640 + showDelay);
        quad2.setColor(0xFF009CF3);
        quad2.setGravity(1.0f);
        AnimationSet2 animSet = new AnimationSet2();
        TranslateAnimation2 anim2 = new TranslateAnimation2();
        anim2.setFromX(0);
        anim2.setFromY(0);
        anim2.setToX(-viewWidth);
        anim2.setToY(0);
        anim2.setStartTime(start);
        anim2.setDuration(duration1);
        // This panel has the same path and window as quad1 but accelerates, so it trails quad1
        // until both reach -viewWidth at 960.
        anim2.setInterpolator(new AccelerateInterpolator(1.5f));
        animSet.addAnimation(anim2);
        quad2.setAnimation(animSet);

        GLQuadrangle quad3 = new GLQuadrangle();
        quad3.setAlpha(0.5f);
        quad3.setPosX(0);
        quad3.setPosY(0);
        quad3.setWidth(viewWidth);
        quad3.setHeight(viewHeight);
        quad3.setStartTime(start);
        // This panel holds still until 640 + 320 + 360 + 700 = 2020, then slides left for 400 ms
        // and ends at 2420, 100 ms after the text is gone.
        quad3.setEndTime(start + 640 + showDelay + 360 + 700 + 400);
        quad3.setColor(0x9900638D);
        quad3.setGravity(1.0f);
        AnimationSet2 animSet2 = new AnimationSet2();
        TranslateAnimation2 anim3 = new TranslateAnimation2();
        anim3.setFromX(0);
        anim3.setFromY(0);
        anim3.setToX(-viewWidth);
        anim3.setToY(0);
        anim3.setStartTime(start + 640 + showDelay + 360 + 700);
        anim3.setDuration(400);
        anim3.setInterpolator(new AccelerateInterpolator(1.5f));
        animSet2.addAnimation(anim3);
        quad3.setAnimation(animSet2);
        // The three panels share one alpha filter, added in the order quad3, quad2, quad1; the
        // text filter goes into outroLayers after it.
        StickerFilter filter = new AlphaAnimationFilter();
        filter.addItem(quad3);
        filter.addItem(quad2);
        filter.addItem(quad1);
        outroLayers.add(filter);

        outroLayers.add(filter2);
    }

    private void clearState() {
    }
}
