package com.video.master.function.edit.keytheme.theme.love;

import android.graphics.Bitmap;
import android.view.Gravity;

import com.video.master.function.edit.BitmapCache;
import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.edit.data.ImageInfo;
import com.video.master.function.edit.data.MediaInfo;
import com.video.master.function.edit.keytheme.frame.ClipTimings;
import com.video.master.function.edit.keytheme.frame.FrameListBuilder;
import com.video.master.function.edit.keytheme.theme.KeyThemeFunctionType;
import com.video.master.function.edit.keytheme.theme.OverlayComponent;
import com.video.master.function.edit.keytheme.theme.ThemeModel;
import com.video.master.function.edit.keytheme.theme.easter.LayoutUtils;
import com.video.master.gpuimage.animation.GLImageView;
import com.video.master.gpuimage.animation.RotateAnimation;
import com.video.master.gpuimage.animation.ScaleAnimation2;
import com.video.master.gpuimage.animation.TranslateAnimation2;
import com.video.master.gpuimage.filter.AnimatedRectFilter;
import com.video.master.gpuimage.filter.BaseFilter;
import com.video.master.gpuimage.filter.FrameAnimationFilter;
import com.video.master.gpuimage.scale.GPUImageScaleType;
import com.video.master.utils.CubicBezier;
import com.video.master.utils.MediaUtil;
import com.video.master.utils.logging.DebugLog;

import java.util.List;

/**
 * Builds the per-clip scene layers for the love theme, plus one floating heart layer over the
 * whole timeline.
 */
public class LoveSceneLayout extends OverlayComponent {

    /**
     * This is the base class list itself, so build clears and refills it rather than replacing it.
     */
    private List<BaseFilter> sceneLayers = getFilters();

    public LoveSceneLayout(int componentId, ThemeModel themeModel) {
        super(componentId, themeModel);
    }

    @Override
    protected List<BaseFilter> buildFilters() {
        // Clearing first keeps a rebuild from stacking layers from an earlier call.
        sceneLayers.clear();
        long h = System.currentTimeMillis();
        for (int i = 0; i < getEditInfos().size(); i++) {
            addScene(i);
        }
        //floating = heart
        sceneLayers.add(createFloatingHeart());
        DebugLog.verbose("TimeCost", "LovePvDecorate:" + (System.currentTimeMillis() - h));
        return sceneLayers;
    }


    private void addScene(int index) {
        KeyThemeFunctionType functionType = getEditInfos().get(index).getFunctionType();
        // A function type not listed here adds no layer for that clip.
        switch (functionType) {
            case LoveSceneOne:
                sceneLayers.add(createSceneOne(index));
                break;
            case LoveSceneTwo:
                sceneLayers.add(createSceneTwo(index));
                sceneLayers.add(createSceneTwoBitmap(index));
                break;
            case LoveSceneThree:
                sceneLayers.add(createSceneThree(index));
                sceneLayers.add(createSceneThreeBitmap(index));
                break;
            case LoveSceneFour1:
                //frame + pair bitmap
                sceneLayers.add(createSceneFourFrame(index));
                sceneLayers.add(createSceneFourPair(index, false));
                break;
            case LoveSceneFour2:
                //frame + pair bitmap
                sceneLayers.add(createSceneFourFrame(index));
                sceneLayers.add(createSceneFourPair(index, true));
                break;
            case LoveSceneFive:
                sceneLayers.add(createSceneFiveFrame(index));
                break;
        }
    }

    /**
     * Two heart-masked copies of the clip on opposite corners that pop in and then pulse; anti
     * swaps the left and right corners.
     */
    private BaseFilter createSceneFourPair(int index, boolean anti) {
        long startTimeUs = getStartTime(index);
        long endTimeUs = getEndTime(index);
        EditMediaItem clipData = getEditInfos().get(index);
        MediaInfo mediaInfo = clipData.getMediaInfo();
        Bitmap bitmap = loadBitmap((ImageInfo) mediaInfo);
        // Sizes are given in units of a 1080 reference height and scaled to the canvas.
        float targetHeight = ClipTimings.layoutSize((float) getCanvasWidth() / getCanvasHeight(), 6, 1080) * getCanvasHeight();
        float baseLayout = ClipTimings.layoutSize((float) getCanvasWidth() / getCanvasHeight(), 490, 1080) * getCanvasHeight();
        float baseSpace = ClipTimings.layoutSize((float) getCanvasWidth() / getCanvasHeight(), 68, 1080) * getCanvasHeight();
        float originSpace = ClipTimings.layoutSize((float) getCanvasWidth() / getCanvasHeight(), 80, 1080) * getCanvasHeight();

        Bitmap leftPart = HeartMask.createHeartMask(bitmap, (int) (baseLayout), (int) (targetHeight));
        Bitmap rightPart = HeartMask.createHeartMask(bitmap, (int) (baseLayout), (int) (targetHeight));
        int y = (int) baseSpace;
        int x = (int) originSpace;
        int gravity1 = Gravity.RIGHT | Gravity.TOP;
        int gravity2 = Gravity.LEFT | Gravity.BOTTOM;
        int dy = (int) -baseSpace;
        // The second item uses the negated offsets, so both sit the same distance from their
        // corners.
        int dx = (int) -originSpace;
        if (anti) {
            // mirror both items horizontally
            x = -x;
            dx = -dx;
            gravity1 = Gravity.LEFT | Gravity.TOP;
            gravity2 = Gravity.RIGHT | Gravity.BOTTOM;
        }
        GLImageView item1 = new GLImageView();
        item1.setStartTime(startTimeUs);
        item1.setEndTime(endTimeUs);
        item1.setBitmap(leftPart);
        item1.setDegree(mediaInfo.getDegrees());
        item1.setGravity(1.0f);
        item1.setWidth(leftPart.getWidth());
        item1.setHeight(leftPart.getHeight());
        LayoutUtils.applyGravitySingle(item1, getCanvasWidth(), getCanvasHeight(), gravity1, x, y);

        GLImageView item2 = new GLImageView();
        item2.setStartTime(startTimeUs);
        item2.setEndTime(endTimeUs);
        item2.setBitmap(rightPart);
        item2.setDegree(mediaInfo.getDegrees());
        item2.setGravity(1.0f);
        item2.setWidth(rightPart.getWidth());
        item2.setHeight(rightPart.getHeight());
        LayoutUtils.applyGravitySingle(item2, getCanvasWidth(), getCanvasHeight(), gravity2, dx, dy);

        // The pop-in lasts 500 time units from the clip start, and pulsing begins where it ends.
        long animDuration = 500;
        long animEndTime = startTimeUs + animDuration;

        ScaleAnimation2 scaleAnimation2 = new ScaleAnimation2();
        scaleAnimation2.setFromScaleX(0);
        scaleAnimation2.setFromScaleY(0);
        scaleAnimation2.setToScaleX(1.0f);
        scaleAnimation2.setToScaleY(1.0f);
        scaleAnimation2.setStartTime(startTimeUs);
        scaleAnimation2.setEndTime(animEndTime);
        scaleAnimation2.setTextureCrop(true);
        scaleAnimation2.setFillAfter(true);
        item1.addAnimation(scaleAnimation2);

        ScaleAnimation2 scaleAnimation3 = new ScaleAnimation2();
        scaleAnimation3.setFromScaleX(0);
        scaleAnimation3.setFromScaleY(0);
        scaleAnimation3.setToScaleX(1.0f);
        scaleAnimation3.setToScaleY(1.0f);
        scaleAnimation3.setStartTime(startTimeUs);
        scaleAnimation3.setEndTime(animEndTime);
        scaleAnimation3.setTextureCrop(true);
        scaleAnimation3.setFillAfter(true);
        item2.addAnimation(scaleAnimation3);

        addKeyframes(item1, animEndTime, endTimeUs, 300, 500);
        // Different first delays offset the two pulses so the hearts do not beat in step.
        addKeyframes(item2, animEndTime, endTimeUs, 550, 500);
        AnimatedRectFilter animatedRect = new AnimatedRectFilter();
        animatedRect.addItem(item1);
        animatedRect.addItem(item2);
        animatedRect.addTimeRange(startTimeUs, endTimeUs);
        return animatedRect;
    }

    /**
     * Looping frame sequence scene_4_ with frames 0 to 71 at interval 50, filling the canvas for
     * the clip span.
     */
    private BaseFilter createSceneFourFrame(int index) {
        long startTimeUs = getStartTime(index);
        long endTimeUs = getEndTime(index);
        List<GLImageView> frameList = LayoutUtils.createLoopTailClips(getComponentId(), getCanvasWidth(), getCanvasHeight(), "scene_4_", 0, 71, 50, GPUImageScaleType.FULL,
                Gravity.CENTER, 0, 0, startTimeUs, endTimeUs, true);
        FrameAnimationFilter base = createBaseLayer();
        base.addItems(frameList);
        base.addTimeRange(startTimeUs, endTimeUs);
        return base;
    }

    private BaseFilter createSceneFiveFrame(int index) {
        long startTimeUs = getStartTime(index);
        long endTimeUs = getEndTime(index);
        List<GLImageView> frameList = LayoutUtils.createLoopTailClips(getComponentId(), getCanvasWidth(), getCanvasHeight(), "scene_5_", 0, 74, 50, GPUImageScaleType.FULL,
                Gravity.CENTER, 0, 0, startTimeUs, endTimeUs, true);
        FrameAnimationFilter base = createBaseLayer();
        base.addItems(frameList);
        base.addTimeRange(startTimeUs, endTimeUs);
        return base;
    }


    /**
     * Prefers the cached bitmap and decodes with rotation only on a miss; the result is not put
     * into the cache here.
     */
    private Bitmap loadBitmap(ImageInfo imageInfo) {
        Bitmap bitmap = BitmapCache.getInstance().get(imageInfo.getPath());
        if (bitmap==null)
            bitmap= MediaUtil.decodeBitmapRotated(imageInfo.getPath(),  imageInfo.getOriginalWidth(),  imageInfo.getOriginalHeight(), imageInfo.getDegrees2());
        return bitmap;
    }


    /**
     * Alternating 0.95 to 1.0 pulses from startTime to endTime; the first step lasts delay and
     * later steps last duration.
     */
    private void addKeyframes(GLImageView frame, long startTime, long endTime, long delay, long duration) {
        boolean small = false;
        for (long i = startTime; i < endTime; ) {
            ScaleAnimation2 anim = new ScaleAnimation2();
            if (small) {
                anim.setFromScaleX(1.0f);
                anim.setFromScaleY(1.0f);
                anim.setToScaleX(0.95f);
                anim.setToScaleY(0.95f);
            } else {
                anim.setFromScaleX(0.95f);
                anim.setFromScaleY(0.95f);
                anim.setToScaleX(1.0f);
                anim.setToScaleY(1.0f);
            }
            anim.setTextureCrop(true);
            anim.setStartTime(i);
            // The loop counter advances inside the setter, so each step's end becomes the next
            // step's start.
            anim.setEndTime(i += delay);
            frame.addAnimation(anim);
            small = !small;
            delay = duration;
        }
    }

    private BaseFilter createFloatingHeart() {
        // Covers the timeline from 0 to the end of the last clip; an empty edit list makes the
        // index -1.
        List<GLImageView> frameList = FrameListBuilder.buildFrameList(getComponentId(), getCanvasWidth(), getCanvasHeight(), "floating_heart_0", 0, 100, 50, GPUImageScaleType.FULL, 0, getEndTime(getEditInfos().size() - 1), true);
        FrameAnimationFilter base = createBaseLayer();
        base.addItems(frameList);
        base.setPreGenerate(true);
        return base;
    }

    private BaseFilter createSceneOne(int index) {
        long startTimeUs = getStartTime(index);
        long endTimeUs = getEndTime(index);
        List<GLImageView> frameList = LayoutUtils.createLoopTailClips(getComponentId(), getCanvasWidth(), getCanvasHeight(), "scene_1_", 0, 80, 50, GPUImageScaleType.FULL,
                Gravity.CENTER, 0, 0, startTimeUs, endTimeUs, true);

        FrameAnimationFilter base = createBaseLayer();
        base.addItems(frameList);
        base.addTimeRange(startTimeUs, endTimeUs);
        base.setPreGenerate(true);
        return base;
    }

    private BaseFilter createSceneTwo(int index) {
        long startTimeUs = getStartTime(index);
        long endTimeUs = getEndTime(index);
        List<GLImageView> frameList = LayoutUtils.createLoopTailClips(getComponentId(), getCanvasWidth(), getCanvasHeight(), "scene_2_", 0, 93, 50, GPUImageScaleType.FULL,
                Gravity.CENTER, 0, 0, startTimeUs, endTimeUs, true);
        FrameAnimationFilter base = createBaseLayer();
        base.addItems(frameList);
        base.addTimeRange(startTimeUs, endTimeUs);
        return base;
    }

    /**
     * A large heart-masked copy that shrinks from 3.6x and rotates from -11 to 4.8 degrees over
     * the whole clip.
     */
    private BaseFilter createSceneTwoBitmap(int index) {
        long startTimeUs = getStartTime(index);
        long endTimeUs = getEndTime(index);
        EditMediaItem clipData = getEditInfos().get(index);
        MediaInfo mediaInfo = clipData.getMediaInfo();
        Bitmap bitmap = loadBitmap((ImageInfo) mediaInfo);
        float baseLayout = ClipTimings.layoutSize((float) getCanvasWidth() / getCanvasHeight(), 750, 1080) * getCanvasHeight();
        float targetHeight = ClipTimings.layoutSize((float) getCanvasWidth() / getCanvasHeight(), 8, 1080) * getCanvasHeight();
        Bitmap maskBitmap = HeartMask.createHeartMask(bitmap, (int) (baseLayout), (int) (targetHeight));
        GLImageView item = new GLImageView();
        item.setTextureWidth(maskBitmap.getWidth());
        item.setTextureHeight(maskBitmap.getHeight());
        item.setStartTime(getStartTime(index));
        item.setEndTime(getEndTime(index));
        item.setBitmap(maskBitmap);
        item.setDegree(mediaInfo.getDegrees());
        item.setGravity(1.0f);
        item.setWidth(maskBitmap.getWidth());
        item.setHeight(maskBitmap.getHeight());
        AnimatedRectFilter animatedRectFilter = new AnimatedRectFilter();
        ScaleAnimation2 scaleAnimation2 = new ScaleAnimation2();
        scaleAnimation2.setFromScaleX(3.6f);
        scaleAnimation2.setFromScaleY(3.6f);
        scaleAnimation2.setToScaleX(1.0f);
        scaleAnimation2.setToScaleY(1.0f);
        scaleAnimation2.setStartTime(startTimeUs);
        scaleAnimation2.setEndTime(endTimeUs);
        scaleAnimation2.setInterpolator(new CubicBezier(0.1f, 0.9f, 0, 1));
        scaleAnimation2.setFillAfter(true);
        RotateAnimation rotateAnimation = new RotateAnimation();
        float fromDegrees = -11f;
        float toDegrees = 4.8f;
        rotateAnimation.setFromDegrees(fromDegrees);
        rotateAnimation.setToDegrees(toDegrees);
        rotateAnimation.setStartTime(startTimeUs);
        rotateAnimation.setEndTime(endTimeUs);
        rotateAnimation.setInterpolator(new CubicBezier(0.1f, 0.9f, 0, 1));
        rotateAnimation.setFillAfter(true);
        item.addAnimation(scaleAnimation2);
        item.addAnimation(rotateAnimation);
        animatedRectFilter.addItem(item);
        animatedRectFilter.addTimeRange(startTimeUs, endTimeUs);
        return animatedRectFilter;
    }

    private BaseFilter createSceneThreeBitmap(int index) {
        long start = getStartTime(index);
        long end = getEndTime(index);
        EditMediaItem clipData = getEditInfos().get(index);
        MediaInfo mediaInfo = clipData.getMediaInfo();
        Bitmap bitmap = loadBitmap((ImageInfo) mediaInfo);
        float targetWidth = ClipTimings.layoutSize((float) getCanvasWidth() / getCanvasHeight(), 450, 1080) * getCanvasHeight();
        float baseSpace = ClipTimings.layoutSize((float) getCanvasWidth() / getCanvasHeight(), 68, 1080) * getCanvasHeight();
        float targetHeight = ClipTimings.layoutSize((float) getCanvasWidth() / getCanvasHeight(), 6, 1080) * getCanvasHeight();
        // The slide distance is 450 + 68 - 108 reference units, so each heart stops short of its
        // full width plus the gap.
        float baseTranslate = ClipTimings.layoutSize((float) getCanvasWidth() / getCanvasHeight(), 450 + 68 - 108, 1080) * getCanvasHeight();

        Bitmap leftGenerate = HeartMask.createHeartMask(bitmap, (int) targetWidth, (int) targetHeight);
        Bitmap rightGenerate = HeartMask.createHeartMask(bitmap, (int) targetWidth, (int) targetHeight);

        GLImageView leftItem = new GLImageView();
        leftItem.setTextureWidth(leftGenerate.getWidth());
        leftItem.setTextureHeight(leftGenerate.getHeight());
        leftItem.setStartTime(start);
        leftItem.setEndTime(end);
        leftItem.setBitmap(leftGenerate);
        leftItem.setDegree(mediaInfo.getDegrees());
        leftItem.setGravity(1.0f);
        leftItem.setWidth(leftGenerate.getWidth());
        leftItem.setHeight(leftGenerate.getHeight());

        // Starts just off-canvas by its own width and slides in; the right item mirrors this from
        // the bottom-right.
        LayoutUtils.applyGravitySingle(leftItem, getCanvasWidth(), getCanvasHeight(), Gravity.LEFT | Gravity.TOP, -(int) targetWidth, (int) baseSpace);

        GLImageView rightItem = new GLImageView();
        rightItem.setStartTime(start);
        rightItem.setEndTime(end);
        rightItem.setBitmap(rightGenerate);
        rightItem.setDegree(mediaInfo.getDegrees());
        rightItem.setGravity(1.0f);
        rightItem.setWidth(rightGenerate.getWidth());
        rightItem.setHeight(rightGenerate.getHeight());
        LayoutUtils.applyGravitySingle(rightItem, getCanvasWidth(), getCanvasHeight(), Gravity.RIGHT | Gravity.BOTTOM, (int) targetWidth, -(int) baseSpace);

        // Slide-in offsets from the clip start: 100 to 600 time units.
        long animStartTime = 100;
        long animEndTime = 600;

        TranslateAnimation2 leftAnimation = new TranslateAnimation2();
        leftAnimation.setDeltaX((int) baseTranslate);
        leftAnimation.setStartTime(start + animStartTime);
        leftAnimation.setEndTime(start + animEndTime);
        leftAnimation.setFillAfter(true);
        leftItem.addAnimation(leftAnimation);

        TranslateAnimation2 rightAnimation = new TranslateAnimation2();
        rightAnimation.setDeltaX(-(int) baseTranslate);
        rightAnimation.setStartTime(start + animStartTime);
        rightAnimation.setEndTime(start + animEndTime);
        rightAnimation.setFillAfter(true);
        rightItem.addAnimation(rightAnimation);

        // Pulsing starts at the clip start, overlapping the slide, with staggered first steps of
        // 100 and 350.
        addKeyframes(leftItem, start, end, 100, 500);
        addKeyframes(rightItem, start, end, 350, 500);
        AnimatedRectFilter animatedRect = new AnimatedRectFilter();
        animatedRect.addItem(leftItem);
        animatedRect.addItem(rightItem);
        animatedRect.addTimeRange(start, end);
        return animatedRect;
    }

    private BaseFilter createSceneThree(int index) {
        long startTimeUs = getStartTime(index);
        long endTimeUs = getEndTime(index);
        List<GLImageView> frameList = LayoutUtils.createLoopTailClips(getComponentId(), getCanvasWidth(), getCanvasHeight(), "scene_3_", 0, 73, 50, GPUImageScaleType.FULL,
                Gravity.CENTER, 0, 0, startTimeUs, endTimeUs, true);
        FrameAnimationFilter base = createBaseLayer();
        base.addItems(frameList);
        base.addTimeRange(startTimeUs, endTimeUs);
        return base;
    }

    /**
     * Bitmap recycling is switched on for every frame layer built here.
     */
    public FrameAnimationFilter createBaseLayer() {
        FrameAnimationFilter base = new FrameAnimationFilter();
        base.setRecycleBitmaps(true);
        return base;
    }
}
