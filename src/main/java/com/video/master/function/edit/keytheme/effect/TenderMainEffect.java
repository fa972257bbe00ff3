/*
 * Renders a key theme whose intro and outro mix still pictures from the theme's unpacked directory
 * with black flashes and a title. The pictures are decoded into static lists, and a shared holder
 * counts live instances: the constructor takes a count and loads, and release gives the count
 * back, clearing the lists after the last instance. attachIntro places interlude pictures and
 * black flashes at alternating clip boundaries. attachOutro puts the main pictures and a growing,
 * fading title into outroLayers, and renaming rebuilds the outro.
 */
package com.video.master.function.edit.keytheme.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.animation.DecelerateInterpolator;

import com.video.master.application.WowApplication;
import com.video.master.av.edit.VideoCropRatio;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.function.edit.animbackground.AnimBackgroundItem;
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
import com.video.master.gpuimage.scale.GPUImageScaleType;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TenderMainEffect extends KeyThemeRenderer {
    /**
     * Static lists are shared by all instances; they are reloaded only while null or empty, and the
     * release of the last live instance clears them.
     */
    private static List<AnimBackgroundItem> picItems;
    private static List<AnimBackgroundItem> interludeItems;
    private static final SharedPictures shared = new SharedPictures();
    private boolean released;

    public TenderMainEffect(Context context) {
        super(context);
        themeId = 31856;
        // Each constructed instance counts once in the shared holder, and release gives that count
        // back at most once.
        shared.acquire();
        // Must run after themeId is set, because themeId is the key used to look up the picture
        // directory.
        loadPictures();
    }

    /**
     * Fills picItems with up to 48 pictures named Tender_pic_0 to Tender_pic_47, skipping any that
     * fail to decode, so gaps in the numbering are allowed; each item lasts 50 ms. The list is
     * replaced with an empty one before the path check, so after any constructor it is non-null,
     * which addTenderLayers and release rely on.
     */
    private synchronized void loadPictures() {
        if (picItems == null || picItems.isEmpty()) {
            picItems = new ArrayList<>();
            String dirPath = OneKeyThemeDataManager.getInstance().getZipDirectoryByKey(themeId);
            if (TextUtils.isEmpty(dirPath)) {
                // Returning here also skips loadInterludePictures, so on a first load
                // interludeItems can stay null; addPictureLayers and release check for that.
                return;
            }
            File dirFile = new File(dirPath);
            if (dirFile.exists() && dirFile.isDirectory()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                options.inMutable = true;
                for (int i = 0; i < 48; i++) {
                    String path = dirPath + File.separator + "Tender_pic_" + i + ".png";
                    Bitmap bitmap = BitmapLoader.decodeBitmap(path);
                    if (bitmap == null) {
                        continue;
                    }
                    // Adding the bitmap to the shared pictures keeps a strong reference, so the
                    // weak reference below still resolves.
                    shared.bitmaps.add(bitmap);
                    WeakReference<Bitmap> bitmapReference = new WeakReference<>(bitmap);
                    bitmap = bitmapReference.get();
                    if (bitmap == null) continue;
                    BitmapDrawable drawable = new BitmapDrawable(WowApplication.getApp().getResources(), bitmap);
                    AnimBackgroundItem item = new AnimBackgroundItem();
                    item.setDrawable(drawable);
                    item.setDuration(50);
                    item.setPath(path);
                    picItems.add(item);
                }
            }
        }
        // This runs even when picItems was already filled, but the interlude loader has its own
        // empty check, so a filled list is not reloaded.
        loadInterludePictures();
    }

    @Override
    public synchronized void attachIntro(FilterGroup filterGroup) {
        List<TrimInfo> clipTimes = VideoEditDataManager.getInstance().getClipTimes();
        // Only the end of a clip followed by another clip counts, so one clip or none leaves both
        // sets empty.
        int clipLength = clipTimes.size() - 1;
        // segment frames bob effects,extracting into two sets.
        Set<Long> pair2 = new HashSet<>();
        Set<Long> pair3 = new HashSet<>();
        long lastTs = 0;
        // After step i, lastTs is the end of clip i. Durations 3000, 2000 and 4000 give ends 3000
        // and 5000, which put a picture time at 2550 and a black flash at 4500.
        for (int i = 0; i < clipLength; i++) {
            lastTs += clipTimes.get(i).getScaledDuration();
            if ((i % 2) == 0) {
                pair2.add(lastTs - 450);
            } else {
                pair3.add(lastTs - 500);
            }
        }

        // Both helpers append to introLayers before the base call, with the picture filter first.
        addPictureLayers(pair2.toArray());
        addFadeSwitches(pair3.toArray());
        super.attachIntro(filterGroup);
    }

    @Override
    public void attachEffects(FilterGroup filterGroup, int index) {
        clearState();
        super.attachEffects(filterGroup, index);
    }

    @Override
    public void attachOutro(FilterGroup filterGroup) {
        addTenderLayers(0);
        super.attachOutro(filterGroup);
    }

    /**
     * Hands the start times to ClipTimelineUtils.assignClipRanges, then sizes one cover rectangle
     * from the first interlude picture and wraps every interlude item in a clip filter of that
     * size, all inside one filter. If there are no interlude pictures, nothing is added.
     */
    private void addPictureLayers(Object[] pair1) {
        long[] startTs = new long[pair1.length];
        for (int i = 0; i < pair1.length; i++) {
            startTs[i] = (Long) pair1[i];
        }
        if (interludeItems == null || interludeItems.isEmpty()) {
            return;
        }

        ClipTimelineUtils.assignClipRanges(interludeItems, startTs);
        GPUImageScaleType scaleType = VideoEditDataManager.getInstance().getMergeParams().cropType;
        VideoCropRatio cropRatio = VideoEditDataManager.getInstance().getMergeParams().cropRatio;
        OverlayFilter filter2 = new AnimatedRectFilter();
        int backgroundViewWidth = 0;
        int backgroundViewHeight = 0;
        // enlarge the background so that it covers the whole view
        float outRatio = (float) viewHeight / viewWidth;
        float inRatio = (float) (interludeItems.get(0).getDrawable().getIntrinsicHeight()) / (interludeItems.get(0).getDrawable().getIntrinsicWidth());
        if (outRatio > inRatio) {
            backgroundViewWidth = (int) (viewWidth / inRatio * outRatio);
            backgroundViewHeight = viewHeight;
        } else {
            backgroundViewWidth = viewWidth;
            backgroundViewHeight = (int) (viewHeight * inRatio / outRatio);
        }
        for (AnimBackgroundItem item : interludeItems) {
            filter2.addItem(ClipTimelineUtils.createClipFilter(item, backgroundViewWidth, backgroundViewHeight, false, scaleType, cropRatio));
        }
        introLayers.add(filter2);
    }

    /**
     * Adds a one-second black blink per start time: opacity goes from 0 to 1 over 500 ms and back
     * to 0 over the next 500 ms, so a start of 4500 peaks at 5000.
     */
    private void addFadeSwitches(Object[] pair1) {
        GLQuadrangle quad1 = new GLQuadrangle();
        AnimationSet2 animSet = new AnimationSet2();
        long[] startTs = new long[pair1.length];
        long[] endTs = new long[pair1.length];
        for (int i = 0; i < pair1.length; i++) {
            startTs[i] = (Long) pair1[i];
            endTs[i] = (Long) pair1[i] + 1000;

            FloatAnimation anim1 = new FloatAnimation();
            anim1.setStartValue(0);
            anim1.setEndValue(1);
            anim1.setStartTime(startTs[i]);
            anim1.setDuration(500);

            FloatAnimation anim2 = new FloatAnimation();
            anim2.setStartValue(1);
            anim2.setEndValue(0);
            anim2.setStartTime(startTs[i] + 500);
            anim2.setDuration(500);

            animSet.addAnimation(anim1);
            animSet.addAnimation(anim2);
        }
        quad1.setGravity(1.0f);
        quad1.setAlpha(1.0f);
        quad1.setPosX(0);
        quad1.setPosY(0);
        quad1.setWidth(viewWidth);
        quad1.setHeight(viewHeight);
        quad1.setTimeStamps(startTs);
        quad1.setTimeSpans(endTs);
        quad1.setColor(0xFF000000);
        animSet.updateBounds();
        quad1.setAnimation(animSet);
        StickerFilter filter = new AlphaAnimationFilter();
        filter.addItem(quad1);
        introLayers.add(filter);
    }

    /**
     * Loads up to 20 pictures named Tender_interlude_0 to Tender_interlude_19, skipping any that
     * fail to decode, at 50 ms per item. The list is replaced with an empty one before the path
     * checks, so a missing directory leaves it empty rather than null.
     */
    private void loadInterludePictures() {
        if (interludeItems == null || interludeItems.isEmpty()) {
            interludeItems = new ArrayList<>();
            String dirPath = OneKeyThemeDataManager.getInstance().getZipDirectoryByKey(themeId);
            if (TextUtils.isEmpty(dirPath)) {
                return;
            }
            File dirFile = new File(dirPath);
            if (!dirFile.exists() || !dirFile.isDirectory()) {
                return;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            options.inMutable = true;
            for (int i = 0; i < 20; i++) {
                String path = dirPath + File.separator + "Tender_interlude_" + i + ".png";
                Bitmap bitmap = BitmapLoader.decodeBitmap(path);
                if (bitmap == null) {
                    continue;
                }
                shared.bitmaps.add(bitmap);
                WeakReference<Bitmap> bitmapReference = new WeakReference<>(bitmap);
                bitmap = bitmapReference.get();
                if (bitmap == null) continue;
                BitmapDrawable drawable = new BitmapDrawable(WowApplication.getApp().getResources(), bitmap);
                AnimBackgroundItem item = new AnimBackgroundItem();
                item.setDrawable(drawable);
                item.setDuration(50);
                item.setPath(path);
                interludeItems.add(item);
            }
        }
    }

    /**
     * Builds the outro at offsets from start. The main pictures, shifted by start, go into one
     * clip filter. The title runs from 200 to 2100, growing from 0.9 to full scale and fading in,
     * then a second copy fades it out from 2100 to 2300.
     */
    private void addTenderLayers(long start) {
        long startTimeMS = (int) start + 200;
        //ending picture transform to the background
        if (!picItems.isEmpty()) {
            // The rectangle size below comes from the first interlude picture, as in
            // addPictureLayers, and is applied to every main picture.
            ClipTimelineUtils.shiftClipTimes(picItems, start);
            GPUImageScaleType scaleType = VideoEditDataManager.getInstance().getMergeParams().cropType;
            VideoCropRatio cropRatio = VideoEditDataManager.getInstance().getMergeParams().cropRatio;
            OverlayFilter filter2 = new AnimatedRectFilter();
            int backgroundViewWidth = 0;
            int backgroundViewHeight = 0;
            float outRatio = (float) viewHeight / viewWidth;
            float inRatio = (float) (interludeItems.get(0).getDrawable().getIntrinsicHeight()) / (interludeItems.get(0).getDrawable().getIntrinsicWidth());
            if (outRatio > inRatio) {
                backgroundViewWidth = (int) (viewWidth / inRatio * outRatio);
                backgroundViewHeight = viewHeight;
            } else {
                backgroundViewWidth = viewWidth;
                backgroundViewHeight = (int) (viewHeight * inRatio / outRatio);
            }
            for (AnimBackgroundItem item : picItems) {
                filter2.addItem(ClipTimelineUtils.createClipFilter(item, backgroundViewWidth, backgroundViewHeight, false, scaleType, cropRatio));
            }
            outroLayers.add(filter2);
        }

        // title for end
        Bitmap bitmap = TextBitmapRenderer.createMagnoliaBitmap(getName(), (int) (viewWidth * 0.44444445f), (int) (viewHeight * 0.44444445f));

        OverlayFilter filter2 = new AnimatedRectFilter();

        long duration0 = 300;
        long duration1 = 1600;

        GLImageView glImageView = new GLImageView();
        glImageView.setWidth(viewWidth);
        glImageView.setHeight(viewHeight);
        glImageView.setStartTime(startTimeMS);
        // The first title view lasts duration1 + duration0 = 1900 ms, the same length as its scale
        // animation and its animation set.
        glImageView.setEndTime(startTimeMS + duration1 + duration0);
        glImageView.setBitmap(bitmap);
        glImageView.setGravity(1.0f);
        ScaleAnimation2 scaleAnimation2 = new ScaleAnimation2();
        scaleAnimation2.setFromScaleX(0.9f);
        scaleAnimation2.setFromScaleY(0.9f);
        scaleAnimation2.setToScaleX(1.0f);
        scaleAnimation2.setToScaleY(1.0f);
        scaleAnimation2.setDuration(1900);
        scaleAnimation2.setStartTime(startTimeMS);
        FloatAnimation alphaAnimation = new FloatAnimation();
        alphaAnimation.setStartValue(0f);
        alphaAnimation.setEndValue(1f);
        alphaAnimation.setDuration(700);
        alphaAnimation.setStartTime(startTimeMS);
        AnimationSet2 animationSet2 = new AnimationSet2();
        animationSet2.addAnimation(scaleAnimation2);
        animationSet2.addAnimation(alphaAnimation);
        // The set gets a decelerate curve with factor 4, a 1900 ms length and fill-after; at 700
        // ms the fade is its shortest part.
        animationSet2.setInterpolator(new DecelerateInterpolator(4f));
        animationSet2.setDuration(1900);
        animationSet2.setFillAfter(true);
        glImageView.setAnimation(animationSet2);
        filter2.addItem(glImageView);

        GLImageView glImageView2 = new GLImageView();
        glImageView2.setWidth(viewWidth);
        glImageView2.setHeight(viewHeight);
        // The second view starts at 2100, exactly where the first ends, and fades the same bitmap
        // from 1 to 0 over 200 ms, so there is no gap as the title goes out.
        glImageView2.setStartTime(startTimeMS + duration1 + duration0);
        glImageView2.setEndTime(startTimeMS + duration1 + duration0 + 200);
        glImageView2.setBitmap(bitmap);
        glImageView2.setGravity(1.0f);

        FloatAnimation alphaAnimation2 = new FloatAnimation();
        alphaAnimation2.setStartValue(1f);
        alphaAnimation2.setEndValue(0f);
        alphaAnimation2.setDuration(200);
        alphaAnimation2.setStartTime(startTimeMS + duration1 + duration0);
        AnimationSet2 animationSet3 = new AnimationSet2();
        animationSet3.addAnimation(alphaAnimation2);
        animationSet3.setInterpolator(new DecelerateInterpolator(4f));
        animationSet3.setDuration(200);
        animationSet3.setFillAfter(true);
        glImageView2.setAnimation(animationSet3);
        filter2.addItem(glImageView2);

        // The title filter goes into outroLayers after the picture filter.
        outroLayers.add(filter2);
    }

    /**
     * Once no instance is live, clearing the static lists makes the next instance reload from
     * disk, because empty lists trigger loading.
     */
    @Override
    public void release() {
        super.release();
        // The flag makes repeated calls give back this instance's count only once, although
        // super.release still runs on every call.
        if (released) return;
        released = true;
        if (!shared.releaseLast()) return;
        // picItems needs no null check because every constructor has set it to a list, while
        // interludeItems stays null if the picture directory was never found.
        picItems.clear();
        if (interludeItems != null) {
            interludeItems.clear();
        }
    }

    @Override
    public void setNameWithRenderer(String name, FilterGroup filterGroup) {
        super.setNameWithRenderer(name, filterGroup);
        // After the base call, the outro is flushed and attached again, so addTenderLayers draws
        // the title bitmap again from getName().
        flushOutro(filterGroup);
        attachOutro(filterGroup);
    }

    private void clearState() {
    }
}
