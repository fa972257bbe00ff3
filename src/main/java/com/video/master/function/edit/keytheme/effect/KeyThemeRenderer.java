/*
 * Keeps the filter lists that a one-key theme puts onto a FilterGroup: clip layers from
 * KeyThemeEffectBuilder, effect layers, and intro and outro lists. Each attach method adds one
 * list to the group, and each flush method removes it again and moves the removed filters into
 * renderedLayers. buildTransitions makes the effect layers: a black full-view quad with a float
 * animation that ends at the given start, and a frame-by-frame outro built from 36 drawables. The
 * decoded outro frames live in the static outroFrames list, shared by every renderer and counted
 * through outroUsers. release recycles outro bitmaps only once no other renderer still uses them.
 */
package com.video.master.function.edit.keytheme.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.animation.AccelerateInterpolator;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.video.master.application.WowApplication;
import com.video.master.function.edit.animbackground.AnimBackgroundItem;
import com.video.master.function.edit.keytheme.frame.ClipTimelineUtils;
import com.video.master.gpuimage.animation.FloatAnimation;
import com.video.master.gpuimage.animation.GLImageView;
import com.video.master.gpuimage.animation.GLQuadrangle;
import com.video.master.gpuimage.filter.AlphaAnimationFilter;
import com.video.master.gpuimage.filter.AnimatedRectFilter;
import com.video.master.gpuimage.filter.BaseFilter;
import com.video.master.gpuimage.filter.FilterGroup;
import com.video.master.gpuimage.filter.OverlayFilter;
import com.video.master.gpuimage.filter.StickerFilter;
import com.video.master.utils.DensityUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class KeyThemeRenderer {
    protected int viewWidth, viewHeight;

    protected int themeId = 0;
    protected String name = "";
    /**
     * Clip layers from the builder. flushLayers clears this list only when the group reports that
     * it removed them.
     */
    protected List<BaseFilter> layers = new ArrayList<>();
    protected List<BaseFilter> introLayers = new ArrayList<>();
    protected List<BaseFilter> outroLayers = new ArrayList<>();
    /**
     * Filled by buildTransitions and cleared by flushEffects; each attachEffects adds the whole
     * list to the group.
     */
    protected List<BaseFilter> effectLayers = new ArrayList<>();

    /**
     * Every filter that a flush took out of the group. It only grows, and getRenderedLayers
     * returns this same list.
     */
    protected List<BaseFilter> renderedLayers = new ArrayList<>();

    protected Context context;
    protected boolean visible = true;

    private KeyThemeEffectBuilder effectBuilder;

    /**
     * Bitmaps this renderer decoded itself. release recycles them unless they are outro frames
     * another renderer still uses.
     */
    protected Set<Bitmap> bitmaps = new HashSet<>();

    /**
     * Pictures that every live instance of one effect class shares, decoded once; the release of
     * the last live instance recycles them.
     */
    protected static final class SharedPictures {
        final List<Bitmap> bitmaps = new ArrayList<>();
        private int liveCount;

        void acquire() {
            liveCount++;
        }

        /** True when the last live instance was released; its pictures are then recycled. */
        boolean releaseLast() {
            // With two acquires, the first releaseLast drops the count to 1 and returns false; the
            // second reaches 0 and recycles.
            if (--liveCount > 0) return false;
            for (Bitmap bm : bitmaps) {
                bm.recycle();
            }
            bitmaps.clear();
            return true;
        }
    }

    private boolean outroBusy = false;
    private boolean introBusy = false;
    /**
     * Number of renderers that have built transitions and not yet released. It is read and written
     * only under the KeyThemeRenderer.class lock.
     */
    private static int outroUsers = 0;
    /**
     * Makes sure this renderer counts once in outroUsers, however often buildTransitions runs.
     */
    private boolean outroInUse = false;
    private boolean effectBusy = false;
    private float scaleFactor = 1.0f;
    private int baseWidth, baseHeight;

    public KeyThemeRenderer(Context context) {
        this.context = context;
        baseWidth = DensityUtils.getScreenWidth(context);
        // Both base sizes are the screen width, so the outro frames are laid out on a square.
        baseHeight = baseWidth;
        effectBuilder = new KeyThemeEffectBuilder(context);
    }

    /**
     * Decodes with density 1080 and target density 480, so BitmapFactory scales the image by
     * 480/1080; a frame 1080 pixels wide comes out about 480 wide.
     */
    private Bitmap decodeBitmap(int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inJustDecodeBounds = false;
        options.inScaled = true;
        options.inDensity = 1080;
        options.inTargetDensity = 480;
        options.inMutable = false;

        return BitmapFactory.decodeResource(WowApplication.getApp().getResources(), resId, options);
    }

    /**
     * onIntroStart runs before the intro list is added, so a subclass override can fill
     * introLayers first.
     */
    public synchronized void attachIntro(FilterGroup filterGroup) {
        while (introBusy) {
            // wait
        }

        onIntroStart();

        introBusy = true;
        for (BaseFilter filter : introLayers) {
            filterGroup.addFilter(filter);
        }
        introBusy = false;
    }

    /**
     * Appends new transition layers for start and adds the whole effect list to the group. Call
     * flushEffects between calls, or the layers from the earlier call are added again.
     */
    public synchronized void attachEffects(FilterGroup filterGroup, int start) {
        while (effectBusy) {
            // wait
        }
        effectBusy = true;
        buildTransitions(start);
        filterGroup.addFilters(effectLayers);
        effectBusy = false;
    }

    /**
     * Needs at least one edit item. With none, the builder returns null and addAll throws
     * NullPointerException.
     */
    public void attachLayers(FilterGroup group, boolean format, boolean resource) {
        layers.addAll(effectBuilder.buildLayers(format, resource));
        group.addFilters(layers);
    }

    public synchronized void attachOutro(FilterGroup filterGroup) {
        while (outroBusy) {
            // wait
        }

        onOutroStart();

        outroBusy = true;
        for (BaseFilter filter : outroLayers) {
            filterGroup.addFilter(filter);
        }
        outroBusy = false;
    }

    public List<BaseFilter> getRenderedLayers() {
        return renderedLayers;
    }

    public String getName() {
        return name;
    }

    public int getThemeId() {
        return themeId;
    }

    protected void onIntroStart() {
    }

    protected void onOutroStart() {

    }

    /**
     * Example: start 5000 places the quad from 3000 to 5000 with a 2000-long animation from 0 to
     * 1. Start 1500 clamps the beginning to 0 and shortens the animation to 1500.
     */
    protected void buildTransitions(int start) {
        long transitionTime = 2000;
        long timelinePos = start - transitionTime;
        if (start < transitionTime) {
            timelinePos = 0;
        }
        float timeRatio = start / ((float) transitionTime);
        if (start >= transitionTime) {
            timeRatio = 1;
        }

        GLQuadrangle fadeIn = new GLQuadrangle();
        fadeIn.setAlpha(0f);
        fadeIn.setPosX(0f);
        fadeIn.setPosY(0f);
        fadeIn.setWidth(viewWidth + 1);
        fadeIn.setHeight(viewHeight + 1);

        fadeIn.setStartTime(timelinePos);
        fadeIn.setEndTime(start);
        fadeIn.setColor(Color.BLACK);
        fadeIn.setGravity(1.0f);
        FloatAnimation aniFadeIn = new FloatAnimation();
        aniFadeIn.setStartValue(0.0f);
        aniFadeIn.setEndValue(1f);
        aniFadeIn.setDuration((long) (timeRatio * transitionTime));
        aniFadeIn.setStartTime(timelinePos);
        aniFadeIn.setInterpolator(new AccelerateInterpolator());
        aniFadeIn.setFillAfter(false);
        fadeIn.setAnimation(aniFadeIn);

        GLQuadrangle fadeOut = new GLQuadrangle();
        fadeIn.setAlpha(1f);
        fadeIn.setPosX(0f);
        fadeIn.setPosY(0f);
        fadeIn.setWidth(viewWidth + 1);
        fadeIn.setHeight(viewHeight + 1);

        fadeIn.setStartTime(fadeIn.getStartTime());
        fadeIn.setEndTime(Integer.MAX_VALUE);
        fadeIn.setColor(Color.BLACK);
        fadeIn.setGravity(1.0f);

        StickerFilter fadeAni = new AlphaAnimationFilter();
        fadeAni.addItem(fadeIn);
        fadeAni.addItem(fadeOut);
        effectLayers.add(fadeAni);

        // The class lock guards the shared frame list and the user count against other renderers.
        synchronized (KeyThemeRenderer.class) {
            // outroFrames is static, so the decoded frames are shared by every renderer until
            // the last renderer using them calls release().
            if (outroFrames == null || outroFrames.size() == 0) {
                outroFrames = new ArrayList<>(36);

                for (int i = 0; i < 36; i++) {
                    String indexStr = "";
                    if (i < 10) {
                        indexStr = "0" + i;
                    } else {
                        indexStr = "" + i;
                    }
                    // Names run from outro_00000 to outro_00035, with the index always written as
                    // two digits.
                    String filePath = "outro_000" + indexStr;

                    Bitmap bitmap = decodeBitmap(context.getResources().getIdentifier(filePath, "drawable", context.getPackageName()));
                    // A null decode result is skipped, so the list can hold fewer than 36 frames,
                    // which the size check below reports.
                    if (bitmap != null) {
                        bitmaps.add(bitmap);
                        WeakReference<BitmapDrawable> reference = new WeakReference<BitmapDrawable>(new BitmapDrawable(WowApplication.getApp().getResources(), bitmap));
                        AnimBackgroundItem animBackgroundItem = new AnimBackgroundItem();
                        animBackgroundItem.setDrawable(reference.get());
                        animBackgroundItem.setDuration(56);
                        animBackgroundItem.setPath(filePath);

                        outroFrames.add(animBackgroundItem);
                    }
                }
            }

            if (outroFrames == null) return;

            if (!outroInUse) {
                outroInUse = true;
                outroUsers++;
            }

            // timelinePos is the same beginning as the black quad's; shiftClipTimes receives it
            // before the frames' start and end times are read below.
            ClipTimelineUtils.shiftClipTimes(outroFrames, timelinePos);

            OverlayFilter filter = new AnimatedRectFilter();
            if (outroFrames.size() != 36) {
                FirebaseCrashlytics.getInstance().recordException(new Exception("结尾动画list的size = " + outroFrames.size() + Log.getStackTraceString(new Throwable())));
            }
            for (int j = 0; j < outroFrames.size(); j++) {
                AnimBackgroundItem item = outroFrames.get(j);
                // Frame 32, or the last frame when some are missing, is the reference: it is drawn
                // baseHeight × scaleFactor wide, and the other frames keep their size relative to
                // it. Example: base 1080, factor 1, reference 480 wide, frame 240 wide → 540.
                float width = baseHeight * scaleFactor / ((float) outroFrames.get((outroFrames.size() == 36 ? 32 : outroFrames.size() - 1)).getBitmap().getWidth() / item.getBitmap().getWidth());
                float height = baseWidth * scaleFactor / ((float) outroFrames.get((outroFrames.size() == 36 ? 32 : outroFrames.size() - 1)).getBitmap().getHeight() / item.getBitmap().getHeight());

                GLImageView imageView = new GLImageView();
                imageView.setWidth(width);
                imageView.setHeight(height);
                imageView.setStartTime(item.getStartTime());
                imageView.setEndTime(item.getEndTime());
                imageView.setGravity(1.0f);
                imageView.setBitmap(item.getBitmap());

                // The last frame never ends, so it stays on screen after the outro.
                if (j == outroFrames.size() - 1) {
                    imageView.setEndTime(Integer.MAX_VALUE);
                }

                filter.addItem(imageView);
            }

            effectLayers.add(filter);
        }
    }

    /**
     * Recycles this renderer's bitmaps. The shared outro frames stay while another renderer still
     * uses them; the last user recycles every decoded outro bitmap and drops the shared frame list,
     * so the next buildTransitions decodes the frames again.
     */
    public synchronized void release() {
        // With two renderers, the first release drops outroUsers to 1, skips the shared frames and
        // recycles only its other bitmaps. The second release drops it to 0 and recycles every
        // frame bitmap.
        synchronized (KeyThemeRenderer.class) {
            if (outroInUse) {
                outroInUse = false;
                outroUsers--;
            }
            boolean shared = outroUsers > 0 && outroFrames != null;

            for (Bitmap bitmap : bitmaps) {
                if (shared && isOutroBitmap(bitmap)) continue;
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }

            bitmaps.clear();

            if (outroFrames != null && !shared) {
                for (AnimBackgroundItem item : outroFrames) {
                    Bitmap bitmap = item.getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                outroFrames.clear();
                outroFrames = null;
            }
        }
    }

    /**
     * Compares by reference. The caller holds the class lock and needs outroFrames to be non-null,
     * which release ensures through shared.
     */
    private static boolean isOutroBitmap(Bitmap bitmap) {
        for (AnimBackgroundItem item : outroFrames) {
            if (item.getBitmap() == bitmap) return true;
        }
        return false;
    }

    /**
     * Moves the intro filters out of the group into renderedLayers; an empty list returns at once.
     */
    public synchronized void flushIntro(FilterGroup filterGroup) {
        while (introBusy) {
            // wait
        }
        if (introLayers.isEmpty()) return;
        introBusy = true;
        for (BaseFilter filter : introLayers) {
            filterGroup.removeFilter(filter);
            renderedLayers.add(filter);
        }
        introLayers.clear();
        introBusy = false;
    }

    public synchronized void flushEffects(FilterGroup filterGroup) {
        while (effectBusy) {
            // wait
        }
        if (effectLayers.isEmpty()) return;
        effectBusy = true;

        for (BaseFilter filter : effectLayers) {
            filterGroup.removeFilter(filter);
            renderedLayers.add(filter);
        }
        effectLayers.clear();
        effectBusy = false;
    }

    /**
     * Filters go to renderedLayers only when isResource is set. If removeFilters returns false,
     * the list stays, so a later call records the same filters again.
     */
    public void flushLayers(FilterGroup group, boolean isResource) {
        if (layers.isEmpty()) return;
        for (BaseFilter filter : layers) {
            if (isResource) {
                renderedLayers.add(filter);
            }
        }
        if (group.removeFilters(layers)) {
            layers.clear();
        }
    }

    public synchronized void flushOutro(FilterGroup filterGroup) {
        while (outroBusy) {
            // wait
        }
        if (outroLayers.isEmpty()) return;
        outroBusy = true;
        for (BaseFilter filter : outroLayers) {
            filterGroup.removeFilter(filter);
            renderedLayers.add(filter);
        }
        outroLayers.clear();
        outroBusy = false;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }


    public void setName(String name) {
        this.name = name;
    }

    /**
     * Also sizes the builder. Call this before attachLayers and attachEffects, which use these
     * sizes.
     */
    public void setSize(int viewWidth, int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        effectBuilder.setViewSize(viewWidth, viewHeight);
    }

    public void setNameWithRenderer(String name, FilterGroup filterGroup) {
        this.name = name;
    }

    /**
     * Shared by all renderers. buildTransitions fills it when it is null or empty, and release
     * empties it and sets it to null once no renderer uses it.
     */
    public static List<AnimBackgroundItem> outroFrames = null;
}
