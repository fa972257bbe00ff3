/*
 * Geometry and timing helpers for theme layers built from GLImageView frame sequences. The create
 * methods build frame views through FrameListBuilder and may append one tail view that holds the
 * last frame from the end of the sequence to the clip end. They then shift the whole list with
 * applyGravity, which takes its size from the first view and its shift from computeGravityOffset.
 * The fit, scale and center methods change views in place; centering reads the current size, so
 * sizing must come first. The ratio checks compare the crop ratio in VideoEditDataManager's merge
 * params exactly against fixed values.
 */
package com.video.master.function.edit.keytheme.theme.easter;

import android.util.Pair;
import android.view.Gravity;

import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.function.edit.data.EditMediaItem;
import com.video.master.function.edit.keytheme.frame.ClipTimings;
import com.video.master.function.edit.keytheme.frame.FrameListBuilder;
import com.video.master.function.edit.keytheme.onekey.OneKeyThemeDataManager;
import com.video.master.function.edit.keytheme.theme.ThemeComponent;
import com.video.master.function.edit.keytheme.theme.ThemeModel;
import com.video.master.gpuimage.animation.FloatAnimation;
import com.video.master.gpuimage.animation.GLImageView;
import com.video.master.gpuimage.scale.GPUImageScaleType;

import java.util.List;

/* layout 工具类
  *定义一些 View的 移动、宽、高、重心、居中、平铺
  *定义 View 的头尾、中间 显示的时间
  *设置View的统一的移动、平铺，缩放
  * */
public class LayoutUtils {

    /*给相应的view 设置重力的方向*/
    public static void applyGravity(List<GLImageView> views, int rectWidth, int rectHeight,
                             int gravity, float offsetX, float offsetY) {
        // Only the first view's size is measured, so every view in the list gets the same shift
        // and the list should hold views of one size; an empty list throws
        // IndexOutOfBoundsException.
        float viewWidth = views.get(0).getWidth();
        float viewHeight = views.get(0).getHeight();
        Pair<Float, Float> gravityOffset = computeGravityOffset(rectWidth, rectHeight, viewWidth,
                viewHeight, gravity, offsetX, offsetY);
        // A zero shift returns without touching the views, so any offsets they already carry are
        // kept rather than reset to zero.
        if (gravityOffset.first == 0f && gravityOffset.second == 0f) {
            return;
        }
        for (GLImageView view : views) {
            view.setOffsetX(gravityOffset.first);
            view.setOffsetY(gravityOffset.second);
        }
    }
    /**
     * 修改ImageView序列宽度和高度, 确保所有的宽度和高度一致
     */
    public static void setSizeAll(List<GLImageView> imageViews, float width, float height) {
        // Position is not changed here, so center the views after calling this.
        for (GLImageView view : imageViews) {
            view.setWidth(width);
            view.setHeight(height);
        }
    }

    /**  计算平铺的大小
     * @param imageView 计算显示尺寸的图片
     * @param width 参考的宽度
     * @param height 参考的高度
     */
    public static void fitInside(GLImageView imageView, float width, float height) {

        // v is the view's own width-to-height ratio; a zero height makes it infinite or NaN, with
        // no exception thrown.
        float v = imageView.getWidth() / imageView.getHeight();

        // A view that is wider in proportion than the reference gets the reference height and a
        // width beyond the reference width; otherwise it gets the reference width and a greater
        // height, so the result covers the whole reference area. For example, a 200x100 view
        // against 300x300 becomes 600x300.
        if (v > width / height) {
            imageView.setHeight(height);
            imageView.setWidth(height * v);
        } else {
            imageView.setWidth(width);
            imageView.setHeight(width / v);
        }
    }

    /**
     * 按纹理比例计算在参考区域内完整显示的大小
     * @param imageView 计算显示尺寸的图片
     * @param width 参考的宽度
     * @param height 参考的高度
     */
    public static void fitCover(GLImageView imageView, float width, float height) {
        // Uses the texture's pixel size rather than the current view size, and the cast forces
        // float division.
        float v = (float) imageView.getTextureWidth() / imageView.getTextureHeight();

        // A texture that is wider in proportion than the reference is fitted to the reference
        // width; otherwise it is fitted to the reference height, so the whole texture stays
        // inside. For example, a 1920x1080 texture in 1080x1080 becomes 1080 wide and 607.5 high.
        if (v > width / height) {
            imageView.setWidth(width);
            imageView.setHeight(width / imageView.getTextureWidth() * imageView.getTextureHeight());
        } else {
            imageView.setHeight(height);
            imageView.setWidth(height / imageView.getTextureHeight() * imageView.getTextureWidth());
        }
    }

    /**
     * Places the view so its center lands at the middle of a width-by-height area, based on its
     * current size; a 500-wide view in a 1080-wide area gets posX 290. Call it after any resizing.
     */
    public static void centerView(GLImageView imageView, float width, float height) {
        imageView.setGravity(0.0F);
        imageView.setPosX(width / 2 - imageView.getWidth() / 2);
        imageView.setPosY(height / 2 - imageView.getHeight() / 2);
    }
    /**
     * 居中ImageView序列， 平移图片序列到指定的中心坐标
     */
    public static void centerAll(List<GLImageView> imageViews, float centerX, float centerY) {
        for (GLImageView view : imageViews) {
            view.setGravity(0.0F);
            // Each view is centered using its own size, so views of different sizes still share
            // the given center point.
            view.setPosX(centerX - view.getWidth() / 2);
            view.setPosY(centerY - view.getHeight() / 2);
        }
    }

    /**根据重心的方向进行相应的偏移
     * 计算重心偏移地址
     * @param rectWidth 区域的宽度
     * @param rectHeight 区域的高度
     * @param viewWidth view的宽度
     * @param viewHeight view 的缩放高度
     * @param gravity 重力的方向
     * @param offsetX 相应的偏移量
     * @param offsetY 相应的偏移量
     */
    public static Pair<Float, Float> computeGravityOffset(int rectWidth, int rectHeight,
                                                          float viewWidth, float viewHeight, int gravity, float offsetX, float offsetY) {

        float diffX = 0;
        float diffY = 0;
        // A centered view with no offset needs no shift, so (0, 0) is returned before any size
        // math, and the callers then leave their views untouched.
        if (offsetX == 0 && offsetY == 0 && gravity == Gravity.CENTER) {
            return new Pair<>(0f, 0f);
        }

        // Half the spare room on each axis, which is the shift that moves a box centered in the
        // rectangle until it touches one edge. For a 1080 rectangle and a 540 view, deltaX is 270,
        // so LEFT gives -270 and RIGHT gives 270.
        float deltaX = (rectWidth - viewWidth) / 2;
        float deltaY = (rectHeight - viewHeight) / 2;
        // Only CENTER, the four single sides and the four corner pairs are accepted; any other
        // value, such as CENTER_HORIZONTAL alone or START, reaches the default branch and throws.
        switch (gravity) {
            case Gravity.CENTER:
                diffX = 0;
                diffY = 0;
                break;
            case Gravity.LEFT:
                diffX = -deltaX;
                diffY = 0;
                break;
            case Gravity.RIGHT:
                diffX = deltaX;
                diffY = 0;
                break;
            case Gravity.TOP:
                diffX = 0;
                diffY = -deltaY;
                break;
            case Gravity.BOTTOM:
                diffX = 0;
                diffY = deltaY;
                break;
            case Gravity.LEFT | Gravity.TOP:
                diffX = -deltaX;
                diffY = -deltaY;
                break;
            case Gravity.LEFT | Gravity.BOTTOM:
                diffX = -deltaX;
                diffY = deltaY;
                break;
            case Gravity.RIGHT | Gravity.TOP:
                diffX = deltaX;
                diffY = -deltaY;
                break;
            case Gravity.RIGHT | Gravity.BOTTOM:
                diffX = deltaX;
                diffY = deltaY;
                break;
            default:
                throw new IllegalArgumentException("Gravity setting incorrect.");
        }

        // The caller's offsets are added on top of the gravity shift, so CENTER with offsetX 10
        // and offsetY 0 yields (10, 0).
        return new Pair<>(diffX + offsetX, diffY + offsetY);
    }

    /**
     * @param startValue 开始值
     * @param startTime  开始时间
     * @param endTime    结束时间
     */
    public static FloatAnimation createAlphaAnimation(float startValue,
                                                             long startTime,
                                                             long endTime) {
        FloatAnimation alphaAnimation = new FloatAnimation();
        alphaAnimation.setStartTime(startTime);
        alphaAnimation.setEndTime(endTime);
        alphaAnimation.setStartValue(startValue);
        // The start and end values are both startValue, so the animation holds one constant value
        // from startTime to endTime, and fillAfter keeps that value afterwards.
        alphaAnimation.setEndValue(startValue);
        alphaAnimation.setFillAfter(true);
        return alphaAnimation;
    }

    // 适配背景图的屏幕
    public static List<GLImageView> createBackgroundClips(ThemeComponent component,
                                                           String frameFilePrefix,
                                                           int startIndex, int frames,
                                                           int duration,
                                                           int gravity,
                                                           long startTime,
                                                           long endTime
    ) {
        // Background clips take the full output size, no offsets, FIT scaling and a held last
        // frame, with useReset false.
        return createComponentClips(component, 0, 0, true, frameFilePrefix, startIndex, frames,
                duration, GPUImageScaleType.FIT, gravity, 0f, 0f,
                startTime, endTime, false, true);

    }

    // 适配图片的屏幕
    public static List<GLImageView> createImageClips(ThemeComponent component,
                                                      int imageWidth, int imageHeight,
                                                      String frameFilePrefix,
                                                      int startIndex, int frames,
                                                      int duration,
                                                      int gravity,
                                                      long startTime,
                                                      long endTime) {
        // Same as createBackgroundClips, but it uses the caller's image size instead of the output
        // size.
        return createComponentClips(component, imageWidth, imageHeight, false, frameFilePrefix,
                startIndex,
                frames, duration, GPUImageScaleType.FIT, gravity, 0f, 0f, startTime, endTime,
                false, true);

    }

    // 帧序列，最后一帧保持到结束时间
    public static List<GLImageView> createSplitTailClips(int dataIndex, int dataWidth,
                                                          int dataHeight,
                                                          boolean me, String frameFilePrefix,
                                                          int startIndex, int frames,
                                                          int duration,
                                                          GPUImageScaleType scaleType,
                                                          int gravity, float offsetX, float offsetY,
                                                          long clipStart, long clipEnd,
                                                          boolean useReset) {
        // endIndex is the index of the last frame, so frames 10 gives 9. It bounds the sequence
        // and also selects the frame built as the tail.
        final int endIndex = frames - 1;
        List<GLImageView> views = FrameListBuilder.buildSequentialFrameRange(dataIndex, dataWidth,
                dataHeight,
                frameFilePrefix, startIndex, endIndex, duration, scaleType,
                clipStart, false, useReset);
        // The tail starts after endIndex frames of the given duration each: clipStart 1000,
        // endIndex 9 and duration 40 give 1360. The tail then runs to clipEnd, and its length is
        // cast to int.
        long tailStart = clipStart + endIndex * duration;
        List<?> tails = FrameListBuilder.buildFrameList(dataIndex,
                dataWidth, dataHeight, frameFilePrefix, endIndex, 1,
                (int) (clipEnd - tailStart),
                scaleType, tailStart, clipEnd, useReset);

        // Only the first element of the tail list is used, cast to GLImageView; any other type
        // there throws ClassCastException. Appending it last keeps the list in time order.
        views.add((GLImageView) tails.get(0));

        // Gravity is measured against the output size given by dataWidth and dataHeight, using the
        // first view's size.
        applyGravity(views, dataWidth, dataHeight, gravity, offsetX, offsetY);

        return views;
    }

    /**
     *  适配图片的屏幕
     * @param gravity  重力的方向
     * @param offsetX x的偏移量
     * @param offsetY y的偏移量
     * @param clipStart 开始时间
     * @param clipEnd 结束时间
     */
    public static List<GLImageView> createLoopTailClips(int dataIndex, int dataWidth,
                                                         int dataHeight,
                                                         String frameFilePrefix,
                                                         int startIndex, int frames,
                                                         int duration,
                                                         GPUImageScaleType scaleType,
                                                         int gravity, float offsetX, float offsetY,
                                                         long clipStart, long clipEnd,
                                                         boolean useReset) {
        final int endIndex = frames - 1;
        // Matches createSplitTailClips except that the sequence comes from buildSequentialFrames
        // instead of buildSequentialFrameRange; the tail timing is the same.
        List<GLImageView> views = FrameListBuilder.buildSequentialFrames(dataIndex, dataWidth,
                dataHeight, frameFilePrefix, startIndex, endIndex, duration, scaleType,
                clipStart, false, useReset);
        long tailStart = clipStart + endIndex * duration;

        List<?> tails = FrameListBuilder.buildFrameList(dataIndex,
                dataWidth, dataHeight, frameFilePrefix, endIndex, 1, (int) (clipEnd - tailStart),
                scaleType, tailStart, clipEnd, useReset);

        views.add((GLImageView) tails.get(0));

        applyGravity(views, dataWidth, dataHeight, gravity, offsetX, offsetY);

        return views;
    }

    // 只用于图片移位适配屏幕 不会截取
    public static List<GLImageView> createFittedClips(ThemeComponent component,
                                                       int imageWidth, int imageHeight,
                                                       String frameFilePrefix,
                                                       int startIndex, int frames,
                                                       int duration, int gravity, float offsetX,
                                                       float offsetY,
                                                       long startTime, long endTime) {
        // With repeat false there is no tail view and the frame count is passed unchanged; unlike
        // the other wrappers, the caller's offsets are kept.
        return createComponentClips(component, imageWidth, imageHeight, false, frameFilePrefix,
                startIndex, frames, duration, GPUImageScaleType.FIT, gravity, offsetX, offsetY,
                startTime, endTime, false, false);
    }

    // 只用于图片移位适配屏幕 不会截取
    public static List<GLImageView> createComponentClips(ThemeComponent component,
                                                          int imageWidth, int imageHeight,
                                                          boolean screenWidth,
                                                          String frameFilePrefix,
                                                          int startIndex, int frames,
                                                          int duration, GPUImageScaleType scaleType,
                                                          int gravity, float offsetX, float offsetY,
                                                          long startTime, long endTime,
                                                          boolean useReset, boolean repeat) {
        // The theme id and output size come from the component, and the output size is always the
        // gravity rectangle, whatever image size the frames use.
        int dataIndex = component.getThemeId();
        int dataWidth = component.getOutputWidth();
        int dataHeight = component.getOutputHeight();

        List<GLImageView> views;
        // With repeat, one frame is held back from the sequence for the tail: frames 10 becomes 9,
        // the sequence is built with 9, and frame index 9 is then held from startTime + 9 *
        // duration until endTime.
        if (repeat) {
            frames = frames - 1;
        }
        // screenWidth replaces the caller's image size with the output size.
        if (screenWidth) {
            imageWidth = dataWidth;
            imageHeight = dataHeight;
        }
        views = FrameListBuilder.buildSequentialFrames(dataIndex, imageWidth, imageHeight,
                frameFilePrefix, startIndex, frames, duration, scaleType, startTime,
                useReset, false);

        if (repeat) {
            long tailStart = startTime + frames * duration;
            // The tail always receives false as its last flag, while the sequence received
            // useReset.
            List<?> tails = FrameListBuilder.buildFrameList(dataIndex,
                    imageWidth, imageHeight, frameFilePrefix, frames, 1, (int) (endTime - tailStart),
                    scaleType, tailStart, endTime, false);
            views.add((GLImageView) tails.get(0));
        }
        applyGravity(views, dataWidth, dataHeight, gravity, offsetX, offsetY);
        return views;
    }

    /**
     * Same steps as createComponentClips, except that the sequence comes from
     * buildSequentialFrameRange and loop is passed both to it and to the tail's buildFrameList.
     */
    public static List<GLImageView> createComponentClipsEx(ThemeComponent component,
                                                             int imageWidth, int imageHeight,
                                                             boolean screenWidth,
                                                             String frameFilePrefix,
                                                             int startIndex, int frames,
                                                             int duration, GPUImageScaleType scaleType,
                                                             int gravity, float offsetX, float offsetY,
                                                             long startTime, long endTime,
                                                             boolean useReset, boolean repeat,
                                                             boolean loop) {
        int dataIndex = component.getThemeId();
        int dataWidth = component.getOutputWidth();
        int dataHeight = component.getOutputHeight();

        List<GLImageView> views;
        if (repeat) {
            frames = frames - 1;
        }
        if (screenWidth) {
            imageWidth = dataWidth;
            imageHeight = dataHeight;
        }
        views = FrameListBuilder.buildSequentialFrameRange(dataIndex, imageWidth, imageHeight,
                frameFilePrefix, startIndex, frames, duration, scaleType, startTime,
                useReset, loop);

        if (repeat) {
            long tailStart = startTime + frames * duration;
            List<?> tails = FrameListBuilder.buildFrameList(dataIndex,
                    imageWidth, imageHeight, frameFilePrefix, frames, 1, (int) (endTime - tailStart),
                    scaleType, tailStart, endTime, loop);
            views.add((GLImageView) tails.get(0));
        }

        applyGravity(views, dataWidth, dataHeight, gravity, offsetX, offsetY);
        return views;
    }

    // 只用于图片移位适配屏幕 不会截取
    public static List<GLImageView> createScaledClips(int dataIndex, int dataWidth,
                                                       int dataHeight,
                                                       boolean screenWidth, String frameFilePrefix,
                                                       int startIndex, int frames,
                                                       int duration, GPUImageScaleType scaleType,
                                                       int gravity, float offsetX, float offsetY,
                                                       long clipStart, long clipEnd,
                                                       boolean useReset) {

        // The frame list covers the whole range from clipStart to clipEnd in one call, with no
        // separate tail view appended.
        List<GLImageView> views = FrameListBuilder.buildFrameListRanged(dataIndex, dataWidth,
                dataHeight, frameFilePrefix, startIndex, frames, duration,
                scaleType, clipStart, clipEnd, useReset);


        applyGravity(views, dataWidth, dataHeight, gravity, offsetX, offsetY);
        return views;
    }

    /**
     * The clip at pos starts at the sum of the trimmed durations before it. When pos is 0 or less
     * and the intro is enabled, the model's total duration is added; other positions get no such
     * addition.
     */
    public static long getSplitStart(List<EditMediaItem> editInfos, int pos, ThemeModel model) {
        long videoStart = ClipTimings.sumTrimDurationBefore(editInfos, pos);
        if (pos <= 0 && OneKeyThemeDataManager.getInstance().getSelection().isIntroEnabled()) {
            videoStart += model.getTotalDuration();
        }
        return videoStart;
    }

    /**
     * Reads the crop ratio from the shared merge params on every call. The checks below compare it
     * with Float.compare, so a ratio must equal the float constant exactly to match.
     */
    public static float currentRatio() {
        return VideoEditDataManager.getInstance().getMergeParams().cropRatio.getRatio();
    }

    public static boolean isSquareRatio() {
        return Float.compare(currentRatio(), 1.0F) == 0;
    }

    /**
     * Uses strict greater-than, so a square view does not count as landscape.
     */
    public static boolean isBothLandscape(GLImageView v1, GLImageView v2) {
        return v1.getWidth() > v1.getHeight() && v2.getWidth() > v2.getHeight();
    }

    /**
     * True for a square crop when both views are landscape, and for a 9:16 or 4:5 crop whatever
     * the views are.
     */
    public static boolean needsLandscapeFit(GLImageView v1, GLImageView v2) {
        return (isSquareRatio() && isBothLandscape(v1, v2)) || isPortrait916Ratio() || isFourFiveRatio();
    }

    /**
     * 1.7777778F is the float nearest to 16/9.
     */
    public static boolean isWideRatio() {
        return Float.compare(currentRatio(), 1.7777778F) == 0;
    }

    public static boolean isFourFiveRatio() {
        return Float.compare(currentRatio(), 0.8F) == 0;
    }

    public static boolean isPortrait916Ratio() {
        return Float.compare(currentRatio(), 0.5625F) == 0;
    }

    /**
     * Multiplies width and height but keeps the position, so scale before centering; s of 0.5
     * turns 1080x1920 into 540x960.
     */
    public static void scaleSize(GLImageView view, float s) {
        view.setWidth(view.getWidth() * s);
        view.setHeight(view.getHeight() * s);
    }

    /**
     * Each view is scaled from its own size, so views of different sizes keep their proportions to
     * each other.
     */
    public static void scaleAll(List<GLImageView> views, float s) {
        for (GLImageView view : views) {
            view.setWidth(view.getWidth() * s);
            view.setHeight(view.getHeight() * s);
        }
    }

    /**
     * Single-view form of applyGravity, with the same early return when the shift is zero.
     */
    public static void applyGravitySingle(GLImageView views, int rectWidth,
                                    int rectHeight,
                                    int gravity, float offsetX, float offsetY) {
        float viewWidth = views.getWidth();
        float viewHeight = views.getHeight();
        Pair<Float, Float> gravityOffset = computeGravityOffset(rectWidth, rectHeight, viewWidth,
                viewHeight, gravity, offsetX, offsetY);
        if (gravityOffset.first == 0f && gravityOffset.second == 0f) {
            return;
        }

        views.setOffsetX(gravityOffset.first);
        views.setOffsetY(gravityOffset.second);
    }

    /**
     * Scales a size laid out for a 1080-wide frame to the output width and truncates the result:
     * dataWidth 720 and dimension 100 give 66.67, returned as 66.
     */
    public static int scaleToScreen(float dataWidth, float dimension) {
        return (int) (dimension * (dataWidth / 1080f));
    }
}
