/*
 * Draws a horizontally scrolling music timeline: a row of square video thumbnails, a grey track,
 * and one block per music item with tick marks, an icon, a title and a duration, plus a white
 * cursor at the screen centre. All content is shifted right by half the screen width, so scroll x
 * is the cursor's pixel position on the track. Touch input either scrolls the view, as a drag and
 * then a fling driven by a Scroller that computeScroll advances, or, once startItemDrag has picked
 * a block, moves that block between its neighbours and the track ends. Scroll position is reported
 * to the listener as a fraction of totalWidth. setWidth, setScrollRange and setMusics feed the
 * geometry that drawing, hit tests and time conversion read.
 */
package com.video.master.function.edit.music.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import androidx.annotation.Nullable;

import app.prefs.AbTestStore;
import app.stats.StatReporter;
import app.stats.event.StatEvent;

import com.cs.bd.commerce.util.DrawUtils;
import com.video.master.application.AppManager;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.function.edit.music.MusicDataManager;
import com.video.master.ui.MusicEditInfo;
import com.video.master.utils.DensityUtils;
import com.video.master.utils.logging.DebugLog;
import com.video.master.utils.time.TimeFormatter;
import com.zalmevik.video.master.R;

import java.util.ArrayList;
import java.util.List;

public class MusicVideoBarView extends View {

    /**
     * Items drawn as blocks: each item's getVolume() is read as its left pixel offset on the track
     * and getMaxDurationMs() as its pixel width, and item drags write the new offset back through
     * setVolume.
     */
    public List<MusicEditInfo> musicList = new ArrayList<>();
    /**
     * Drawn left to right with each bitmap's height as its horizontal step, so the bitmaps are
     * laid out as squares.
     */
    private ArrayList<Bitmap> thumbnails;

    /**
     * Pixel length of the track; it is also the denominator of the scroll fraction and of both
     * time conversions.
     */
    private int totalWidth;//录像编辑View的总宽度
    private TextPaint timeTextPaint;
    private Paint shapePaint;

    /**
     * Scroll x as tracked by the touch code; drags keep it within minScrollX..maxScrollX, and it
     * is the start point of every scroller animation.
     */
    private int startIndex;//相对于屏幕第一个像素的偏移
    private volatile boolean isFlinging;
    private boolean isDragging;
    private int xVelocity;
    private int minFlingVelocity;
    /**
     * Fling end point; together with startX it bounds the fling, and computeScroll ends the fling
     * when the scroller reaches either one.
     */
    private int finalX;
    private int startX;
    private Scroller scroller;

    /**
     * Recomputed on each draw: the index of the block under the cursor, or -1 if none.
     */
    private int currentMusicIndex = -1;
    /**
     * Block chosen by startItemDrag; -1 when no block is held. While isItemDragging is set, moves
     * shift this block instead of scrolling.
     */
    private int touchedMusicIndex = -1;
    private boolean isItemDragging = false;
    private OnItemClickListener itemClickListener;

    private int basePadding;//四周留白的基准
    private Bitmap iconBitmap;
    private int labelTextSize;
    private Paint labelPaint;
    private Paint bitmapPaint;

    private VelocityTracker velocityTracker;

    /**
     * Puts the text baseline at barHeight, which equals barTop, so drawMaxLabel places its label
     * 10 px above the top of the track.
     */
    public void measureLabelMetrics() {
        textBaselineY = barHeight;

        Paint.FontMetrics metric = timeTextPaint.getFontMetrics();
        Math.ceil(metric.bottom - metric.top);
    }

    /**
     * onScrollProgress comes from notifyScrollRatio on scroll changes and animation frames, and
     * onScrollRatioUpdated from notifyScrollRatioIfAttached on frames and when a gesture or fling
     * settles. onDragStateChanged is true from startItemDrag and false on release or cancel, and
     * onItemPositionChanged carries the dragged block's new start time in ms.
     */
    public interface OnViewChangeListener {
        void onItemPositionChanged(int index, int startTimeMs);

        void onDragStateChanged(boolean isDragging);

        void onTouchDown();

        void onScrollProgress(float progress);

        void onScrollRatioUpdated(float ratio);
    }

    private int shortTickHeight;
    private int mediumTickHeight;
    private int tallTickHeight;
    private int tallestTickHeight;
    private int barHeight;
    private int strokeWidth;
    private int tickWidth;
    private int screenWidth;

    private OnViewChangeListener viewChangeListener;
    private int currentScrollX;
    private int tickColor;
    private int cursorColor;
    private int textColor;
    private int centerLineColor;
    private int dragOffset;
    private Context context;
    private AbTestStore editPreferences;
    private int barTop;
    private int textBaselineY;

    public MusicVideoBarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicVideoBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        shortTickHeight = DensityUtils.dpToPx(context, 4);
        mediumTickHeight = DensityUtils.dpToPx(context, 8);
        tallTickHeight = DensityUtils.dpToPx(context, 15);
        tallestTickHeight = DensityUtils.dpToPx(context, 24);
        // 条的高度与顶部偏移都取90dp的一半
        barHeight = barTop = DensityUtils.dpToPx(context, 90) / 2;
        strokeWidth = DensityUtils.dpToPx(context, 2);
        tickWidth = DensityUtils.dpToPx(context, 2);
        basePadding = DensityUtils.dpToPx(context, 0);
        screenWidth = DensityUtils.getScreenWidth(context);
        tickColor = 0x33FFFFFF; // 半透明白色
        cursorColor = 0xFFFFFFFF;   // 纯白实心
        textColor = 0xFF982B2B;
        centerLineColor = 0xFFE93D3D; //红色
        shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shapePaint.setColor(tickColor);
        shapePaint.setStyle(Paint.Style.FILL);
        shapePaint.setStrokeWidth(strokeWidth);

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setColor(Color.BLACK);

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
        labelTextSize = DensityUtils.dpToPx(context, 11);
        labelPaint.setTextSize(labelTextSize);

        timeTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        timeTextPaint.setColor(textColor);
        timeTextPaint.setStyle(Paint.Style.FILL);
        timeTextPaint.setStrokeWidth(strokeWidth);
        float textFontSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, context.getResources().getDisplayMetrics());
        timeTextPaint.setTextSize(textFontSize);

        scroller = new Scroller(context);

        startIndex = 0;
        currentScrollX = 0;
        editPreferences = AppManager.getInstance().getPrefStore();
        editPreferences.getBoolean("first_edit", true);

        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        // Icon drawn near the left of any block at least 80 px wide.
        iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.a1x);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private int maxScrollX;
    private int minScrollX;

    /**
     * Negative bounds become 0. A maxScrollX of 0 turns off drag scrolling, flinging and clamping,
     * and makes drawContent show the red start line and its label.
     */
    public void setScrollRange(int min, int max) {
        minScrollX = min > 0 ? min : 0;
        maxScrollX = max > 0 ? max : 0;
    }

    /**
     * Clears scroll and gesture state and scrolls back to the track start. The scrollTo inside
     * scrollToPosition also reaches onScrollChanged, which reports progress to the listener.
     */
    public void reset() {
        currentScrollX = 0;
        startIndex = 0;
        finalX = 0;
        isDragging = false;
        touchDownX = 0;
        dragOffset = 0;
        scrollToPosition(0);
        invalidate();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        notifyScrollRatio();
    }

    @Override
    public void computeScroll() {
        // 判断Scroller是否执行完毕：
        if (isDragging || isFlinging) {
            if (scroller.computeScrollOffset()) {
                if (maxScrollX > 0 && scroller.getCurrX() < minScrollX) {//防止越界
                    scrollTo(minScrollX, 0);
                    startIndex = minScrollX;
                    notifyScrollRatio();
                } else if (maxScrollX > 0 && scroller.getCurrX() > maxScrollX) {//防止越界
                    scrollTo(maxScrollX, 0);
                    startIndex = maxScrollX;
                    notifyScrollRatio();
                } else {
                    notifyScrollRatio();
                    scrollTo(scroller.getCurrX(), 0);
                    if (isFlinging) {
                        startIndex = scroller.getCurrX();
                        // The fling ends as soon as the position reaches either bound. Example:
                        // startX 400 and finalX 900 stop it at 900 when scrolling forward, or at
                        // 400 if it is pushed back there.
                        if (finalX == startIndex || startX == startIndex) {
                            DebugLog.verbose("hancher", "停止");
                            isFlinging = false;
                            isDragging = false;
                        }
                    }

                    currentScrollX = scroller.getCurrX();

                    if (null != viewChangeListener) {
                        notifyScrollRatioIfAttached();
                    }

                    // 必须调用该方法，否则不一定能看到滚动效果 为了保证在非UI线程中能够正常刷新视图
                    postInvalidate();
                }
            } else {
                // The scroller has run out: the fling is marked over and startX and startIndex are
                // synced to where it stopped, so the next drag starts from there.
                if (isFlinging) {
                    isFlinging = false;
                    startX = startIndex = scroller.getCurrX();
                    if (null != viewChangeListener) {
                        notifyScrollRatioIfAttached();
                    }
                }
            }
        } else {
            // 判断Scroller是否执行完毕：
            if (!scroller.isFinished()) {
                scroller.forceFinished(true);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawContent(canvas);
    }

    private void drawContent(Canvas canvas) {
        currentMusicIndex = -1;
        // Half the screen width: with a 1080 px screen, track x 0 is drawn at 540. With scroll x
        // 0, the track start therefore sits under the centre cursor.
        int horizontalPadding = screenWidth / 2;

        if (this.thumbnails != null) {
            int thumbWidth = thumbnails.size();

            // 只绘制到屏幕右边缘为止
            for (int i = 0; i < thumbWidth && horizontalPadding + i * thumbnails.get(i).getHeight() < screenWidth + getScrollX(); i++) {
                // When height times count is more than totalWidth, the last thumbnail is scaled
                // into the remaining width. Example: ten 100 px thumbnails and totalWidth 950 put
                // the last one, squeezed to 50 px, at track x 900..950.
                if (i == thumbWidth - 1 && totalWidth < thumbnails.get(i).getHeight() * thumbWidth) {
                    Bitmap frame = thumbnails.get(i);
                    Rect srcRect = new Rect(0, 0, Math.abs(frame.getHeight()), Math.abs(frame.getHeight()));
                    Rect dstRect = new Rect(frame.getHeight() * i + horizontalPadding, 0, totalWidth + horizontalPadding, Math.abs(frame.getHeight()));
                    canvas.drawBitmap(frame, null, dstRect, bitmapPaint);
                } else {
                    canvas.drawBitmap(thumbnails.get(i), horizontalPadding + thumbnails.get(i).getHeight() * i, 0, bitmapPaint);
                }
            }
        }

        // With no scroll range, a red line marks the track start above the track and the max label
        // is drawn over it. The text paint is borrowed for this and its colour is restored
        // afterwards.
        if (maxScrollX == 0) {
            timeTextPaint.setColor(centerLineColor);
            canvas.drawLine(horizontalPadding, 0, horizontalPadding, barHeight, timeTextPaint);
            drawMaxLabel(canvas, horizontalPadding);
            timeTextPaint.setColor(textColor);
        }
        shapePaint.setColor(0x7F4D4D4D);
        shapePaint.setStyle(Paint.Style.FILL);
        // The grey track spans the whole totalWidth and lies under the music blocks.
        canvas.drawRect(horizontalPadding, barTop, totalWidth + horizontalPadding, barTop + barHeight, shapePaint);
        for (MusicEditInfo music : musicList) {
            // A block turns blue when the cursor lies within its span, ends included. Example:
            // left 200, width 300 and scroll x 350 give 200-350 ≤ 0 and 500-350 ≥ 0, so it is
            // blue. If spans share an edge, the later block wins currentMusicIndex.
            if (music.getVolume() - getScrollX() <= 0 && (music.getVolume() + music.getMaxDurationMs() - getScrollX()) >= 0) {
                currentMusicIndex = musicList.indexOf(music);
                shapePaint.setColor(0xFF248BFF); //蓝色
                shapePaint.setStyle(Paint.Style.FILL);
                canvas.drawRect(music.getVolume() + horizontalPadding, barTop, horizontalPadding + music.getVolume() + music.getMaxDurationMs(), barTop + barHeight, shapePaint);
            } else {
                shapePaint.setColor(0xFF4D4D4D); //灰色
                shapePaint.setStyle(Paint.Style.FILL);
                canvas.drawRect(music.getVolume() + horizontalPadding, barTop, horizontalPadding + music.getVolume() + music.getMaxDurationMs(), barTop + barHeight, shapePaint);
            }
            // The held block gets an extra blue fill-and-stroke 5 px wide, which makes it look
            // slightly larger than its neighbours. The stroke width is reset just below, before
            // the ticks.
            if (isItemDragging && musicList.indexOf(music) == touchedMusicIndex) {
                shapePaint.setColor(0xFF248BFF); //蓝色
                shapePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                shapePaint.setStrokeWidth(5);
                canvas.drawRect(music.getVolume() + horizontalPadding, barTop, horizontalPadding + music.getVolume() + music.getMaxDurationMs(), barTop + barHeight, shapePaint);
            }

            shapePaint.setStyle(Paint.Style.STROKE);
            shapePaint.setStrokeWidth(DrawUtils.dip2px(2));
            shapePaint.setColor(tickColor);
            //绘制刻度尺
            for (int i = music.getVolume() + 3; i <= music.getVolume() + music.getMaxDurationMs() - 3; i += strokeWidth + tickWidth) {

                // Only ticks inside the visible window, scroll x to scroll x + screen width in
                // drawn coordinates, are drawn.
                if (horizontalPadding + i > getScrollX() && horizontalPadding + i < screenWidth + getScrollX()) {
                    // Tick height comes from the tick's absolute track slot mod 8, so the pattern
                    // lines up with the track rather than the block start. Slots 0..7 give medium,
                    // short, medium, tall, tallest, tall, medium, short. Example: 8 px spacing and
                    // i = 32 give slot 4, the tallest tick. Every tick is centred vertically in
                    // the track.
                    int insureMaxIndex = i / (strokeWidth + tickWidth) % 8;
                    switch (insureMaxIndex) {
                        case 0:
                        case 2:
                        case 6:
                            canvas.drawLine(i + horizontalPadding, (barHeight - mediumTickHeight) / 2 + barTop, i + horizontalPadding, (barHeight + mediumTickHeight) / 2 + barTop, shapePaint);
                            break;
                        case 1:
                        case 7:
                            canvas.drawLine(i + horizontalPadding, (barHeight - shortTickHeight) / 2 + barTop, i + horizontalPadding, (barHeight + shortTickHeight) / 2 + barTop, shapePaint);
                            break;
                        case 3:
                        case 5:
                            canvas.drawLine(i + horizontalPadding, (barHeight - tallTickHeight) / 2 + barTop, i + horizontalPadding, (barHeight + tallTickHeight) / 2 + barTop, shapePaint);
                            break;
                        case 4:
                            canvas.drawLine(i + horizontalPadding, (barHeight - tallestTickHeight) / 2 + barTop, i + horizontalPadding, (barHeight + tallestTickHeight) / 2 + barTop, shapePaint);
                            break;
                    }
                }
            }

            // Block width chooses the label. Under 40 px there is nothing, 40..79 shows "...", and
            // 80..110 shows the icon only. Wider blocks show the icon, title and duration, with
            // the title cut when its estimated width (characters × text size) does not fit in
            // width - 80.
            if (music.getMaxDurationMs() < 40) {
                // 太窄，不显示
            } else if (music.getMaxDurationMs() >= 40 && music.getMaxDurationMs() < 80) {
                //文字的显示
                canvas.drawText("...", music.getVolume() + horizontalPadding + 25, barTop + barTop / 5 * 3, labelPaint);
            } else if (music.getMaxDurationMs() >= 80 && music.getMaxDurationMs() <= 110) {
                canvas.drawBitmap(iconBitmap, music.getVolume() + horizontalPadding + 25, barTop + barTop / 3, labelPaint);
            } else if (music.getTitle().length() * labelTextSize < music.getMaxDurationMs() - 80) {
                //icon和文字的显示
                canvas.drawBitmap(iconBitmap, music.getVolume() + horizontalPadding + 25, barTop + barTop / 3, labelPaint);
                canvas.drawText(music.getTitle(), music.getVolume() + horizontalPadding + 80, barTop + barTop / 5 * 3, labelPaint);
                final String formatTime = TimeFormatter.formatDuration(music.getClipLength());
                // The duration's left edge sits 110 px before the block's right end, and the title
                // starts 80 px after its left edge.
                canvas.drawText(formatTime, music.getVolume() + horizontalPadding + music.getMaxDurationMs() - 110, barTop + barTop / 3, labelPaint);
            } else { //适当的截取
                // Example: width 300 and text size 22 give (220/22) - 2 = 8, and the pre-decrement
                // keeps 7 characters plus "...". Reaching this branch means title length × size ≥
                // width - 80, so the cut stays inside the title.
                int textCount = (music.getMaxDurationMs() - 80) / labelTextSize - 2;
                canvas.drawBitmap(iconBitmap, music.getVolume() + horizontalPadding + 25, barTop + barTop / 3, labelPaint);
                final String formatTime = TimeFormatter.formatDuration(music.getClipLength());
                canvas.drawText(formatTime, music.getVolume() + horizontalPadding + music.getMaxDurationMs() - 110, barTop + barTop / 3, labelPaint);
                if (textCount > 0) {
                    final String text = music.getTitle().substring(0, --textCount) + "...";
                    canvas.drawText(text, music.getVolume() + horizontalPadding + 80, barTop + barTop / 5 * 3, labelPaint);
                } else {
                    canvas.drawText("...", music.getVolume() + horizontalPadding + 80, barTop + barTop / 5 * 3, labelPaint);
                }
            }
        }

        shapePaint.setColor(cursorColor);
        shapePaint.setStyle(Paint.Style.FILL);
        shapePaint.setStrokeWidth(strokeWidth);
        // The cursor is a white line at drawn x horizontalPadding + scroll x, which stays at the
        // screen centre. It runs from the top of the view to the bottom of the track (barHeight *
        // 2). Afterwards the paint is set back to the tick colour.
        canvas.drawLine(horizontalPadding + getScrollX(), 0, horizontalPadding + getScrollX(), barHeight * 2, shapePaint);
        shapePaint.setColor(tickColor);
    }

    private void drawMaxLabel(Canvas canvas, int x) {
        String label = context.getString(R.string.start_music_max);
        int labelHalfWidth = (int) timeTextPaint.measureText(label) / 2;

        // The label is centred on x, with its baseline 10 px above textBaselineY. That value is 0
        // until setWidth has called measureLabelMetrics.
        int labelX = x - labelHalfWidth;
        int labelY = textBaselineY - 10;
        canvas.drawText(label, labelX, labelY, timeTextPaint);
    }

    public int getTotalWidth() {
        return totalWidth;
    }

    public void setWidth(int videoDuration) {
        // The value becomes totalWidth, the pixel length used by drawing, hit tests, scroll
        // fractions and both time conversions.
        this.totalWidth = videoDuration;
        measureLabelMetrics();
    }

    public void scrollToTime(int i) {
        // Converts a time in ms to track pixels and jumps there. Example: width 1000 and a 20000
        // ms total put 5000 ms at scroll x 250.
        scrollToPosition(timeToPixel(i));
    }

    public void scrollToPosition(int i) {
        startIndex = i;
        scrollTo(startIndex, 0);
        currentScrollX = startIndex;
    }

    public void setThumbnailBitmap(ArrayList<Bitmap> thumbnailBitmapArrayList) {
        // The list is kept as passed. The redraw is posted when called off the main thread and
        // invalidated directly when on it.
        this.thumbnails = thumbnailBitmapArrayList;
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            postInvalidate();
        } else {
            invalidate();
        }
    }

    private int touchDownX;// 按下的坐标
    private int lastTouchX;


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // touchDownX and lastTouchX are overwritten with this x at the end of every event.
        // dragOffset in ACTION_MOVE is therefore the step since the previous event, not since the
        // finger went down.
        int currentX = (int) event.getX();
        int currentY = (int) event.getY();//view内部的坐标

        if (null == velocityTracker) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops a running fling, so the finger catches the timeline where it
                // is.
                if (!scroller.isFinished() && isFlinging) {
                    scroller.forceFinished(true);
                    isFlinging = false;
                    DebugLog.verbose("hancher", "点击停止惯性滑动");
                }
                // 按下的时候,记录触屏坐标
                isDragging = true;
                touchDownX = currentX;
                lastTouchX = currentX;
                if (null != viewChangeListener) {
                    viewChangeListener.onTouchDown();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                currentMusicIndex = -1;
                // With no scroll range, moves neither scroll the view nor shift a block.
                if (maxScrollX > 0) {
                    // Positive when the finger moves left. Example: previous x 500 and current x
                    // 480 give 20, which scrolls 20 px forward.
                    dragOffset = touchDownX - currentX;
                    if (!isItemDragging) {
                        // 防止越界
                        if (dragOffset < 0 && startIndex + dragOffset <= minScrollX) {
                            scroller.startScroll(startIndex, 0, minScrollX - startIndex, 0);
                            startIndex = minScrollX;
                            invalidate();
                        } else if (dragOffset < 0) {
                            scroller.startScroll(startIndex, 0, dragOffset, 0);
                            startIndex += dragOffset;
                            invalidate();
                        } else if (dragOffset > 0 && startIndex + dragOffset >= maxScrollX) {
                            scroller.startScroll(startIndex, 0, maxScrollX - startIndex, 0);
                            startIndex = maxScrollX;
                            invalidate();
                        } else if (dragOffset > 0) {
                            scroller.startScroll(startIndex, 0, dragOffset, 0);
                            startIndex += dragOffset;
                            invalidate();
                        }
                    } else {
                        // The block follows the finger, the opposite way to scrolling: a positive
                        // dragOffset (finger moving left) lowers its left offset. Each accepted
                        // step also updates its start time through pixelToTime.
                        int startRange = musicList.get(touchedMusicIndex).getVolume();
                        int choiceWidth = musicList.get(touchedMusicIndex).getMaxDurationMs();
                        if (dragOffset > 0) {
                            // The first block stops at 0. A step that would pass 0 is dropped
                            // rather than clamped, so the block stays where it was for that event.
                            if (touchedMusicIndex == 0) {
                                if (startRange - dragOffset >= 0) {
                                    if (startRange - dragOffset == 0) {
                                        musicList.get(touchedMusicIndex).setVolume(0);
                                        musicList.get(touchedMusicIndex).setStartPositionMs(pixelToTime(0));
                                    } else {
                                        musicList.get(touchedMusicIndex).setVolume(startRange - dragOffset);
                                        musicList.get(touchedMusicIndex).setStartPositionMs(pixelToTime(startRange - dragOffset));
                                    }
                                    invalidate();
                                }
                            } else if (musicList.size() > 1 && (startRange - dragOffset >= musicList.get(touchedMusicIndex - 1).getVolume() + musicList.get(touchedMusicIndex - 1).getMaxDurationMs() + 1)) {
                                musicList.get(touchedMusicIndex).setVolume(startRange - dragOffset);
                                musicList.get(touchedMusicIndex).setStartPositionMs(pixelToTime(startRange - dragOffset));
                                invalidate();
                            }
                        } else if (dragOffset < 0) {
                            // The last block's right end may not pass totalWidth. When it lands
                            // exactly on totalWidth, the start time is taken from one pixel
                            // earlier.
                            if (touchedMusicIndex == musicList.size() - 1) {
                                if (startRange + choiceWidth - dragOffset <= totalWidth) {
                                    if (startRange + choiceWidth - dragOffset == totalWidth) {
                                        musicList.get(touchedMusicIndex).setVolume(startRange - dragOffset);
                                        musicList.get(touchedMusicIndex).setStartPositionMs(pixelToTime(startRange - dragOffset - 1));
                                    } else {
                                        musicList.get(touchedMusicIndex).setVolume(startRange - dragOffset);
                                        musicList.get(touchedMusicIndex).setStartPositionMs(pixelToTime(startRange - dragOffset));
                                    }
                                    invalidate();
                                }
                            } else if (musicList.size() > 1 && (startRange + choiceWidth - dragOffset <= musicList.get(touchedMusicIndex + 1).getVolume() - 1)) {
                                musicList.get(touchedMusicIndex).setVolume(startRange - dragOffset);
                                musicList.get(touchedMusicIndex).setStartPositionMs(pixelToTime(startRange - dragOffset));
                                invalidate();
                            }
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                //视频模式下惯性滚动的计算和执行
                isDragging = false;
                if (!isItemDragging) {
                    // Velocity is in px per second and capped at 3600 in either direction.
                    velocityTracker.computeCurrentVelocity(1000, 60 * 60);
                    xVelocity = (int) velocityTracker.getXVelocity();
                    DebugLog.verbose("hancher", "速度： " + xVelocity);
                    // A release slower than the system's minimum fling speed reports the final
                    // scroll fraction at once, with no fling.
                    if (Math.abs(xVelocity) <= minFlingVelocity) {
                        if (null != viewChangeListener) {
                            DebugLog.verbose("hancher", "不做惯性运动，直接回调");
                            notifyScrollRatioIfAttached();
                        }
                    } else if (maxScrollX > 0) {
                        // An unfinished drag animation is jumped to its target first, so the fling
                        // starts from the scroll x that startIndex already holds.
                        if (!scroller.isFinished()) {
                            scroller.forceFinished(true);
                            scrollTo(startIndex, 0);
                            notifyScrollRatio();
                        }

                        startX = startIndex;
                        // Example: velocity -1500 (finger flicked left) gives finalX = start +
                        // 500, capped at maxScrollX. A positive velocity flings backward and is
                        // floored at 0. The fling itself runs at a fixed 3600 px/s between startX
                        // and finalX, and computeScroll stops it at either bound.
                        finalX = startIndex - xVelocity / 3;
                        DebugLog.verbose("lhc", "startX: " + startX + " finalX；" + finalX);
                        isFlinging = true;
                        if (xVelocity > 0) {
                            finalX = finalX <= 0 ? 0 : finalX;
                            scroller.fling(startIndex, 0, -60 * 60, 0, finalX, startX, 0, 0);
                        } else {
                            finalX = finalX >= maxScrollX ? maxScrollX : finalX;
                            scroller.fling(startIndex, 0, 60 * 60, 0, startX, finalX, 0, 0);
                        }
                    }
                } else {
                    // Releasing a held block reports its index and new start time, then the end of
                    // the item drag.
                    if (null != viewChangeListener) {
                        viewChangeListener.onItemPositionChanged(touchedMusicIndex, musicList.get(touchedMusicIndex).getStartPositionMs());
                    }
                    if (null != viewChangeListener) {
                        viewChangeListener.onDragStateChanged(false);
                    }
                }

                // The tracker is recycled after each gesture, and the next event obtains a fresh
                // one.
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }

                lastTouchX = currentX;
                resetDragState();
                break;

            default:
                // Any other action clears isDragging. A cancel also closes an item drag the same
                // way a release does, but never starts a fling.
                isDragging = false;
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (isItemDragging && null != viewChangeListener) {
                        viewChangeListener.onItemPositionChanged(touchedMusicIndex, musicList.get(touchedMusicIndex).getStartPositionMs());
                        viewChangeListener.onDragStateChanged(false);
                    }
                    if (null != velocityTracker) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    resetDragState();
                }
                break;
        }

        // This makes the next move's dragOffset a per-event step.
        touchDownX = currentX;
        lastTouchX = currentX;
        return true; // 到此说明事件被消耗掉了，不再向外传递；返回false,表示事件被向外传递（此view不消耗事件）
    }

    /**
     * Drops the held block and redraws so its highlight disappears.
     */
    private void resetDragState() {
        isItemDragging = false;
        touchedMusicIndex = -1;
        invalidate();
    }

    private void notifyScrollRatio() {
        // Scroll x over totalWidth, snapped to 1.0 above 0.998. Example: width 1000 gives 0.998 at
        // x 998 and 1.0 at x 999.
        if (currentScrollX * 1.0f / totalWidth > 0.998F) {
            viewChangeListener.onScrollProgress(1.0F);
        } else {
            viewChangeListener.onScrollProgress(currentScrollX * 1.0f / totalWidth);
        }
    }

    private void notifyScrollRatioIfAttached() {
        // Same fraction and snap as notifyScrollRatio, but sent as onScrollRatioUpdated and only
        // when a listener is set.
        if (viewChangeListener != null) {
            if (currentScrollX * 1.0f / totalWidth > 0.998F) {
                viewChangeListener.onScrollRatioUpdated(1.0F);
            } else {
                viewChangeListener.onScrollRatioUpdated(currentScrollX * 1.0f / totalWidth);
            }
        }
    }

    /**
     * Receives the block found under a tap by handleItemClick.
     */
    public interface OnItemClickListener {
        void onItemClick(MusicEditInfo music, int index);
    }

    /**
     * This value is as of the last draw.
     */
    public int getCurrentMusicIndex() {
        return currentMusicIndex;
    }

    /**
     * Because of the half-screen offset, scroll x is the cursor's pixel position on the track.
     */
    public int getCurrentMidPosition() {
        return getScrollX();
    }

    public int getInsertMusicIndex() {
        // Counts the blocks whose right end lies strictly left of the cursor. Blocks stay in
        // position order, so this is the list index for a new item. Example: blocks 0..100 and
        // 200..300 with the cursor at 250 give 1.
        int currentMidPos = getScrollX();
        int insertIndex = 0;
        for (MusicEditInfo item : musicList) {
            if (currentMidPos > item.getVolume() + item.getMaxDurationMs()) {
                insertIndex++;
            }
        }
        return insertIndex;
    }

    public int getSpecifiedFreeArea() {
        // Free pixels from the cursor to the nearest block start on its right, or to totalWidth if
        // there is none. Example: width 1000, cursor 250 and blocks starting at 200 and 600 give
        // min(750, 350) = 350. The block at 200 is ignored even though the cursor is inside it.
        int freeAreaEnd = totalWidth;
        int currentMidPos = getScrollX();
        freeAreaEnd -= currentMidPos;
        for (MusicEditInfo item : musicList) {
            if (currentMidPos < item.getVolume()) {
                if (item.getVolume() - currentMidPos < freeAreaEnd) {
                    freeAreaEnd = item.getVolume() - currentMidPos;
                }
            }
        }
        return freeAreaEnd;
    }

    public void handleItemClick(MotionEvent e) {
        // hitTestMusic returns {hit flag, index}, and the listener is called only on a hit.
        int[] touchMusic = hitTestMusic(e.getX(), e.getY());

        if (touchMusic[0] == 1) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(musicList.get(touchMusic[1]), touchMusic[1]);
            }
        }
    }

    private int findMusicIndexAt(float eventX, float eventY) {
        // Adds scroll x to the touch x to get drawn-content x, then tests it against each block's
        // drawn span, strictly inside. y must lie strictly between barTop and barTop * 2, which is
        // the track band because barHeight equals barTop. If blocks overlap, the later one wins.
        int horizontalPadding = screenWidth / 2;
        int touchItem = -1;
        float currentX = getScrollX() + eventX;
        float currentY = eventY;

        for (MusicEditInfo music : musicList) {
            if ((currentX > horizontalPadding + music.getVolume()) && (currentX < horizontalPadding + music.getMaxDurationMs() + music.getVolume())) {
                if (currentY > barTop && (currentY < barTop * 2)) {
                    touchItem = musicList.indexOf(music);
                }
            }
        }
        return touchItem;
    }

    private int[] hitTestMusic(float eventX, float eventY) {
        // Uses the same hit test as findMusicIndexAt, with x cut to an int, and returns {1, index}
        // on a hit or {0, 0} otherwise.
        int horizontalPadding = screenWidth / 2;
        int[] itemState = new int[]{0, 0};
        int currentX = (int) (getScrollX() + eventX);
        float currentY = eventY;
        for (MusicEditInfo music : musicList) {
            if ((currentX > horizontalPadding + music.getVolume())
                    && (currentX < horizontalPadding + music.getVolume() + music.getMaxDurationMs())) {
                if (currentY > barTop && (currentY < barTop * 2)) {
                    itemState[0] = 1;
                    itemState[1] = musicList.indexOf(music);
                }
            }
        }
        return itemState;
    }

    public void startItemDrag(MotionEvent event) {
        // Picks the block under the event. When there is a hit, the following moves shift it
        // instead of scrolling, the listener hears the drag start and a stat event records the
        // item's title and category. When nothing is hit, item drag stays off.
        touchedMusicIndex = findMusicIndexAt(event.getX(), event.getY());
        if (touchedMusicIndex != -1) {
            isItemDragging = true;
            if (null != viewChangeListener) {
                viewChangeListener.onDragStateChanged(true);
            }

            MusicEditInfo editInfo = musicList.get(touchedMusicIndex);
            StatEvent click = new StatEvent("c000_edit_music_drag");
            click.title = editInfo.getTitle();
            click.categoryName = MusicDataManager.getInstance().getCategoryName(editInfo.getSourceName());
            // A null source name is sent as "0".
            click.categoryId = editInfo.getSourceName() != null ? editInfo.getSourceName() : "0";
            StatReporter.report(click);
        } else {
            isItemDragging = false;
        }
        invalidate();
    }

    public void handleTapEvent(MotionEvent motionEvent) {
        handleItemClick(motionEvent);
    }

    private int timeToPixel(int time) {
        int videoDuration = VideoEditDataManager.getInstance().sumTrimmedDurations();
        DebugLog.verbose("commitAllowingStateLoss", "videoDuration: " + videoDuration);
        DebugLog.verbose("pj", "time: " + time);
        DebugLog.verbose("pj", "mWidth: " + totalWidth);
        // Scales a time by totalWidth over the summed trimmed durations. Example: width 1000 and
        // duration 20000 map 5000 to 250. The multiply is done in float to avoid int overflow.
        return (int) ((float) totalWidth * time / videoDuration);
    }

    private int pixelToTime(int pixel) {
        // Inverse of timeToPixel, dividing first in float. Example: width 1000 and a 20000 ms
        // total turn pixel 250 into 5000 ms.
        return (int) ((float) pixel / totalWidth * VideoEditDataManager.getInstance().sumTrimmedDurations());
    }

    public void setOnViewChangeListener(OnViewChangeListener viewChangeListener) {
        this.viewChangeListener = viewChangeListener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setMusics(List<MusicEditInfo> musicInfoList) {
        // The list is kept as passed, so item drags change offsets and start times on the caller's
        // own objects.
        this.musicList = musicInfoList;
        invalidate();
    }

    public void setThumbnailCount(int i) {
    }
}
