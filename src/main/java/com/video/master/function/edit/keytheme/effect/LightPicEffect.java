/*
 * Builds a one-key theme that marks clip boundaries with colored flashes or a black fade, then
 * closes with a picture sequence and an animated title. The constructor calls
 * SharedPictures.acquire and then loads the numbered PNG frames into static lists that every
 * instance shares. attachIntro walks the edit items and sends the cut times alternately to
 * addPulseGroup and addBlinkFlash. attachOutro builds the picture and title layers starting at
 * time zero. setNameWithRenderer rebuilds that outro when the name changes, and release clears the
 * static lists once releaseLast reports the last instance.
 */
package com.video.master.function.edit.keytheme.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.animation.DecelerateInterpolator;

import com.video.master.application.WowApplication;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.function.edit.animbackground.AnimBackgroundItem;
import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.edit.data.TrimInfo;
import com.video.master.function.edit.keytheme.frame.BitmapLoader;
import com.video.master.function.edit.keytheme.frame.ClipTimelineUtils;
import com.video.master.function.edit.keytheme.frame.TextBitmapRenderer;
import com.video.master.function.edit.keytheme.onekey.OneKeyThemeDataManager;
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

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LightPicEffect extends KeyThemeRenderer {
    /**
     * Static, so the decoded sequence is shared by every instance and only loaded while the list
     * is null or empty; the release of the last live instance clears it.
     */
    private static List<AnimBackgroundItem> lightItems;
    private static List<AnimBackgroundItem> highlightItems;
    private static final SharedPictures shared = new SharedPictures();
    /**
     * Guards release so that each instance gives back its SharedPictures slot once, even if
     * release is called more than once.
     */
    private boolean released;

    public LightPicEffect(Context context) {
        super(context);
        // This is set before loadLightPics runs, because the load looks up the picture directory
        // by this id.
        themeId = 31857;
        shared.acquire();
        loadLightPics();
    }

    private void loadLightPics() {
        // The list is rebuilt only while it is null or empty, so a later instance reuses the
        // frames that were already decoded. The list is replaced before the directory check, so a
        // missing directory leaves it empty rather than null, and the next constructor tries the
        // load again.
        if (lightItems == null || lightItems.isEmpty()) {
            lightItems = new ArrayList<>();
            String themeDir = OneKeyThemeDataManager.getInstance().getZipDirectoryByKey(themeId);
            // Returning here also skips filterHighlights, which is why highlightItems can still be
            // null when release runs.
            if (TextUtils.isEmpty(themeDir)) return;
            
            File dir = new File(themeDir);
            if (dir.exists() && dir.isDirectory()) {
                // Probes Light_pic_0.png through Light_pic_49.png. Files that are missing or fail
                // to decode are skipped, so the list closes up and position i does not always hold
                // file i.
                for (int i = 0; i < 50; i++) {
                    String path = themeDir + File.separator + "Light_pic_" + i + ".png";
                    Bitmap bm = BitmapLoader.decodeBitmap(path);
                    if (bm != null) {
                        // Bitmaps go into the shared list so they are released with the last
                        // live renderer; the strong reference held there keeps the weak reference
                        // below from being cleared.
                        shared.bitmaps.add(bm);
                        WeakReference<Bitmap> ref = new WeakReference<>(bm);
                        Bitmap bgBitmap = ref.get();
                        if (bgBitmap != null) {
                            BitmapDrawable drawable = new BitmapDrawable(WowApplication.getApp().getResources(), bgBitmap);
                            AnimBackgroundItem item = new AnimBackgroundItem();
                            item.setDrawable(drawable);
                            // Every frame gets the same duration of 50.
                            item.setDuration(50);
                            item.setPath(path);
                            lightItems.add(item);
                        }
                    }
                }
            }
        }
        // This call is reached on every load that finds a directory, but filterHighlights only
        // rebuilds while its own list is null or empty.
        filterHighlights();
    }

    /**
     * Adds one full-view quad of the given color at alpha 0.6 to the layer. As addPulseGroup fills
     * them, timeSpans holds end times (start + 90), not lengths.
     */
    private void addFadeLayer(long[] timeStamps, long[] timeSpans, int color, StickerFilter layer) {
        GLQuadrangle quadrangle = new GLQuadrangle();
        quadrangle.setGravity(1F);
        quadrangle.setPosX(0F);
        quadrangle.setPosY(0F);
        quadrangle.setWidth(viewWidth);
        quadrangle.setHeight(viewHeight);
        quadrangle.setTimeStamps(timeStamps);
        quadrangle.setTimeSpans(timeSpans);
        quadrangle.setAlpha(0.6f);
        quadrangle.setColor(color);
        layer.addItem(quadrangle);
    }

    // Three flashes per peak, 300 ms apart, each split into three 90 ms color steps.
    private void addPulseGroup(Object[] peakTimes) {
        // Each array holds 3n entries in three blocks of n: the first block is flash 1 of every
        // peak, the second is flash 2 and the third is flash 3. Index k*n + i is therefore flash
        // k+1 of peak i.
        long[] fadeInTimes = new long[peakTimes.length * 3];
        long[] fadeInSpans = new long[peakTimes.length * 3];
        long[] holdTimes = new long[peakTimes.length * 3];
        long[] holdSpans = new long[peakTimes.length * 3];
        long[] fadeOutTimes = new long[peakTimes.length * 3];
        long[] fadeOutSpans = new long[peakTimes.length * 3];

        for (int i = 0; i < peakTimes.length; i++) {
            // Example: a peak at 2550 gives fade-in windows 2550–2640, 2850–2940 and 3150–3240.
            // The hold windows are 2640–2730, 2940–3030 and 3240–3330, and the fade-out windows
            // are 2730–2820, 3030–3120 and 3330–3420.
            long time = (long) peakTimes[i];
            fadeInTimes[i] = time;
            fadeInTimes[peakTimes.length + i] = time + 300;
            fadeInTimes[peakTimes.length * 2 + i] = time + 600;
            fadeInSpans[i] = fadeInTimes[i] + 90;
            fadeInSpans[peakTimes.length + i] = fadeInTimes[peakTimes.length + i] + 90;
            fadeInSpans[peakTimes.length * 2 + i] = fadeInTimes[peakTimes.length * 2 + i] + 90;

            // Each color step starts exactly where the previous one ends, so the three colors play
            // back to back with no gap or overlap.
            holdTimes[i] = fadeInSpans[i];
            holdTimes[peakTimes.length + i] = fadeInSpans[peakTimes.length + i];
            holdTimes[peakTimes.length * 2 + i] = fadeInSpans[peakTimes.length * 2 + i];
            holdSpans[i] = fadeInSpans[i] + 90;
            holdSpans[peakTimes.length + i] = fadeInSpans[peakTimes.length + i] + 90;
            holdSpans[peakTimes.length * 2 + i] = fadeInSpans[peakTimes.length * 2 + i] + 90;

            fadeOutTimes[i] = holdSpans[i];
            fadeOutTimes[peakTimes.length + i] = holdSpans[peakTimes.length + i];
            fadeOutTimes[peakTimes.length * 2 + i] = holdSpans[peakTimes.length * 2 + i];
            fadeOutSpans[i] = fadeOutTimes[i] + 90;
            fadeOutSpans[peakTimes.length + i] = fadeOutTimes[peakTimes.length + i] + 90;
            fadeOutSpans[peakTimes.length * 2 + i] = fadeOutTimes[peakTimes.length * 2 + i] + 90;
        }

        // All three colored layers share one AlphaAnimationFilter, which is added to introLayers
        // as a single layer.
        StickerFilter filter = new AlphaAnimationFilter();
        addFadeLayer(fadeInTimes, fadeInSpans, 0x99FFE84E, filter);
        addFadeLayer(holdTimes, holdSpans, 0x994EFFC7, filter);
        addFadeLayer(fadeOutTimes, fadeOutSpans, 0x994EE8FF, filter);
        introLayers.add(filter);
    }

    /**
     * Adds one black full-view quad that is visible for 1000 after each peak. Its alpha rises from
     * 0 to 1 over the first 500 and falls back to 0 over the next 500. The animations for every
     * peak sit in one AnimationSet2 on that same quad.
     */
    private void addBlinkFlash(Object[] peakTimes) {
        GLQuadrangle quadrangle = new GLQuadrangle();
        AnimationSet2 animations = new AnimationSet2();
        long[] blinkTimes = new long[peakTimes.length];
        long[] blinkSpans = new long[peakTimes.length];

        for (int i = 0; i < peakTimes.length; i++) {
            blinkTimes[i] = (long) peakTimes[i];
            blinkSpans[i] = (long) peakTimes[i] + 1000;
            FloatAnimation inAnim = new FloatAnimation();
            inAnim.setStartValue(0);
            inAnim.setEndValue(1);
            inAnim.setStartTime((long) peakTimes[i]);
            inAnim.setDuration(500);
            FloatAnimation outAnim = new FloatAnimation();
            outAnim.setStartValue(1);
            outAnim.setEndValue(0);
            outAnim.setStartTime((long) peakTimes[i] + 500);
            outAnim.setDuration(500);
            animations.addAnimation(inAnim);
            animations.addAnimation(outAnim);
        }

        quadrangle.setGravity(1F);
        quadrangle.setAlpha(1F);
        quadrangle.setPosX(0F);
        quadrangle.setPosY(0F);
        quadrangle.setWidth(viewWidth);
        quadrangle.setHeight(viewHeight);
        quadrangle.setTimeStamps(blinkTimes);
        quadrangle.setTimeSpans(blinkSpans);
        quadrangle.setColor(0xff000000);
        animations.updateBounds();
        quadrangle.setAnimation(animations);
        StickerFilter filter = new AlphaAnimationFilter();
        filter.addItem(quadrangle);
        introLayers.add(filter);
    }

    // Keeps items 27..47 of the light sequence.
    private void filterHighlights() {
        // Positions come from indexOf on the light list, so they are list positions after any
        // skipped files, not file numbers. At most 21 items are kept, and if fewer than 28 frames
        // were decoded the list stays empty, so the next load tries the filter again.
        if (highlightItems == null || highlightItems.isEmpty()) {
            highlightItems = new ArrayList<>();
            for (AnimBackgroundItem item : lightItems) {
                int index = lightItems.indexOf(item);
                if (index >= 27 && index <= 47) {
                    highlightItems.add(item);
                }
            }
        }
    }

    @Override
    public void attachIntro(FilterGroup filterGroup) {
        List<EditMediaItem> editInfos = VideoEditDataManager.getInstance().getEditItems();
        // Only the first size-1 durations are summed, so currentTime lands on each boundary
        // between two consecutive clips and the end of the last clip is never used. An empty or
        // one-item list gives no peaks.
        int count = editInfos.size() - 1;
        // The sets drop duplicate times, and toArray hands the peaks over in no particular order.
        Set<Long> blinkTimes = new HashSet<>();
        Set<Long> flashTimes = new HashSet<>();
        long currentTime = 0;

        for (int i = 0; i < count; i++) {
            currentTime += editInfos.get(i).getTrimInfo().getScaledDuration();
            // Boundaries alternate between the two layers. Example with durations 3000, 2000 and
            // 4000: count is 2. The boundary at 3000 gives pulse peak 2550 (3000 - 450), and the
            // boundary at 5000 gives fade peak 4500.
            if (i % 2 == 0) {
                blinkTimes.add(currentTime - 150 * 3);
            } else {
                flashTimes.add(currentTime - 500);
            }
        }

        addPulseGroup(blinkTimes.toArray());
        addBlinkFlash(flashTimes.toArray());
        // The intro layers are appended before the superclass call.
        super.attachIntro(filterGroup);
    }

    @Override
    public void attachEffects(FilterGroup filterGroup, int screenType) {
        onPlayStart();
        super.attachEffects(filterGroup, screenType);
    }

    @Override
    public void attachOutro(FilterGroup filterGroup) {
        // The outro timeline starts at 0. The title scales from 1 to 1.2 over 0–2000, a still copy
        // at 1.2 size shows from 2000 to 2300, and another copy fades from 1 to 0 over 2300–2600.
        addLightLayer(0);
        super.attachOutro(filterGroup);
    }

    @Override
    public void release() {
        // super.release runs on every call; only the shared bookkeeping below is guarded by
        // released.
        super.release();
        if (released) return;
        released = true;
        // Only the call for which releaseLast returns true clears the static lists.
        if (!shared.releaseLast()) return;
        // Clears the shared static lists once no instance is live. The next
        // constructor call reloads them because the list is empty.
        lightItems.clear();
        // highlightItems can be null here when loading stopped early because the directory was
        // missing. lightItems is always non-null after construction.
        if (highlightItems != null) {
            highlightItems.clear();
        }
    }

    @Override
    public void setNameWithRenderer(String name, FilterGroup filterGroup) {
        super.setNameWithRenderer(name, filterGroup);
        // The old outro layers are flushed before attachOutro rebuilds them, and the rebuild
        // renders the title bitmap again from getName().
        flushOutro(filterGroup);
        attachOutro(filterGroup);
    }

    private void onPlayStart() {
    }

    private void addLightLayer(long startTime) {
        // The picture sequence is skipped when no frames loaded. Otherwise the list is passed to
        // ClipTimelineUtils.shiftClipTimes with startTime, and each frame becomes one clip
        // transform filter inside a single OverlayFilter.
        if (!lightItems.isEmpty()) {
            ClipTimelineUtils.shiftClipTimes(lightItems, startTime);
            OverlayFilter filter = new OverlayFilter();
            for (AnimBackgroundItem item : lightItems) {
                filter.addItemData(ClipTimelineUtils.createClipTransformFilter(item, viewWidth, viewHeight, false));
            }
            outroLayers.add(filter);
        }

        // The title bitmap is 0.44444445 of each view dimension; for example, a 1080 × 1920 view
        // gives a 480 × 853 bitmap.
        Bitmap textBitmap = TextBitmapRenderer.createBlackBloxxBitmap(getName(), (int) (0.44444445F * viewWidth), (int) (0.44444445F * viewHeight));
        OverlayFilter filter = new AnimatedRectFilter();

        // With startTime 0, the text window is 0–2000 and the fade window is 2300–2600.
        long[] fadeInTimes = {startTime + 2000 + 300};
        long[] fadeInSpans = {fadeInTimes[0] + 300};
        long[] textTimes = {startTime};
        long[] textSpans = {textTimes[0] + 2000};

        GLImageView glImageView = new GLImageView();
        glImageView.setWidth(viewWidth);
        glImageView.setHeight(viewHeight);
        glImageView.setTimeStamps(textTimes);
        glImageView.setTimeSpans(textSpans);
        glImageView.setBitmap(textBitmap);
        glImageView.setGravity(1F);

        ScaleAnimation2 scaleIn = new ScaleAnimation2();
        scaleIn.setFromScaleX(1f);
        scaleIn.setFromScaleY(1f);
        scaleIn.setToScaleX(1.2f);
        scaleIn.setToScaleY(1.2f);
        scaleIn.setDuration(2000);
        scaleIn.setStartTime(startTime);
        scaleIn.setInterpolator(new DecelerateInterpolator(4));
        glImageView.setAnimation(scaleIn);
        filter.addItem(glImageView);

        GLImageView fadeImageView = new GLImageView();
        fadeImageView.setWidth(viewWidth);
        fadeImageView.setHeight(viewHeight);
        fadeImageView.setTimeStamps(fadeInTimes);
        fadeImageView.setTimeSpans(fadeInSpans);
        fadeImageView.setBitmap(textBitmap);
        fadeImageView.setGravity(1F);

        FloatAnimation fadeOut = new FloatAnimation();
        fadeOut.setStartValue(1f);
        fadeOut.setEndValue(0f);
        fadeOut.setDuration(300);
        fadeOut.setStartTime(fadeInTimes[0]);
        fadeOut.setInterpolator(new DecelerateInterpolator(4));

        // Scales from 1.2 to 1.2, so during the fade the copy holds the size that scaleIn ends at
        // instead of changing.
        ScaleAnimation2 scaleOut = new ScaleAnimation2();
        scaleOut.setFromScaleX(1.2f);
        scaleOut.setFromScaleY(1.2f);
        scaleOut.setToScaleX(1.2f);
        scaleOut.setToScaleY(1.2f);
        scaleOut.setDuration(300);
        scaleOut.setStartTime(fadeInTimes[0]);
        scaleOut.setInterpolator(new DecelerateInterpolator(4));

        AnimationSet2 set = new AnimationSet2();
        set.addAnimation(scaleIn);
        set.addAnimation(fadeOut);
        set.addAnimation(scaleOut);
        set.setDuration(2000);
        set.setFillAfter(true);
        fadeImageView.setAnimation(set);
        filter.addItem(fadeImageView);

        // Fills the gap between the end of the text window (2000) and the start of the fade window
        // (2300). It draws a still bitmap at 1.2 times the view size, which matches the end scale
        // of scaleIn.
        GLImageView finalImageView = new GLImageView();
        finalImageView.setWidth(viewWidth * 1.2f);
        finalImageView.setHeight(viewHeight * 1.2f);
        finalImageView.setStartTime(textSpans[0]);
        finalImageView.setEndTime(fadeInTimes[0]);
        finalImageView.setBitmap(textBitmap);
        finalImageView.setGravity(1F);
        filter.addItem(finalImageView);
        outroLayers.add(filter);
    }
}
