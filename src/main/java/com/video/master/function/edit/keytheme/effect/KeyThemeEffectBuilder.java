/*
 * Builds the picture track for a one-key theme. Each image item from the edit data becomes a
 * GLImageView, sized to the view according to the crop type and placed on a common timeline, and
 * all of them go into one overlay filter group. The running position pos adds up the scaled
 * duration of every item, videos included, so each image sits at its real place in the sequence.
 * When format is set, the selected theme id picks one of several builders that return scale,
 * translate or float animation sets whose lengths shrink for short clips. setViewSize must run
 * before buildLayers, because the sizing divides by the view width.
 */
package com.video.master.function.edit.keytheme.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.function.edit.VideoEditBitmapManager;
import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.edit.data.ImageInfo;
import com.video.master.function.edit.data.MediaInfo;
import com.video.master.function.edit.data.TrimInfo;
import com.video.master.function.edit.keytheme.onekey.OneKeyThemeDataManager;
import com.video.master.gpuimage.animation.AnimationSet2;
import com.video.master.gpuimage.animation.Animation2;
import com.video.master.gpuimage.animation.FloatAnimation;
import com.video.master.gpuimage.animation.GLImageView;
import com.video.master.gpuimage.animation.ScaleAnimation2;
import com.video.master.gpuimage.animation.TranslateAnimation2;
import com.video.master.gpuimage.filter.BaseFilter;
import com.video.master.gpuimage.filter.DefaultFilterGroup;
import com.video.master.gpuimage.filter.OverlayFilter;
import com.video.master.gpuimage.scale.GPUImageScaleType;
import com.video.master.utils.MediaUtil;

import java.util.ArrayList;
import java.util.List;

public class KeyThemeEffectBuilder {
    /**
     * Reused across calls. buildLayers clears it and returns this same list, so a caller that
     * keeps the returned list sees it emptied and refilled by the next build.
     */
    private List<BaseFilter> layers = new ArrayList<>();
    /**
     * Variant (0 or 1) picked by buildJitterEffect for index 0, which index 1 reads so it can take
     * the other variant. Only an index-0 call writes it, so if the first item is not an image, the
     * value left by an earlier build is used.
     */
    private int lastChoice = 0;

    /**
     * Target view size, set by setViewSize. Both start at 0, and the sizing in buildLayers divides
     * by viewWidth.
     */
    private int viewWidth, viewHeight;

    public KeyThemeEffectBuilder(Context context) {

    }

    /**
     * Scale-up of one image. For the first clip (left), the zoom from 1 to 1.3 starts at 0 and its
     * length follows the clip: durations up to 2667 give 2667, durations between 2667 and 4667
     * give exactly the clip length (3667 → ratio 0.5 → 1000 + 2667), and longer clips stop at
     * 4667. Other clips zoom from 1 to 1.1 starting at topPos, over min(duration, 4000), with
     * deceleration.
     */
    private Animation2 buildZoomTransition(int topPos, TrimInfo trimInfo, boolean left) {
        AnimationSet2 animationSet2 = new AnimationSet2();
        if (left) {
            long transitionTime = 2000;
            float timeRatio = 0;
            if (trimInfo.getScaledDuration() >= 2000 + transitionTime + 667) {
                timeRatio = 1;
            } else {
                timeRatio = (trimInfo.getScaledDuration() - (transitionTime + 667)) / ((float) transitionTime);
            }

            // Clips no longer than the fixed 2667 part get no extra time. Without this, the branch
            // above would give a negative ratio.
            if (trimInfo.getScaledDuration() <= transitionTime + 667) timeRatio = 0;


            ScaleAnimation2 in = new ScaleAnimation2();
            in.setFromScaleX(1f);
            in.setFromScaleY(1f);
            in.setToScaleX(1.3f);
            in.setToScaleY(1.3f);
            in.setStartTime(0);
            in.setDuration((long) (timeRatio * transitionTime) + transitionTime + 667);
            in.setInterpolator(new LinearInterpolator());
            animationSet2.addAnimation(in);
        } else {
            long transitionTime = 4000;
            float timeRatio = 0;
            if (trimInfo.getScaledDuration() >= transitionTime) {
                timeRatio = 1;
            } else {
                timeRatio = (trimInfo.getScaledDuration()) / ((float) transitionTime);
            }

            ScaleAnimation2 in = new ScaleAnimation2();
            in.setFromScaleX(1f);
            in.setFromScaleY(1f);
            in.setToScaleX(1.1f);
            in.setToScaleY(1.1f);
            in.setStartTime(topPos);
            in.setDuration((long) (timeRatio * transitionTime));
            in.setInterpolator(new DecelerateInterpolator());
            animationSet2.addAnimation(in);
        }
        animationSet2.setFillAfter(true);
        return animationSet2;
    }

    /**
     * Two chained scale steps starting at startPos, or at startPos + 2500 when index is 0. The
     * base ratio is min(duration / 3000, 1), and both steps scale with it: the first takes ratio ×
     * 500 − 1 and the second, which begins right after it, takes ratio × 2500.
     */
    private AnimationSet2 buildJitterEffect(long startPos, TrimInfo trimInfo, int index) {
        boolean first = index == 0;
        long transitionTime = 3000;
        float timeRatio = 0;
        if (trimInfo.getScaledDuration() >= transitionTime) {
            timeRatio = 1;
        } else {
            timeRatio = (trimInfo.getScaledDuration()) / ((float) transitionTime);
        }

        AnimationSet2 animationSet = new AnimationSet2();
        // Math.random() is below 1, so the cast gives only 0 or 1.
        int random = (int) (Math.random() * 2);

        // Index 0 records its pick and index 1 takes the opposite, so when the first two items are
        // both images their variants differ; later indexes stay random.
        if (first) {
            lastChoice = random;
        } else if (index == 1) {
            // the second clip takes the other variant than the first one
            random = lastChoice == 0 ? 1 : 0;
        }

        switch (random) {
            case 0: {
                ScaleAnimation2 in = new ScaleAnimation2();
                // The first clip waits 2500 before scaling, so its ratio uses the time left after
                // that wait: (duration − 2500) / 3000, capped at 1 and floored at 0. Example: 4000
                // → 0.5 → a first step of 249 and a second step of 1250.
                if (first) {
                    if (trimInfo.getScaledDuration() >= 2500 + transitionTime) {
                        timeRatio = 1;
                    } else {
                        timeRatio = (trimInfo.getScaledDuration() - 2500) / ((float) transitionTime);
                    }

                    if (timeRatio <= 0) timeRatio = 0;
                    in.setStartTime(startPos + 2500);
                } else {
                    in.setStartTime(startPos);
                }
                // Shrinks linearly from 4.8 to 1.2; the second step then starts again from 1 and
                // settles at 0.84.
                in.setFromScaleX(4.8f);
                in.setFromScaleY(4.8f);
                in.setToScaleX(1.2f);
                in.setToScaleY(1.2f);
                in.setDuration((long) (timeRatio * 500) - 1);
                in.setInterpolator(new LinearInterpolator());
                animationSet.addAnimation(in);


                ScaleAnimation2 in2 = new ScaleAnimation2();
                // Starts one past the first step's end time, so the two steps follow each other.
                in2.setStartTime(in.getEndTime() + 1);
                in2.setFromScaleX(1f);
                in2.setFromScaleY(1f);
                in2.setToScaleX(0.84f);
                in2.setToScaleY(0.84f);
                in2.setDuration((long) (timeRatio * 2500));
                in2.setInterpolator(new LinearInterpolator());
                animationSet.addAnimation(in2);
                break;

            }
            case 1: {
                ScaleAnimation2 in = new ScaleAnimation2();
                // Same first-clip timing as variant 0.
                if (first) {
                    if (trimInfo.getScaledDuration() >= 2500 + transitionTime) {
                        timeRatio = 1;
                    } else {
                        timeRatio = (trimInfo.getScaledDuration() - 2500) / ((float) transitionTime);
                    }

                    if (timeRatio <= 0) timeRatio = 0;
                    in.setStartTime(startPos + 2500);
                } else {
                    in.setStartTime(startPos);
                }
                // Grows from scale 0 to full size with the default interpolator, then keeps
                // growing to 1.25.
                in.setFromScaleX(0f);
                in.setFromScaleY(0f);
                in.setToScaleX(1f);
                in.setToScaleY(1f);
                in.setDuration((long) (timeRatio * 500) - 1);
                animationSet.addAnimation(in);


                ScaleAnimation2 in2 = new ScaleAnimation2();
                in2.setStartTime(in.getEndTime() + 1);
                in2.setFromScaleX(1f);
                in2.setFromScaleY(1f);
                in2.setToScaleX(1.25f);
                in2.setToScaleY(1.25f);
                in2.setDuration((long) (timeRatio * 2500));
                animationSet.addAnimation(in2);
                break;

            }
        }

        animationSet.setFillAfter(true);
        return animationSet;
    }

    /**
     * Same two-step shape as buildJitterEffect, but the variant is random for every clip. Variant
     * 0 delays the first clip by 2000 and uses ratio = (duration − 2000) / 3000, clamped to 0..1
     * (4000 → 0.667 → steps of 332 and 1665). Variant 1 ignores first and starts at startPos.
     */
    private AnimationSet2 buildPulseEffect(long startPos, TrimInfo trimInfo, boolean first) {
        long transitionTime = 3000;
        float timeRatio = 0;
        if (trimInfo.getScaledDuration() >= transitionTime) {
            timeRatio = 1;
        } else {
            timeRatio = (trimInfo.getScaledDuration()) / ((float) transitionTime);
        }

        AnimationSet2 animationSet = new AnimationSet2();
        int random = (int) (Math.random() * 2);
        switch (random) {
            case 0: {
                ScaleAnimation2 in = new ScaleAnimation2();
                if (first) {
                    if (trimInfo.getScaledDuration() >= 2000 + transitionTime) {
                        timeRatio = 1;
                    } else {
                        timeRatio = (trimInfo.getScaledDuration() - 2000) / ((float) transitionTime);
                    }

                    if (timeRatio <= 0) timeRatio = 0;
                    in.setStartTime(startPos + 2000);
                } else {
                    in.setStartTime(startPos);
                }
                // Pops in from scale 0 to 1, then grows slowly to 1.1.
                in.setFromScaleX(0f);
                in.setFromScaleY(0f);
                in.setToScaleX(1f);
                in.setToScaleY(1f);
                in.setDuration((long) (timeRatio * 500) - 1);
                animationSet.addAnimation(in);


                ScaleAnimation2 in2 = new ScaleAnimation2();
                in2.setStartTime(in.getEndTime() + 1);
                in2.setFromScaleX(1f);
                in2.setFromScaleY(1f);
                in2.setToScaleX(1.1f);
                in2.setToScaleY(1.1f);
                in2.setDuration((long) (timeRatio * 2500) - 1);
                animationSet.addAnimation(in2);

                break;
            }
            case 1: {
                ScaleAnimation2 in = new ScaleAnimation2();
                in.setStartTime(startPos);
                // Drops from 3× to 1.1, then eases from 1 down to 0.91, using the base ratio
                // min(duration / 3000, 1).
                in.setFromScaleX(3f);
                in.setFromScaleY(3f);
                in.setToScaleX(1.1f);
                in.setToScaleY(1.1f);
                in.setDuration((long) (timeRatio * 500) - 1);

                ScaleAnimation2 in2 = new ScaleAnimation2();
                in2.setStartTime(in.getEndTime() + 1);
                in2.setFromScaleX(1f);
                in2.setFromScaleY(1f);
                in2.setToScaleX(0.91f);
                in2.setToScaleY(0.91f);
                in2.setDuration((long) (timeRatio * 2500) - 1);


                animationSet.addAnimation(in);
                animationSet.addAnimation(in2);
                break;
            }
        }

        animationSet.setFillAfter(true);
        return animationSet;
    }

    /**
     * For the first clip (left), the ratio is min(duration / 4000, 1) and two chained steps
     * follow: an accelerating 1 → 1.35 over ratio × 1800 − 1, then a linear 1 → 1.11 over ratio ×
     * 2200 (duration 2000 → 0.5 → 899 and 1100). Other clips get a single 1 → 1.15 scale from
     * startPos over min(duration, 3000).
     */
    private Animation2 buildFadeEffect(int startPos, TrimInfo trimInfo, boolean left) {
        long transitionTime = 3000;
        float timeRatio = 0;


        AnimationSet2 animationSet = new AnimationSet2();

        if (left) {
            transitionTime = 4000;
            if (trimInfo.getScaledDuration() > transitionTime) {
                timeRatio = 1;
            } else {
                timeRatio = trimInfo.getScaledDuration() / ((float) transitionTime);
            }

            ScaleAnimation2 in = new ScaleAnimation2();
            // Starts at 0 rather than startPos. buildLayers passes left only for item 0, whose
            // start position is 0.
            in.setStartTime(0);
            in.setFromScaleX(1f);
            in.setFromScaleY(1f);
            in.setToScaleX(1.35f);
            in.setToScaleY(1.35f);
            in.setFillAfter(true);
            in.setDuration((long) (timeRatio * 1800) - 1);
            in.setInterpolator(new AccelerateInterpolator());

            ScaleAnimation2 in2 = new ScaleAnimation2();
            in2.setStartTime(in.getEndTime() + 1);
            in2.setFromScaleX(1f);
            in2.setFromScaleY(1f);
            in2.setToScaleX(1.11f);
            in2.setToScaleY(1.11f);
            in2.setDuration((long) (timeRatio * 2200));
            in2.setInterpolator(new LinearInterpolator());

            animationSet.addAnimation(in);
            animationSet.addAnimation(in2);
        } else {
            ScaleAnimation2 in = new ScaleAnimation2();

            if (trimInfo.getScaledDuration() > transitionTime) {
                timeRatio = 1;
            } else {
                timeRatio = trimInfo.getScaledDuration() / ((float) transitionTime);
            }
            in.setStartTime(startPos);
            in.setDuration((long) (timeRatio * transitionTime));
            in.setFromScaleY(1f);
            in.setFromScaleX(1f);
            in.setToScaleX(1.15f);
            in.setToScaleY(1.15f);
            animationSet.addAnimation(in);
        }

        animationSet.setFillAfter(true);
        return animationSet;
    }

    /**
     * Picks at random between a linear zoom in (1 → 1.25) and a zoom out (1.25 → 1), each running
     * from startPos over min(duration, 3000) − 1. For example, a 1500 clip gets 1499.
     */
    private AnimationSet2 buildBounceEffect(long startPos, TrimInfo trimInfo) {
        long transitionTime = 3000;
        float timeRatio = 0;
        if (trimInfo.getScaledDuration() >= transitionTime) {
            timeRatio = 1;
        } else {
            timeRatio = (trimInfo.getScaledDuration()) / ((float) transitionTime);
        }

        AnimationSet2 animationSet = new AnimationSet2();
        int random = (int) (Math.random() * 2);
        switch (random) {
            case 0: {
                ScaleAnimation2 in = new ScaleAnimation2();
                in.setStartTime(startPos);
                in.setFromScaleX(1f);
                in.setFromScaleY(1f);
                in.setToScaleX(1.25f);
                in.setToScaleY(1.25f);
                in.setDuration((long) (timeRatio * transitionTime) - 1);
                in.setInterpolator(new LinearInterpolator());
                animationSet.addAnimation(in);
                break;
            }
            case 1: {
                ScaleAnimation2 in = new ScaleAnimation2();
                in.setStartTime(startPos);
                in.setFromScaleX(1.25f);
                in.setFromScaleY(1.25f);
                in.setToScaleX(1f);
                in.setToScaleY(1f);
                in.setDuration((long) (timeRatio * transitionTime) - 1);
                animationSet.addAnimation(in);
                break;
            }
        }

        animationSet.setFillAfter(true);
        return animationSet;
    }

    /**
     * Every part starts at topPos + offset, which lets the first clip wait 2000 before it moves. A
     * 250-long float animation from 0 to 1 opens the set. Then one of four motions lasting the
     * scaled duration is added: a vertical drift from +8% to −8% of the image height or the
     * reverse, both held at a 1.16 scale, or a slow zoom from 1 to 1.1 or from 1.1 to 1.
     */
    private AnimationSet2 buildSlideEffect(GLImageView imageView, long topPos, TrimInfo trimInfo, long offset) {
        AnimationSet2 animationSet2 = new AnimationSet2();

        FloatAnimation fadeIn = new FloatAnimation();
        fadeIn.setDuration(250);
        fadeIn.setStartTime(topPos + offset);
        fadeIn.setStartValue(0.0f);
        fadeIn.setEndValue(1f);
        fadeIn.setInterpolator(new LinearInterpolator());
        animationSet2.addAnimation(fadeIn);


        FloatAnimation fadeOut = new FloatAnimation();
        fadeOut.setStartTime(topPos + trimInfo.getScaledDuration() - 250);
        fadeOut.setDuration(250);
        fadeOut.setStartValue(1.0f);
        fadeOut.setEndValue(0f);

        int random = (int) (Math.random() * 4);
        switch (random) {
            case 0: {
                TranslateAnimation2 translate = new TranslateAnimation2();
                translate.setStartTime(topPos + offset);
                translate.setFromX(0f);
                translate.setToX(0f);
                // Reads the height that buildLayers has already set on imageView, so the image
                // must be sized before this method is called.
                translate.setFromY((float) (imageView.getHeight() * 0.08));
                translate.setToY(-(float) (imageView.getHeight() * 0.08));
                translate.setDuration(trimInfo.getScaledDuration());
                translate.setRelative(true);

                animationSet2.addAnimation(translate);

                ScaleAnimation2 out = new ScaleAnimation2();
                out.setStartTime(topPos + offset);
                // 1.16 is 1 + 2 × 0.08, the same 8% per side as the drift.
                out.setFromScaleX(1.16f);
                out.setToScaleX(1.16f);
                out.setFromScaleY(1.16f);
                out.setToScaleY(1.16f);
                out.setDuration(trimInfo.getScaledDuration());
                animationSet2.addAnimation(out);
                break;
            }
            case 1: {
                TranslateAnimation2 translate = new TranslateAnimation2();
                translate.setStartTime(topPos + offset);
                translate.setFromX(0f);
                translate.setToX(0f);
                translate.setFromY(-(float) (imageView.getHeight() * 0.08));
                translate.setToY((float) (imageView.getHeight() * 0.08));
                translate.setDuration(trimInfo.getScaledDuration());
                translate.setRelative(true);

                animationSet2.addAnimation(translate);

                ScaleAnimation2 out = new ScaleAnimation2();
                out.setStartTime(topPos + offset);
                out.setFromScaleX(1.16f);
                out.setToScaleX(1.16f);
                out.setFromScaleY(1.16f);
                out.setToScaleY(1.16f);
                out.setDuration(trimInfo.getScaledDuration());
                animationSet2.addAnimation(out);
                break;
            }
            case 2: {
                ScaleAnimation2 in = new ScaleAnimation2();
                in.setStartTime(topPos + offset);
                in.setFromScaleX(1.0f);
                in.setFromScaleY(1.0f);
                in.setToScaleX(1.1f);
                in.setToScaleY(1.1f);
                in.setDuration(trimInfo.getScaledDuration());
                animationSet2.addAnimation(in);
                break;
            }
            case 3: {
                ScaleAnimation2 in = new ScaleAnimation2();
                in.setStartTime(topPos + offset);
                in.setFromScaleX(1.1f);
                in.setFromScaleY(1.1f);
                in.setToScaleX(1.0f);
                in.setToScaleY(1.0f);
                in.setDuration(trimInfo.getScaledDuration());
                animationSet2.addAnimation(in);
                break;
            }
        }


        animationSet2.setFillAfter(true);
        return animationSet2;
    }

    // 这里生成各个片段
    public List<BaseFilter> buildLayers(boolean format, boolean resource) {
        // Returns null when there are no edit items. Otherwise it returns the layers field, which
        // holds one group with every image item, or is empty when no item is an image.
        layers.clear();
        List<EditMediaItem> editItems = VideoEditDataManager.getInstance().getEditItems();

        if (editItems == null || editItems.size() == 0) return null;
        OneKeyThemeDataManager data = OneKeyThemeDataManager.getInstance();
        // The selected theme id decides below which animation builder each image gets.
        int needBuildType = data.getSelection().getThemeId();

        OverlayFilter filter = new DefaultFilterGroup();
        // pos is the timeline start of item i: the sum of the scaled durations of all earlier
        // items, whether images or not.
        int pos = 0;
        int size = editItems.size();
        for (int i = 0; i < size; i++) {
            EditMediaItem item = editItems.get(i);
            MediaInfo mediaInfo = item.getMediaInfo();
            TrimInfo trimInfo = item.getTrimInfo();

            if (mediaInfo instanceof ImageInfo) {
                // Decodes into the bitmap cache only when the path is not cached yet and resource
                // is set. The size estimate is width × height × 4 bytes (1000 × 800 → 3,200,000),
                // and decoding is skipped when isOverIfPut returns true for that size.
                if (VideoEditBitmapManager.Instance.get(mediaInfo.getPath()) == null) {
                    if(resource){
                        int width = ((ImageInfo) mediaInfo).getOriginalWidth();
                        int height = ((ImageInfo) mediaInfo).getOriginalHeight();
                        long bitmapSize = mediaInfo.getCorrectedWidth() * mediaInfo.getCorrectedHeight() * 4;
                        if (!VideoEditBitmapManager.Instance.isOverIfPut(bitmapSize)) {
                            Bitmap bitmap = MediaUtil.decodeBitmapRotated(mediaInfo.getPath(), width, height, ((ImageInfo) mediaInfo).getRotationDegrees());
                            VideoEditBitmapManager.Instance.put(mediaInfo.getPath(), bitmap);
                        }
                    }

                }
                // A view is made for every image, cached or not; the decode above only fills the
                // cache.
                GLImageView imageView = new GLImageView();

                ImageInfo imageInfo = (ImageInfo) mediaInfo;

                imageView.setTextureWidth(imageInfo.getOriginalWidth());
                imageView.setTextureHeight(imageInfo.getOriginalHeight());

                // Both ratios are height over width. Example: a 1080 × 1920 view (1.778) and a
                // square image (1). FIT gives 1080 × 1080, which fits inside the view; every other
                // scale type gives 1920 × 1920, which covers it.
                float viewRatio = (float) viewHeight / (float) viewWidth;
                float ratio = (float) mediaInfo.getHeight() / (float) mediaInfo.getWidth();
                GPUImageScaleType scaleType = VideoEditDataManager.getInstance().getMergeParams().cropType;
                switch (scaleType) {
                    case FIT:
                        if (viewRatio > ratio) {
                            imageView.setWidth(viewWidth);
                            imageView.setHeight(viewHeight * ratio / (viewRatio) );
                        } else {
                            imageView.setWidth(viewWidth / ratio * (viewRatio));
                            imageView.setHeight(viewHeight);
                        }
                        break;
                    default:
                        if (viewRatio > ratio) {
                            imageView.setWidth(viewWidth / ratio * (viewRatio));
                            imageView.setHeight(viewHeight);
                        } else {
                            imageView.setWidth(viewWidth);
                            imageView.setHeight(viewHeight * ratio / (viewRatio));
                        }
                        break;
                }


                // The trim start is divided by 1000 before being added to pos, so trim times use a
                // unit 1000 times finer than the timeline.
                imageView.setStartTime((long) (pos + trimInfo.getStartTime() / 1000f));

                // The last item never ends, so it stays on screen after the timeline. Every other
                // item ends one before pos + trim end / 1000.
                if (i + 1 == size) {
                    imageView.setEndTime(Integer.MAX_VALUE);
                } else {
                    imageView.setEndTime((long) (pos + trimInfo.getEndTime() / 1000f) - 1);
                }

                imageView.setPath(mediaInfo.getPath());
                imageView.setDegree(imageInfo.getRotationDegrees());
                imageView.setGravity(1.0f);

                long startPos = pos;

                // With format off, images are placed without any animation.
                if (format) {
                    // animation style depends on the selected theme type
                    switch (needBuildType) {
                        // Each listed theme id has its own builder; any other id leaves the image
                        // without animation. i == 0 refers to the first edit item, so when that
                        // item is a video, no image gets the first-clip timing.
                        case 31852:
                            imageView.setAnimation(buildBounceEffect(startPos, trimInfo));
                            break;
                        case 31853:
                            imageView.setAnimation(buildFadeEffect((int) startPos, trimInfo, i == 0));
                            break;
                        case 31854:
                            imageView.setAnimation(buildZoomTransition((int) startPos, trimInfo, i == 0));
                            break;
                        case 31855:
                            imageView.setAnimation(buildJitterEffect(startPos, trimInfo, i));
                            break;
                        // The first item's slide starts 2000 after its clip begins.
                        case 31856: {
                            if (i == 0) imageView.setAnimation(buildSlideEffect(imageView, startPos, trimInfo, 2000));
                            else imageView.setAnimation(buildSlideEffect(imageView, startPos, trimInfo, 0));
                            break;
                        }
                        case 31857:
                            imageView.setAnimation(buildPulseEffect(startPos, trimInfo, i == 0));
                            break;
                    }
                }

                filter.addItem(imageView);
            }
            // Runs for every item, so video durations also move the timeline forward.
            pos += trimInfo.getScaledDuration();
        }

        // The group is added only when at least one image went into it.
        if (filter.getItems().size() > 0) {
            layers.add(filter);
        }
        return layers;
    }

    /**
     * Call this before buildLayers. With a width of 0, the ratios divide by zero and the computed
     * sizes are unusable.
     */
    public void setViewSize(int viewWidth, int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

}
