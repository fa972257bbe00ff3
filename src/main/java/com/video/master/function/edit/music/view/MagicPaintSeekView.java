/*
 * Draws a strip of paint items, each an icon bitmap tiled across the span of video time it covers.
 * Time maps to x as (time - startOffset) * pixelsPerMs, where pixelsPerMs is view width over
 * window length. addPaint starts an item with zero width, extendLastPaint stretches its right
 * edge, and layoutPaints recomputes every item for a new window and hides those outside it. The
 * newest visible item is drawn at full alpha and earlier ones at 180, while the blink animator
 * pulses the list's final item.
 */
package com.video.master.function.edit.music.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.video.master.application.WowApplication;
import com.video.master.function.edit.EditEventReporter;
import com.video.master.function.edit.magic.MagicPaintBean;
import com.video.master.function.edit.magic.MagicViewManager;
import com.video.master.utils.DensityUtils;
import com.video.master.utils.ListUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MagicPaintSeekView extends View {
    private Paint paint = new Paint();
    /**
     * Length of the visible window in ms, endOffset minus startOffset after layoutPaints.
     */
    private int videoDuration;
    /**
     * Example: a 1000 px wide view over a 20000 ms window gives 0.05 px per ms.
     */
    private float pixelsPerMs;
    /**
     * Number of items added since the last resetItemCount; the getCurrentAdd methods read that
     * many items back from the end of the list.
     */
    private int itemCount = 0;
    private List<PaintItem> items = new ArrayList<>();
    private int viewWidth;
    private ValueAnimator blinkAnimator;
    private boolean animating;
    /**
     * Semi-transparent black band 50 dp tall, drawn 10 dp above the strip; onMeasure sets its
     * right edge because getWidth() is still 0 when initView builds it.
     */
    private Rect highlightRect;
    private boolean maskVisible;
    /**
     * Start of the window in ms; every time-to-pixel conversion subtracts it and every
     * pixel-to-time conversion adds it back.
     */
    private int startOffset = 0;
    private int endOffset;

    private void updateScale() {
        // Stays 0 while the view has no width, which onDraw takes as the sign to try again.
        pixelsPerMs = (float) getWidth() / videoDuration;
    }

    /**
     * Scans from the end because items are kept in the order they were added; returns -1 when the
     * list is empty or every item is hidden.
     */
    private int findLastVisibleIndex() {
        if (!items.isEmpty()) {
            for (int i = items.size() - 1; i >= 0; i--) {
                if (!items.get(i).hidden) {
                    return i;
                }
            }
        }

        return -1;
    }

    public MagicPaintSeekView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Pulses alpha between 120 and 255, 600 ms each way, reversing until stopBlink cancels it;
        // it targets the list's final item whether hidden or not.
        blinkAnimator = ValueAnimator.ofInt(120, 255);
        blinkAnimator.setDuration(600);
        blinkAnimator.setRepeatMode(ValueAnimator.REVERSE);
        blinkAnimator.setRepeatCount(ValueAnimator.INFINITE);
        blinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                if (!items.isEmpty()) {
                    items.get(items.size() - 1).alpha = value;
                    invalidate();
                }
            }
        });

        highlightRect = new Rect(0, 0, getWidth(), DensityUtils.dpToPx(WowApplication.getApp(), 50));
    }

    public void addPaint(int time, MagicPaintBean entity) {
        // dim the previous one
        if (!items.isEmpty()) {
            // 180 is the dim level for items that are no longer the newest; the new item keeps its
            // default of 255.
            items.get(items.size() - 1).alpha = 180;
        }

        // add new one
        PaintItem item = new PaintItem(entity.getSeekIconPath());

        // calculate start position
        float startPos = (time - startOffset) * pixelsPerMs;
        // Example: time 6000 with startOffset 2000 at 0.05 px per ms puts both edges at 200 px;
        // endTime stays 0 until extendLastPaint sets it.
        item.startTime = time;
        item.bounds.left = startPos;
        item.bounds.right = startPos;
        item.magicPaint = entity;
        items.add(item);
        itemCount++;
    }

    public void hideMask() {
        maskVisible = false;
        invalidate();
    }

    /**
     * 删除当前保存之后的item
     */
    public void removeItemsFromCurrent() {
        // The saved count is the first index to drop, so with 3 saved and 5 items, indices 3 and 4
        // go; an index outside the list means nothing is unsaved.
        int currentIndex = MagicViewManager.getInstance().getSavedCount();
        if (!ListUtils.isValidIndex(items, currentIndex)) {
            return;
        }
        List<PaintItem> removedList = new ArrayList<>();
        for (int i = currentIndex; i < items.size(); i++) {
            removedList.add(items.get(i));
            // One decrement per removed item keeps itemCount from exceeding items.size().
            if (itemCount > 0) {
                itemCount--;
            }
        }
        items.removeAll(removedList);
        if (!items.isEmpty()) {
            // Removing the tail can leave a hidden item last, so the search moves to the newest
            // visible one before restoring full alpha.
            int lastIndex = findLastVisibleIndex();
            if (lastIndex >= 0)
                items.get(lastIndex).alpha = 255;
        }
        invalidate();
    }

    /**
     * Removes the newest visible item, then also drops every hidden item, and reports the removed
     * item's start time to the listener.
     */
    public void removeLastPaint(PaintRemoveListener listener) {
        if (!items.isEmpty()) {
            int lastIndex = findLastVisibleIndex();
            PaintItem lastPaint = items.get(lastIndex);
            PaintItem paint = items.get(lastIndex);
            items.remove(paint);
            List<PaintItem> removedList = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).hidden) {
                    removedList.add(items.get(i));
                }
            }
            items.removeAll(removedList);
            removedList.clear();

            if (!items.isEmpty()) {
                items.get(findLastVisibleIndex()).alpha = 255;
            }

            if (itemCount > 0) {
                itemCount--;
            }
            // Clamping accounts for the hidden items just removed, so the getCurrentAdd loops stay
            // inside the list.
            itemCount = Math.min(itemCount, items.size());

            if (listener != null) {
                // Converts the left edge back to ms with rounding: 200 px at 0.05 px per ms plus
                // startOffset 2000 gives 6000.
                listener.onPaintRemoved((int) (paint.bounds.left / pixelsPerMs + 0.5) + startOffset, lastPaint.magicPaint.getPaintName(), lastPaint.magicPaint.getPaintId());
            }

            invalidate();
        }
    }

    public void stopBlink() {
        if (animating) {
            blinkAnimator.cancel();
            animating = false;
        }
        // Cancelling leaves whatever alpha the animator last set, so the newest visible item is
        // put back to 255.
        if (!items.isEmpty() && findLastVisibleIndex() != -1) {
            items.get(findLastVisibleIndex()).alpha = 255;
            invalidate();
        }
    }

    /**
     * One paint on the strip: bounds is its pixel span at the bitmap's height, startTime and
     * endTime its span in ms, and hidden marks an item outside the current window.
     */
    class PaintItem {
        BitmapShader shader;
        public int startTime;
        public int endTime;
        public int alpha = 255;
        RectF bounds;
        MagicPaintBean magicPaint;
        /**
         * The icon path; the type-counting getters treat items with the same path as one type.
         */
        private String paintKey;
        boolean hidden;

        public PaintItem(String resName) {
            this.paintKey = resName;
            Bitmap bitmap = BitmapFactory.decodeFile(resName);
            if (bitmap == null) {
                // fall back to a blank bitmap when the icon can't be decoded
                bitmap = Bitmap.createBitmap(54, 54, Bitmap.Config.RGB_565);
            }
            // REPEAT along x tiles the icon across whatever width bounds has; CLAMP along y
            // repeats the edge pixels if the rect is taller.
            shader = new BitmapShader(bitmap,
                    Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
            // Width starts at zero and is changed only by addPaint, extendLastPaint and
            // layoutPaints.
            bounds = new RectF(0, 0, 0, bitmap.getHeight());
        }
    }

    /**
     * Lists each distinct icon once, in the order first added, as its paint id followed by "*",
     * hidden items included; icons A, B, A give "idA*idB*".
     */
    public String getAllAddedPaintId() {
        List<PaintItem> drawedItems = new ArrayList<>();
        for (int index = 0; index < items.size(); index++) {
            PaintItem item = items.get(index);
            boolean exist = false;
            for (PaintItem drawedItem : drawedItems) {
                if (drawedItem.paintKey.equals(item.paintKey)) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                drawedItems.add(item);
            }
        }
        StringBuilder sb = new StringBuilder("");
        for (PaintItem item : drawedItems) {
            sb.append(item.magicPaint.getPaintId());
            sb.append("*");
        }
        return sb.toString();
    }

    /**
     * id和次数
     */
    public String getAllAddedPaintIdAndNum() {
        // Counts visible items per paint id and writes "id*count_" for each; HashMap order is
        // unspecified, so ids x, x, y give "x*2_y*1_" in either order.
        Map<String, Integer> numMap = new HashMap<>();
        for (int index = 0; index < items.size(); index++) {
            if (!items.get(index).hidden) {
                String id = items.get(index).magicPaint.getPaintId();
                if (numMap.containsKey(id)) {
                    numMap.put(id, numMap.get(id) + 1);
                } else {
                    numMap.put(id, 1);
                }
            }
        }
        StringBuilder sb = new StringBuilder("");
        Set<String> keys = numMap.keySet();
        Iterator<String> it = keys.iterator();
        while (it.hasNext()) {
            String key = it.next();
            sb.append(key);
            sb.append("*");
            sb.append(numMap.get(key));
            sb.append("_");
        }
        return sb.toString();
    }

    /**
     * 获得魔法名称
     */
    public String getAllAddedPaintName() {
        List<PaintItem> drawedItems = new ArrayList<>();
        for (int index = 0; index < items.size(); index++) {
            PaintItem item = items.get(index);
            boolean exist = false;
            for (PaintItem drawedItem : drawedItems) {
                if (drawedItem.paintKey.equals(item.paintKey)) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                drawedItems.add(item);
            }
        }
        StringBuilder sb = new StringBuilder("");
        for (PaintItem item : drawedItems) {
            sb.append(item.magicPaint.getPaintName());
            sb.append("*");
        }
        return sb.toString();
    }

    /**
     * 名称+数量
     */
    public String getAllAddedPaintNameAndNum() {
        // Same as the id count but keyed by paint name, so different ids that share a name merge
        // into one count.
        Map<String, Integer> numMap = new HashMap<>();
        for (int index = 0; index < items.size(); index++) {
            if (!items.get(index).hidden) {
                String name = items.get(index).magicPaint.getPaintName();
                if (numMap.containsKey(name)) {
                    numMap.put(name, numMap.get(name) + 1);
                } else {
                    numMap.put(name, 1);
                }
            }
        }
        StringBuilder sb = new StringBuilder("");
        Set<String> keys = numMap.keySet();
        Iterator<String> it = keys.iterator();
        while (it.hasNext()) {
            String key = it.next();
            sb.append(key);
            sb.append("*");
            sb.append(numMap.get(key));
            sb.append("_");
        }
        return sb.toString();
    }

    /**
     * 获得总的类型个数
     */
    public int getTotalType() {
        // Counts distinct icon paths across all items, hidden ones included.
        List<PaintItem> drawedItems = new ArrayList<>();
        for (int index = 0; index < items.size(); index++) {
            PaintItem item = items.get(index);
            boolean exist = false;
            for (PaintItem drawedItem : drawedItems) {
                if (drawedItem.paintKey.equals(item.paintKey)) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                drawedItems.add(item);
            }
        }
        return drawedItems.size();
    }

    /**
     * 获得最后添加的贴纸开始位置
     */
    public int getLastIconStartPosition() {
        if (!items.isEmpty()) {
            // Truncates rather than rounds, so it can come out 1 ms below the time removeLastPaint
            // reports for the same item.
            return (int) (items.get(findLastVisibleIndex()).bounds.left / pixelsPerMs) + startOffset;
        }
        return 0;
    }

    /**
     * 获得最后添加的贴纸结束位置
     */
    public int getLastIconEndPosition() {
        if (!items.isEmpty()) {
            return (int) (items.get(findLastVisibleIndex()).bounds.right / pixelsPerMs) + startOffset;
        }
        return 0;
    }


    /**
     * 解析短视频使用的贴纸时间
     */
    public float getTotalTime() {
        int totalTime = 0;
        for (int index = 0; index < items.size(); index++) {
            PaintItem item = items.get(index);
            if (item.hidden) {
                continue;
            }
            // The compound assignment narrows to int each time, dropping the fraction of every
            // width.
            totalTime += item.bounds.right - item.bounds.left;
        }
        // Pixels back to seconds: 300 px at 0.05 px per ms is 6000 ms, so 6.0.
        return (totalTime / pixelsPerMs / 1000);
    }

    /**
     * 获得总的贴纸数量
     */
    public int getTotalAddedNum() {
        if (items == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).hidden) {
                continue;
            }
            count++;
        }
        return count;
    }

    public void layoutPaints(int startTime, int endTime) {
        synchronized (this) {
            // Recomputes only when the window length changes or the width is unknown, so a call
            // with the same length but a moved startTime changes nothing.
            if (videoDuration != endTime - startTime || viewWidth == 0) {
                startOffset = startTime;
                endOffset = endTime;
                videoDuration = endTime - startOffset;
                updateScale();

                for (int index = 0; index < items.size(); index++) {
                    PaintItem item = items.get(index);
                    item.alpha = 180;
                    // An item never extended keeps endTime 0, so it is hidden whenever the window
                    // starts at or after 0.
                    if (item.endTime <= startTime || item.startTime >= endTime) {
                        item.hidden = true;
                        continue;
                    }
                    // Example: window 2000 to 12000 on 1000 px gives 0.1 px per ms; an item from
                    // 1000 to 5000 gets left -99, clamped to 0, and right 300.
                    int left = (int) (((item.startTime - startTime) * pixelsPerMs) + 0.5);
                    if (left < 0) {
                        left = 0;
                    }
                    int right = (int) (((item.endTime - startTime) * pixelsPerMs) + 0.5);
                    if (right > getWidth()) {
                        right = getWidth();
                    }
                    item.bounds.left = left;
                    item.bounds.right = right;
                    item.hidden = false;
                }

                // After every item was dimmed to 180 above, only the newest visible one returns to
                // full alpha.
                if (findLastVisibleIndex() != -1) {
                    items.get(findLastVisibleIndex()).alpha = 255;
                }

                invalidate();
            }
        }
    }

    public void resetItemCount() {
        itemCount = 0;
    }

    public void startBlink(boolean isUndo) {
        if (!items.isEmpty()) {
            // Reports the undo event for the newest visible item; the pulse itself changes the
            // list's final item.
            PaintItem item = items.get(findLastVisibleIndex());
            EditEventReporter.reportMagicUndo(item.magicPaint.getPaintName(), item.magicPaint.getPaintId(), isUndo);
            blinkAnimator.start();
            animating = true;
        }
    }

    /**
     * 获得当前添加的贴纸时间长度
     */
    public float getCurrentAddTotalTime() {
        int totalTime = 0;
        // Walks itemCount items back from the end; the index check skips positions outside the
        // list.
        for (int index = 0; index < this.itemCount; index++) {
            int position = items.size() - index - 1;
            if (position < 0 || position >= items.size()) {
                continue;
            }
            PaintItem item = items.get(position);
            if (item.hidden) {
                continue;
            }
            totalTime += item.bounds.right - item.bounds.left;
        }
        return (totalTime / pixelsPerMs / 1000);
    }

    /**
     * 获得当前添加的类型个数
     */
    public int getCurrentAddTotalType() {
        List<PaintItem> drawedItems = new ArrayList<>();
        for (int i = 0; i < this.itemCount; i++) {
            // There is no index check here, so this depends on itemCount staying at or below
            // items.size().
            PaintItem item = items.get(items.size() - i - 1);
            boolean exist = false;
            for (PaintItem drawedItem : drawedItems) {
                if (drawedItem.paintKey.equals(item.paintKey)) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                drawedItems.add(item);
            }
        }
        return drawedItems.size();
    }

    /**
     * 判断是否存在未被隐藏的贴纸
     */
    public boolean hasVisiblePaint() {
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).hidden) {
                return true;
            }
        }
        return false;
    }

    public boolean isAnimating() {
        return animating;
    }

    public MagicPaintSeekView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void showMask() {
        maskVisible = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // pixelsPerMs is 0 until the view has a width, so scaling is retried on each draw until
        // then.
        if (pixelsPerMs == 0) {
            updateScale();
        }

        int lastIndex = findLastVisibleIndex();
        for (int i = 0; i < items.size(); i++) {
            // The band for a blinking item is drawn just before that item, covering the earlier
            // items but lying beneath the blinking one; the mask below is drawn after all items.
            if (i == lastIndex && animating) {
                canvas.translate(0, DensityUtils.dpToPx(WowApplication.getApp(), -10));
                paint.setARGB(130, 0, 0, 0);
                paint.setShader(null);
                canvas.drawRect(highlightRect, paint);
                canvas.translate(0, DensityUtils.dpToPx(WowApplication.getApp(), 10));
            }

            if (items.get(i).hidden) {
                continue;
            }

            // Centres each item vertically and undoes the translate afterwards so the next item
            // starts from the same origin.
            float y = (getHeight() - items.get(i).bounds.height()) / 2;
            canvas.translate(0, y);
            paint.setShader(items.get(i).shader);
            paint.setAlpha(items.get(i).alpha);
            canvas.drawRect(items.get(i).bounds, paint);
            canvas.translate(0, -y);
        }

        if (maskVisible) {
            canvas.translate(0, DensityUtils.dpToPx(WowApplication.getApp(), -10));
            paint.setARGB(130, 0, 0, 0);
            paint.setShader(null);
            canvas.drawRect(highlightRect, paint);
            canvas.translate(0, DensityUtils.dpToPx(WowApplication.getApp(), 10));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getWidth() reflects the last layout, so on early measures viewWidth is still 0; while it
        // is, a stored window is replayed through layoutPaints, whose viewWidth == 0 test forces a
        // recompute.
        if (viewWidth == 0) {
            if (endOffset != 0) {
                layoutPaints(startOffset, endOffset);
            }
        }
        viewWidth = getWidth();
        getHeight();
        highlightRect.right = getWidth();
        invalidate();
    }

    public void extendLastPaint(int timestamp) {
        if ((items.size() - 1) < 0) {
            return;
        }

        // Acts on the list's final item, hidden or not, and sets its endTime even when the right
        // edge does not move.
        float pos = (timestamp - startOffset) * pixelsPerMs;
        PaintItem item = items.get(items.size() - 1);
        RectF bounds = item.bounds;

        PaintItem lastItem = items.get(items.size() - 1);
        lastItem.endTime = timestamp;

        // Only a position past the left edge is applied, so the width never goes negative; a
        // later, smaller position past left can still shrink it.
        if (bounds.left < pos) {
            bounds.right = pos;
            invalidate();
        }
    }

    public void setVideoDuration(int videoDuration) {
        // Does not recompute pixelsPerMs; that happens in layoutPaints, or in onDraw while the
        // scale is still 0.
        this.videoDuration = videoDuration;
    }

    public interface PaintRemoveListener {
        /**
         * time is in ms, with startOffset added back as in the other pixel-to-time conversions.
         */
        void onPaintRemoved(int time, String paintName, String paintId);
    }
}
