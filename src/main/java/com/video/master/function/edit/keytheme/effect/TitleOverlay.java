/*
 * Builds a one-key video theme as GPU filter layers. In the intro, clip boundaries are marked with
 * a sweeping bitmap and white flashes. In the outro, a frame sequence plays behind the theme name,
 * drawn as framed text that rises, grows, shrinks back and slides upward. The constructor
 * registers with the shared picture holder and fills the static picture list from the folder of
 * theme 31855. attachIntro turns clip durations into timestamps for addPictureSequence and
 * addFadeAnimations, while attachOutro and setNameWithRenderer run buildEntranceAnimation, which
 * appends three filters to outroLayers. release balances the constructor's acquire once per
 * instance.
 */
package com.video.master.function.edit.keytheme.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.animation.AccelerateInterpolator;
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
import com.video.master.gpuimage.animation.TranslateAnimation2;
import com.video.master.gpuimage.filter.AlphaAnimationFilter;
import com.video.master.gpuimage.filter.AnimatedRectFilter;
import com.video.master.gpuimage.filter.FilterGroup;
import com.video.master.gpuimage.filter.OverlayFilter;
import com.video.master.gpuimage.filter.StickerFilter;
import com.video.master.gpuimage.scale.GPUImageScaleType;
import com.video.master.utils.DensityUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Theme renderer whose theme id 31855 is used to find its asset folder.
 */
public class TitleOverlay extends KeyThemeRenderer {
    /**
     * Static caches are shared by every instance and survive until release() clears them; the
     * pictures survive until the release of the last live instance.
     */
    private static Bitmap cachedCgBitmap;
    private static List<AnimBackgroundItem> cachedPictures;
    private static final SharedPictures shared = new SharedPictures();
    /**
     * Set by the first release() so later calls skip shared.releaseLast(), giving exactly one
     * release per acquire made in the constructor.
     */
    private boolean released;
    /**
     * Pixel height of the framed text (layout plus frame plus 4) from the last renderText call;
     * buildEntranceAnimation reads it after rendering.
     */
    private int textHeight = 0;

    public TitleOverlay(Context context) {
        super(context);
        this.themeId = 31855;
        // Paired with shared.releaseLast() in release(); only when that reports the last release
        // is the static picture list emptied.
        shared.acquire();
        // Needs themeId set first, because loadPictures looks up the theme folder by it.
        loadPictures();
    }

    /**
     * Builds the outro timeline from offset. With offset 0 the marks are scaleOffset 700,
     * picOffset 1000 and whiteOutOffset 2800 ms. The layers are a black backdrop from 0 to 1000,
     * picture clips from 1000, and a white backdrop from 1000 to 2800 that slides in its last 800
     * ms. The white name runs from 0 to 1500, rising in and scaling to 1.1. The black name runs
     * from 1500 to 2800, scaling back to 1.0 and sliding with the backdrop. Nothing is added when
     * no pictures could be loaded.
     */
    private void buildEntranceAnimation(long offset) {
        // Refills the static list if release() emptied it, so a rebuild still has frames; get(0)
        // below depends on the non-empty check that follows.
        loadPictures();
        if (!cachedPictures.isEmpty()) {
            long scaleOffset = 700 + offset;
            long picOffset = scaleOffset + 300;
            // The picture clips are given picOffset, the moment the black backdrop ends and the
            // white one starts.
            ClipTimelineUtils.shiftClipTimes(cachedPictures, picOffset);
            GPUImageScaleType scaleType = VideoEditDataManager.getInstance().getMergeParams().cropType;
            VideoCropRatio cropRatio = VideoEditDataManager.getInstance().getMergeParams().cropRatio;
            OverlayFilter overlayFilter = new AnimatedRectFilter();
            int videoWidth = 0;
            int videoHeight = 0;
            Bitmap bitmap = ((AnimBackgroundItem) cachedPictures.get(0)).getBitmap();
            // The two ratios are inverse: the view's is width/height, the picture's is
            // height/width. Example: a 720x1280 view (0.5625) with a square picture (1.0) takes
            // the else branch, giving videoWidth 720 and videoHeight 1280*1.0/0.5625 = 2275.
            float devicePicRatio = ((float) this.viewWidth) / ((float) this.viewHeight);
            float picRatio = ((float) bitmap.getHeight()) / ((float) bitmap.getWidth());
            if (devicePicRatio > picRatio) {
                videoWidth = (int) ((((float) this.viewWidth) / picRatio) * devicePicRatio);
                videoHeight = this.viewHeight;
            } else {
                videoHeight = (int) (((((float) this.viewHeight) * picRatio) / devicePicRatio) * 1.0f);
                videoWidth = this.viewWidth;
            }
            for (AnimBackgroundItem item : cachedPictures) {
                overlayFilter.addItem(ClipTimelineUtils.createClipFilter(item, videoWidth, videoHeight, false, scaleType, cropRatio));
            }
            GLQuadrangle backgroundView = new GLQuadrangle();
            backgroundView.setAlpha(1.0f);
            backgroundView.setPosX(0.0f);
            backgroundView.setPosY(0.0f);
            backgroundView.setWidth(this.viewWidth);
            backgroundView.setHeight(this.viewHeight);
            backgroundView.setStartTime(offset);
            backgroundView.setEndTime(picOffset);
            backgroundView.setColor(-16777216);
            backgroundView.setGravity(1.0f);
            GLQuadrangle textWhiteView = new GLQuadrangle();
            textWhiteView.setAlpha(1.0f);
            textWhiteView.setPosX(0.0f);
            textWhiteView.setPosY(0.0f);
            textWhiteView.setGravity(1.0f);
            textWhiteView.setWidth(this.viewWidth);
            textWhiteView.setHeight(this.viewHeight);
            textWhiteView.setStartTime(picOffset);
            // The span after picOffset is 500 + 500 + 800; the final 800 ms is the upward slide,
            // which starts at whiteOutOffset - 800.
            long whiteOutOffset = ((500 + picOffset) + 500) + 800;
            textWhiteView.setEndTime(whiteOutOffset);
            textWhiteView.setColor(-1);
            TranslateAnimation2 translateAnimation2 = new TranslateAnimation2();
            translateAnimation2.setFromX(0.0f);
            translateAnimation2.setFromY(0.0f);
            translateAnimation2.setToX(0.0f);
            // Shifts the white backdrop by one full view height in negative y over its last 800
            // ms.
            translateAnimation2.setToY((float) (-this.viewHeight));
            translateAnimation2.setInterpolator(new AccelerateInterpolator(4.0f));
            translateAnimation2.setStartTime(whiteOutOffset - 800);
            translateAnimation2.setDuration(800);
            textWhiteView.setAnimation(translateAnimation2);
            StickerFilter stickerFilter = new AlphaAnimationFilter();
            stickerFilter.addItem(backgroundView);
            stickerFilter.addItem(textWhiteView);
            // Text bitmaps are 0.44444445 of the view in each dimension; for example, a 720x1280
            // view gives 320x568.
            int textWidth = (int) (((float) this.viewWidth) * 0.44444445f);
            // This local shadows the field. The bitmap height comes from here, while
            // this.textHeight below is the framed-text height that renderText writes.
            int textHeight = (int) (((float) this.viewHeight) * 0.44444445f);
            // Must run before translateAnimation is built, because its start y reads
            // this.textHeight set by this call; color -1 paints the name white.
            Bitmap bitmap2 = renderText(getName(), textWidth, textHeight, -1);
            OverlayFilter overlayFilter2 = new AnimatedRectFilter();
            GLImageView glImageView = new GLImageView();
            glImageView.setWidth(this.viewWidth);
            glImageView.setHeight(this.viewHeight);
            glImageView.setStartTime(offset);
            glImageView.setEndTime(picOffset + 500);
            glImageView.setBitmap(bitmap2);
            glImageView.setGravity(1.0f);
            TranslateAnimation2 translateAnimation = new TranslateAnimation2();
            translateAnimation.setFromX(0.0f);
            // Starts textHeight + 8 px away in y and reaches 0 after 500 ms, so the whole framed
            // block travels into place.
            translateAnimation.setFromY((float) (this.textHeight + 8));
            translateAnimation.setToX(0.0f);
            translateAnimation.setToY(0.0f);
            translateAnimation.setInterpolator(new AccelerateInterpolator(4.0f));
            translateAnimation.setStartTime(offset);
            translateAnimation.setDuration(500);
            ScaleAnimation2 scaleAnimation = new ScaleAnimation2();
            scaleAnimation.setFromScaleX(1.0f);
            scaleAnimation.setFromScaleY(1.0f);
            // Grows to 1.1 over 700–1500 ms when offset is 0, ending just as the white name gives
            // way to the black one.
            scaleAnimation.setToScaleX(1.1f);
            scaleAnimation.setToScaleY(1.1f);
            scaleAnimation.setInterpolator(new DecelerateInterpolator(4.0f));
            scaleAnimation.setDuration(800);
            scaleAnimation.setStartTime(scaleOffset);
            scaleAnimation.setFillAfter(true);
            AnimationSet2 animationSet = new AnimationSet2();
            animationSet.addAnimation(translateAnimation);
            animationSet.addAnimation(scaleAnimation);
            glImageView.setAnimation(animationSet);
            overlayFilter2.addItem(glImageView);
            // Same text and size as before but in black; since the inputs match, renderText writes
            // the same this.textHeight value again.
            Bitmap bitmap3 = renderText(getName(), textWidth, textHeight, -16777216);
            GLImageView glImageText = new GLImageView();
            glImageText.setWidth(this.viewWidth);
            glImageText.setHeight(this.viewHeight);
            // Starts exactly where the white name ends (picOffset + 500), at scale 1.1, so the
            // size carries over from the previous layer.
            glImageText.setStartTime(picOffset + 500);
            glImageText.setEndTime(whiteOutOffset);
            glImageText.setBitmap(bitmap3);
            glImageText.setGravity(1.0f);
            AnimationSet2 animationSet2 = new AnimationSet2();
            ScaleAnimation2 scaleAnimation2 = new ScaleAnimation2();
            scaleAnimation2.setFromScaleX(1.1f);
            scaleAnimation2.setFromScaleY(1.1f);
            scaleAnimation2.setToScaleX(1.0f);
            scaleAnimation2.setToScaleY(1.0f);
            scaleAnimation2.setInterpolator(new DecelerateInterpolator(1.0f));
            scaleAnimation2.setDuration(500);
            scaleAnimation2.setStartTime(picOffset + 500);
            scaleAnimation2.setFillAfter(true);
            animationSet2.addAnimation(scaleAnimation2);
            TranslateAnimation2 translateAnimation3 = new TranslateAnimation2();
            translateAnimation3.setFromX(0.0f);
            translateAnimation3.setFromY(0.0f);
            translateAnimation3.setToX(0.0f);
            translateAnimation3.setToY((float) (-this.viewHeight));
            translateAnimation3.setInterpolator(new AccelerateInterpolator(4.0f));
            // Same start, length and curve as the white backdrop's slide, so the black name and
            // the backdrop move up together.
            translateAnimation3.setStartTime(whiteOutOffset - 800);
            translateAnimation3.setDuration(800);
            animationSet2.addAnimation(translateAnimation3);
            glImageText.setAnimation(animationSet2);
            overlayFilter2.addItem(glImageText);
            // Opaque black strip at y (viewHeight + textHeight)/2 with height (viewHeight -
            // textHeight + 4)/2. It is visible from offset to scaleOffset - 200 (0–500 ms at
            // offset 0) while the white name slides in. For example, viewHeight 1280 with
            // textHeight 200 gives y 740 and height 542.
            GLQuadrangle whiteText = new GLQuadrangle();
            whiteText.setAlpha(1.0f);
            whiteText.setPosX(0.0f);
            whiteText.setPosY((this.viewHeight + this.textHeight) / 2.0f);
            whiteText.setWidth(this.viewWidth);
            whiteText.setHeight((this.viewHeight - this.textHeight + 4) / 2.0f);
            whiteText.setStartTime(offset);
            whiteText.setEndTime(scaleOffset - 200);
            whiteText.setColor(-16777216);
            stickerFilter.addItem(whiteText);
            this.outroLayers.add(stickerFilter);
            this.outroLayers.add(overlayFilter);
            this.outroLayers.add(overlayFilter2);
        }
    }

    /**
     * Fills the static list only when it is null or empty, so live instances share one decode. It
     * tries Active_pic_0.png through Active_pic_14.png and skips any that fail to decode. The list
     * can therefore hold fewer than 15 items, and it stays empty when the theme folder is missing,
     * which lets a later call retry.
     */
    private void loadPictures() {
        if (cachedPictures == null || cachedPictures.isEmpty()) {
            cachedPictures = new ArrayList();
            String themePath = OneKeyThemeDataManager.getInstance().getZipDirectoryByKey(this.themeId);
            if (!TextUtils.isEmpty(themePath)) {
                File themeDir = new File(themePath);
                if (themeDir.exists() && themeDir.isDirectory()) {
                    for (int i2 = 0; i2 < 15; i2++) {
                        String picPath = themePath + File.separator + "Active_pic_" + i2 + ".png";
                        Bitmap decodeBitmap = BitmapLoader.decodeBitmap(picPath);
                        if (decodeBitmap != null) {
                            shared.bitmaps.add(decodeBitmap);
                            // The bitmap is still held strongly by the local variable and
                            // shared pictures, so this get returns it.
                            Bitmap bitmap = (Bitmap) new WeakReference(decodeBitmap).get();
                            if (bitmap != null) {
                                BitmapDrawable bitmapDrawable = new BitmapDrawable(WowApplication.getApp().getResources(), bitmap);
                                AnimBackgroundItem bgItem = new AnimBackgroundItem();
                                bgItem.setDrawable(bitmapDrawable);
                                // Each frame gets a duration of 50; with all 15 files present the
                                // sequence totals 750.
                                bgItem.setDuration(50);
                                bgItem.setPath(picPath);
                                cachedPictures.add(bgItem);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws text centered in a new width x height ARGB_4444 bitmap, then strokes a rectangle
     * around it with the same paint. It stores the framed height in this.textHeight as a side
     * effect. Sizes come from reference values 42 (text), 50 (side padding), 8 (stroke) and 6
     * (frame gap) through scaleToReference and dpToPx.
     */
    private Bitmap renderText(String text, int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        int textSize = DensityUtils.dpToPx(WowApplication.getApp(), TextBitmapRenderer.scaleToReference(width, height, 42));
        int paddingSize = DensityUtils.dpToPx(WowApplication.getApp(), TextBitmapRenderer.scaleToReference(width, height, 50));
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(color);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize((float) textSize);
        textPaint.setTypeface(Typeface.createFromAsset(WowApplication.getApp().getAssets(), "Montserrat-Black.otf"));
        float partnerWidth = (float) (width - (paddingSize * 2));
        float paintWidth = textPaint.measureText(text);
        // Limits how many characters the layout receives (its end index) to length * boxWidth *
        // factor / measuredWidth, capped at the full length. The factor is 5 unless the bitmap is
        // landscape, then 2. Example: 6 letters, box 400, measured 3000, factor 5 gives
        // 6*400*5/3000 = 4, so only the first 4 letters are laid out. A measured width of 800
        // gives 15, capped to 6.
        int reasonableWidth = (int) (((((float) text.length()) * partnerWidth) * ((float) (width <= height ? 5 : 2))) / paintWidth);
        if (text.length() < reasonableWidth) {
            reasonableWidth = text.length();
        }
        // Lines wrap at the padded box width and are centered, with spacing multiplier 1 and no
        // extra spacing.
        StaticLayout staticLayout = new StaticLayout(text, 0, reasonableWidth, textPaint, (int) partnerWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        int layoutHeight = staticLayout.getHeight();
        float canvasLeft = (width - partnerWidth) / 2.0f;
        // Integer division centers the text block vertically, rounding down.
        float canvasTop = (float) ((height - layoutHeight) / 2);
        canvas.save();
        canvas.translate(canvasLeft, canvasTop);
        staticLayout.draw(canvas);
        canvas.restore();
        // The same paint now outlines in the text color, so the frame matches the text.
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setStrokeWidth((float) DensityUtils.dpToPx(WowApplication.getApp(), TextBitmapRenderer.scaleToReference(width, height, 8)));
        int frameHeight = DensityUtils.dpToPx(WowApplication.getApp(), TextBitmapRenderer.scaleToReference(width, height, 6));
        // Shrink the frame to the measured text when it is narrower than the layout.
        if (partnerWidth > paintWidth) {
            canvasLeft += (partnerWidth - paintWidth) / 2.0f;
            partnerWidth = paintWidth;
        }
        // Frame margins are 2*frameHeight on the left, right and bottom, but only frameHeight
        // above the text.
        canvas.drawRect(canvasLeft - ((float) (frameHeight * 2)), canvasTop - ((float) frameHeight), canvasLeft + partnerWidth + ((float) (frameHeight * 2)), canvasTop + ((float) layoutHeight) + (float) (frameHeight * 2), textPaint);
        // The framed height plus 4 px; buildEntranceAnimation uses it for the slide-in distance
        // and the black strip.
        this.textHeight = ((layoutHeight + (frameHeight * 2)) + 4);
        return bitmap;
    }

    /**
     * Adds one image layer that sweeps the CG bitmap from -viewWidth to +viewWidth in the 500 ms
     * after each timestamp; each span ends 500 later. Every element must be a Long. Nothing is
     * added if the CG bitmap cannot be loaded, and loading is retried on each call while it is
     * null.
     */
    private void addPictureSequence(Object[] pointsObject) {
        if (cachedCgBitmap == null) {
            loadCgBitmap();
        }
        if (cachedCgBitmap != null) {
            long[] timeStamps = new long[pointsObject.length];
            long[] timeSpans = new long[pointsObject.length];
            AnimationSet2 animationSet = new AnimationSet2();
            // The elements come from a HashSet, whose order is unspecified, so timeStamps are not
            // necessarily ascending.
            for (int i = 0; i < pointsObject.length; i++) {
                timeStamps[i] = ((Long) pointsObject[i]);
                timeSpans[i] = timeStamps[i] + 500;
                TranslateAnimation2 translateAnimation = new TranslateAnimation2();
                translateAnimation.setFromX((float) (-this.viewWidth));
                translateAnimation.setFromY(0.0f);
                translateAnimation.setToX((float) this.viewWidth);
                translateAnimation.setToY(0.0f);
                translateAnimation.setInterpolator(new AccelerateInterpolator());
                translateAnimation.setStartTime(timeStamps[i]);
                translateAnimation.setDuration(500);
                animationSet.addAnimation(translateAnimation);
            }
            animationSet.updateBounds();
            GLImageView imageView = new GLImageView();
            imageView.setWidth(this.viewWidth);
            imageView.setHeight(this.viewHeight);
            imageView.setBitmap(cachedCgBitmap);
            imageView.setGravity(1.0f);
            imageView.setTimeStamps(timeStamps);
            imageView.setTimeSpans(timeSpans);
            imageView.setAnimation(animationSet);
            OverlayFilter overlayFilter = new AnimatedRectFilter();
            overlayFilter.addItem(imageView);
            this.introLayers.add(overlayFilter);
        }
    }

    /**
     * Decodes Active_CG_1.png from the theme folder into the static cache, which stays null if
     * decoding fails; a decoded bitmap is also added to this instance's bitmaps list.
     */
    private void loadCgBitmap() {
        String themePath = OneKeyThemeDataManager.getInstance().getZipDirectoryByKey(this.themeId);
        if (!TextUtils.isEmpty(themePath)) {
            File themeDir = new File(themePath);
            if (themeDir.exists() && themeDir.isDirectory()) {
                Bitmap decodeBitmap = BitmapLoader.decodeBitmap(themePath + File.separator + "Active_CG_1.png");
                cachedCgBitmap = decodeBitmap;
                if (decodeBitmap != null) {
                    this.bitmaps.add(decodeBitmap);
                }
            }
        }
    }

    /**
     * Adds one full-view opaque white quad per call. It fades in over the 500 ms after each
     * timestamp and out over the next 500; for example, a mark at 4500 rises from 4500 to 5000 and
     * falls from 5000 to 5500. Each span ends 1000 after its mark, and every element must be a
     * Long.
     */
    private void addFadeAnimations(Object[] pointsObject) {
        long[] timeStamps = new long[pointsObject.length];
        long[] timeSpans = new long[pointsObject.length];
        AnimationSet2 animationSet = new AnimationSet2();
        for (int i = 0; i < pointsObject.length; i++) {
            timeStamps[i] = ((Long) pointsObject[i]).longValue();
            timeSpans[i] = timeStamps[i] + 1000;
            FloatAnimation fadeIn = new FloatAnimation();
            fadeIn.setStartValue(0.0f);
            fadeIn.setEndValue(1.0f);
            fadeIn.setStartTime(timeStamps[i]);
            fadeIn.setDuration(500);
            FloatAnimation fadeOut = new FloatAnimation();
            fadeOut.setStartValue(1.0f);
            fadeOut.setEndValue(0.0f);
            fadeOut.setStartTime(timeStamps[i] + 500);
            fadeOut.setDuration(500);
            animationSet.addAnimation(fadeIn);
            animationSet.addAnimation(fadeOut);
        }
        animationSet.updateBounds();
        GLQuadrangle quadrangle = new GLQuadrangle();
        quadrangle.setAlpha(1.0f);
        quadrangle.setPosX(0.0f);
        quadrangle.setGravity(1.0f);
        quadrangle.setPosY(0.0f);
        quadrangle.setWidth(this.viewWidth);
        quadrangle.setHeight(this.viewHeight);
        quadrangle.setColor(-1);
        quadrangle.setTimeStamps(timeStamps);
        quadrangle.setTimeSpans(timeSpans);
        quadrangle.setAnimation(animationSet);
        StickerFilter stickerFilter = new AlphaAnimationFilter();
        stickerFilter.addItem(quadrangle);
        this.introLayers.add(stickerFilter);
    }

    @Override
    public void attachIntro(FilterGroup filterGroup) {
        // Marks each boundary between clips 500 before it. The loop stops one short of the clip
        // count, so no mark follows the last clip, and an empty list gives no marks. Even
        // boundaries get the CG sweep and odd ones the white flash. Durations 2000, 3000, 1500,
        // 4000 give sweeps at 1500 and 6000 and a flash at 4500.
        List<TrimInfo> clipTimes = VideoEditDataManager.getInstance().getClipTimes();
        int clipCount = clipTimes.size() - 1;
        Set<Object> textTime = new HashSet();
        Set<Object> flashTime = new HashSet();
        long time = 0;
        for (int index = 0; index < clipCount; index++) {
            time += clipTimes.get(index).getScaledDuration();
            if (index % 2 == 0) {
                textTime.add(Long.valueOf(time - 500));
            } else {
                flashTime.add(Long.valueOf(time - 500));
            }
        }
        addPictureSequence(textTime.toArray());
        addFadeAnimations(flashTime.toArray());
        // Runs after both layer builders, so introLayers already holds the new layers when the
        // base class attaches the intro.
        super.attachIntro(filterGroup);
    }

    @Override
    public void attachEffects(FilterGroup filterGroup, int musicBeat) {
        // clearState has an empty body, so this only delegates to the base class.
        clearState();
        super.attachEffects(filterGroup, musicBeat);
    }

    @Override
    public void attachOutro(FilterGroup filterGroup) {
        // Builds the outro with its timeline starting at 0, before the base class attaches
        // outroLayers.
        buildEntranceAnimation(0);
        super.attachOutro(filterGroup);
    }

    @Override
    public void release() {
        // The static CG bitmap is dropped on every call, even repeated ones, so the next
        // addPictureSequence decodes it again.
        super.release();
        cachedCgBitmap = null;
        if (released) return;
        released = true;
        if (!shared.releaseLast()) return;
        // Throws if cachedPictures was never created; the shared list is cleared only once no
        // instance is live.
        cachedPictures.clear();
    }

    @Override
    public void setNameWithRenderer(String name, FilterGroup filterGroup) {
        // The text bitmaps come from getName() only inside buildEntranceAnimation, so the outro is
        // flushed and rebuilt here to show the new name. attachOutro also reloads pictures if
        // release emptied them.
        super.setNameWithRenderer(name, filterGroup);
        flushOutro(filterGroup);
        attachOutro(filterGroup);
    }

    private void clearState() {
    }
}
