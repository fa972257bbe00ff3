/*
 * Builds a one-key theme whose intro fades a black full-view quad in and out around every clip
 * boundary. Its outro shows the title zooming and fading, a bitmap filter decoded from a drawable
 * resource over the first part of the title, and two dark overlays. attachIntro, attachOutro and
 * setNameWithRenderer each add layers to the superclass's introLayers or outroLayers before
 * calling through. The filter bitmap is decoded lazily and added to the superclass bitmaps list.
 */
package com.video.master.function.edit.keytheme.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;
import android.view.animation.AccelerateInterpolator;

import app.filter.manager.FilterBean;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.function.WowFunction;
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
import com.video.master.gpuimage.filter.BitmapGpuFilter;
import com.video.master.gpuimage.filter.FilterGroup;
import com.video.master.gpuimage.filter.OverlayFilter;
import com.video.master.gpuimage.filter.StickerFilter;
import com.zalmevik.video.master.R;

import java.util.ArrayList;
import java.util.List;

public class ProBwFilterEffect extends KeyThemeRenderer {
    /**
     * Describes the bitmap filter: addOverlayLayers takes its opacity from getIntensity and
     * decodes its drawable from getResourcesId.
     */
    private static final FilterBean filterProBw = new FilterBean(14L, 3, "filter_pro_bw",
            R.drawable.ain, WowFunction.FilterProBw);
    /**
     * Decoded on first use and decoded again if it has been recycled.
     */
    private Bitmap filterBitmap;

    public ProBwFilterEffect(Context context) {
        super(context);
        themeId = 31853;
    }

    private void addClipOverlays() {
        StickerFilter filter = new AlphaAnimationFilter();
        List<EditMediaItem> editInfos = VideoEditDataManager.getInstance().getEditItems();
        // Only the first size-1 durations are used, so each time is the end of a clip that has
        // another clip after it. The item list must hold at least one entry, because count sizes
        // the arrays.
        int count = editInfos.size() - 1;
        long[] startTimes = new long[count];
        long[] endTimes = new long[count];

        GLQuadrangle quadrangle = new GLQuadrangle();
        quadrangle.setAlpha(1F);
        quadrangle.setGravity(1F);
        quadrangle.setPosX(0F);
        quadrangle.setPosY(0F);
        quadrangle.setWidth(viewWidth);
        quadrangle.setHeight(viewHeight);
        quadrangle.setColor(0xff000000);

        AnimationSet2 animations = new AnimationSet2();
        long currentTime = 0;
        // Example with durations 3000, 2000 and 4000: count is 2 and the boundaries are 3000 and
        // 5000, giving windows 2500–3500 and 4500–5500. Each window fades in over its first 500
        // and out over its last 500, so the quad is fully black on the cut.
        for (int i = 0; i < count; i++) {
            currentTime += editInfos.get(i).getTrimInfo().getScaledDuration();
            startTimes[i] = currentTime - 500;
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
            // The same set is reassigned on every pass; after the loop it holds two animations for
            // each boundary.
            animations.updateBounds();
            quadrangle.setAnimation(animations);
        }

        quadrangle.setTimeStamps(startTimes);
        quadrangle.setTimeSpans(endTimes);
        filter.addItem(quadrangle);
        introLayers.add(filter);
    }

    private void addOverlayLayers(long startTime) {
        StickerFilter filter = new AlphaAnimationFilter();
        Bitmap textBitmap = TextBitmapRenderer.createGligothBitmap(getName(),
                (int) (0.44444445F * viewWidth), (int) (0.44444445F * viewHeight));
        OverlayFilter rectFilter = new AnimatedRectFilter();

        long[] timeStamps = new long[2];
        long[] timeSpans = new long[2];
        // With startTime 0, the title has two windows, 0–1400 and 1400–1800, and the second starts
        // exactly where the first ends.
        timeStamps[0] = startTime;
        timeSpans[0] = timeStamps[0] + 1400;
        timeStamps[1] = timeSpans[0];
        timeSpans[1] = timeStamps[1] + 400;

        GLImageView glImageView = new GLImageView();
        glImageView.setWidth(viewWidth);
        glImageView.setHeight(viewHeight);
        glImageView.setTimeStamps(timeStamps);
        glImageView.setTimeSpans(timeSpans);
        glImageView.setBitmap(textBitmap);
        glImageView.setGravity(1F);
        glImageView.setAlpha(1f);

        AnimationSet2 set = new AnimationSet2();
        // Over 0–1400 the title grows from 0.78 to 1, and over 1400–1800 it blows up to 15 times.
        // The fade from 1 to 0 spans both windows (0–1800) and accelerates, so most of the drop
        // comes late.
        ScaleAnimation2 scaleIn = new ScaleAnimation2();
        scaleIn.setFromScaleX(0.78f);
        scaleIn.setFromScaleY(0.78f);
        scaleIn.setToScaleX(1f);
        scaleIn.setToScaleY(1f);
        scaleIn.setDuration(1400);
        scaleIn.setStartTime(startTime);
        scaleIn.setInterpolator(new AccelerateInterpolator(4));
        scaleIn.setFillAfter(true);

        ScaleAnimation2 scaleOut = new ScaleAnimation2();
        scaleOut.setFromScaleX(1f);
        scaleOut.setFromScaleY(1f);
        scaleOut.setToScaleX(15f);
        scaleOut.setToScaleY(15f);
        scaleOut.setDuration(400);
        scaleOut.setStartTime(timeStamps[1]);
        scaleOut.setInterpolator(new AccelerateInterpolator(4));
        scaleOut.setFillAfter(true);

        FloatAnimation fadeOut = new FloatAnimation();
        fadeOut.setStartValue(1f);
        fadeOut.setEndValue(0f);
        fadeOut.setStartTime(startTime);
        fadeOut.setDuration(1800);
        fadeOut.setInterpolator(new AccelerateInterpolator(4));

        set.addAnimation(scaleIn);
        set.addAnimation(scaleOut);
        set.addAnimation(fadeOut);
        glImageView.setAnimation(set);
        rectFilter.addItem(glImageView);
        outroLayers.add(rectFilter);

        // The bitmap filter runs from startTime to 200 before the second window, which is 0–1200
        // for startTime 0.
        if (filterProBw != null) {
            BitmapGpuFilter bitmapFilter = new BitmapGpuFilter();
            List<Pair<Long, Long>> timeRanges = new ArrayList<>();
            timeRanges.add(new Pair<>(startTime, timeStamps[1] - 200));
            bitmapFilter.setTimeRanges(timeRanges);
            bitmapFilter.setOpacity(filterProBw.getIntensity());
            // A fresh decode is also added to bitmaps, so it is tracked together with the
            // renderer's other bitmaps.
            if (filterBitmap == null || filterBitmap.isRecycled()) {
                filterBitmap = BitmapFactory.decodeResource(context.getResources(), filterProBw.getResourcesId());
                bitmaps.add(filterBitmap);
            }
            bitmapFilter.setBitmap(filterBitmap);
            outroLayers.add(bitmapFilter);
        }

        // A translucent black quad covers the whole view during the first window (0–1400). The
        // second quad covers 1400–1800, and its alpha animates from 0.6 down to 0.
        GLQuadrangle fullQuadrangle = new GLQuadrangle();
        fullQuadrangle.setPosX(0F);
        fullQuadrangle.setPosY(0F);
        fullQuadrangle.setWidth(viewWidth);
        fullQuadrangle.setHeight(viewHeight);
        fullQuadrangle.setStartTime(timeStamps[0]);
        fullQuadrangle.setEndTime(timeStamps[1]);
        fullQuadrangle.setAlpha(0.6f);
        fullQuadrangle.setGravity(1F);
        fullQuadrangle.setColor(0x99000000);

        GLQuadrangle fadeQuadrangle = new GLQuadrangle();
        fadeQuadrangle.setAlpha(0.6f);
        fadeQuadrangle.setPosX(0F);
        fadeQuadrangle.setPosY(0F);
        fadeQuadrangle.setGravity(1F);
        fadeQuadrangle.setWidth(viewWidth);
        fadeQuadrangle.setHeight(viewHeight);
        fadeQuadrangle.setStartTime(timeStamps[1]);
        fadeQuadrangle.setEndTime(timeSpans[1]);
        fadeQuadrangle.setColor(0xff000000);

        FloatAnimation fadeOutBlur = new FloatAnimation();
        fadeOutBlur.setStartValue(0.6f);
        fadeOutBlur.setEndValue(0f);
        fadeOutBlur.setStartTime(timeStamps[1]);
        fadeOutBlur.setDuration(400);
        AnimationSet2 fadeSet = new AnimationSet2();
        fadeSet.addAnimation(fadeOutBlur);
        fadeSet.setFillAfter(true);
        fadeQuadrangle.setAnimation(fadeSet);

        // Both quads share one AlphaAnimationFilter, which is appended after the title layer and
        // the bitmap layer.
        filter.addItem(fullQuadrangle);
        filter.addItem(fadeQuadrangle);
        outroLayers.add(filter);
    }

    @Override
    public void attachIntro(FilterGroup filterGroup) {
        // The intro layer is appended before the superclass call.
        addClipOverlays();
        super.attachIntro(filterGroup);
    }

    @Override
    public void attachEffects(FilterGroup filterGroup, int screenType) {
        resetFrame();
        super.attachEffects(filterGroup, screenType);
    }

    @Override
    public void attachOutro(FilterGroup filterGroup) {
        addOverlayLayers(0);
        super.attachOutro(filterGroup);
    }

    @Override
    public void setNameWithRenderer(String name, FilterGroup filterGroup) {
        super.setNameWithRenderer(name, filterGroup);
        // Flushes the old outro and rebuilds it, so the title bitmap is rendered again from
        // getName().
        flushOutro(filterGroup);
        attachOutro(filterGroup);
    }

    private void resetFrame() {
    }
}
