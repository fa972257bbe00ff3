/*
 * A card stack that pulls views from an Adapter and keeps visibleCount cards on screen. The newest
 * card is added at the bottom (child index 0), and the front card has the highest child index.
 * onLayout and the adapter observer fill the stack through addNextCard, which advances position
 * through the adapter; layoutCard then scales and offsets each card by its distance from the
 * front. Only the front card gets a CardTouchListener. When its exit finishes, onSwipeDone
 * detaches it, notifies the EventCallback and adds the next adapter item. The swiped card is
 * removed only after a short delay, so during that window the stack holds one extra child and the
 * live card is second from the top.
 */
package com.video.master.function.recommend.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.video.master.os.ZAsyncTask;
import com.video.master.utils.logging.DebugLog;
import com.zalmevik.video.master.R;

import java.util.ArrayList;

public class RightToClickSwipeDeck extends FrameLayout {
    /**可见卡片的数目*/
    private static int visibleCount;
    private CardTouchListener topCardListener;
    private EventCallback eventCallback;
    private Adapter adapter;
    DataSetObserver dataSetObserver;
    private boolean swiping;
    private float rotationAngle;
    private float stackOffset;
    private float scaleStep;
    private boolean hasFrontZ;
    private boolean hasBackZ;
    private float swipeThreshold;
    private int leftImageId, rightImageId;

    private boolean hardwareAccelerationEnabled = true;
    /**
     * Index of the next adapter item to add; position minus the child count gives the adapter
     * index of the current front card.
     */
    int position = 0;
    /**
     * When set, the next card laid out moves instantly, because layoutCard clears the flag after
     * that one card. While set, it also stops setAdapter from resetting position.
     */
    private boolean skipAnimation = false;
    /**
     * Milliseconds a swiped card stays attached before it is removed.
     */
    private int animationDelay = 160;

    private int paddingTop, paddingLeft, paddingRight, paddingBottom;

    public RightToClickSwipeDeck(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by index from the SwipeDeck styleable. Defaults are 3 visible cards,
        // a rotation of 15, a stack offset of 15, a scale step of 0.93 per card and a swipe
        // threshold of 0.33.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SwipeDeck, 0, 0);
        try {
            visibleCount = ta.getInt(3, 3);
            rotationAngle = ta.getFloat(7, 15);
            stackOffset = ta.getDimension(2, 15);
            scaleStep = ta.getFloat(1, .93f);
            hasFrontZ = ta.getBoolean(5, true);
            hasBackZ = ta.getBoolean(6, false);
            ta.getInt(0, 0);
            swipeThreshold = ta.getFloat(4, .33f);
        } finally {
            ta.recycle();
        }
        // Padding is cached once here, and layout uses these copies rather than the live values.
        paddingBottom = getPaddingBottom();
        paddingLeft = getPaddingLeft();
        paddingRight = getPaddingRight();
        paddingTop = getPaddingTop();
        setClipToPadding(false);
        // With clipping off, cards that are scaled, offset or swiped can draw outside the deck's
        // bounds and padding.
        setClipChildren(false);
        setWillNotDraw(false);
        if (hasFrontZ) {
            ViewCompat.setTranslationZ(this, Float.MAX_VALUE);
        }
        // Checked after hasFrontZ, so when both flags are set the back value wins.
        if (hasBackZ) {
            ViewCompat.setTranslationZ(this, Float.MIN_VALUE);
        }
    }

    /**
     * 在最底层添加一张card
     */
    private void addCard(View nextCardView) {
        // Every re-added child gets these same params.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        nextCardView.setY(paddingTop);
        // Rebuilds the child list with the new view first, so it becomes the bottom card while
        // existing children keep their order above it.
        ArrayList<View> tempList = new ArrayList<View>();
        tempList.add(nextCardView);
        for (int i = 0; i < getChildCount(); i++) {
            tempList.add(getChildAt(i));
        }
        removeAllViews();
        for (View v : tempList) {
            addViewInLayout(v, -1, lp, true);
            // The new card's left and right images start hidden.
            if (leftImageId != 0) {
                nextCardView.findViewById(leftImageId).setAlpha(0);
            }
            if (rightImageId != 0) {
                nextCardView.findViewById(rightImageId).setAlpha(0);
            }
        }
        updateCardZOffsets();
    }

    private void addNextCard() {
        // Past the end of the adapter nothing is added, but the top card listener is still
        // rebound.
        if (position < adapter.getCount()) {
            View v = adapter.getView(position, null, this);
            if (hardwareAccelerationEnabled) {
                v.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
            addCard(v);
            ++position;
        }
        bindTopCardListener();
    }

    private void layoutCard(int i) {
        View v = getChildAt(i);
        int childCount = getChildCount();

        // Example with 3 cards, a scaleStep of 0.93 and a content height of 1000. The back card (i
        // = 0) has s = 0.93² ≈ 0.865 and is measured at 86.5% size. It is then moved down by 1000
        // × 0.135 ≈ 135, plus (2 − 0) × 15 = 30, so its bottom edge sits 30 below the front
        // card's. The front card (i = 2) gets s = 1 and stays at paddingTop.
        int cardsFromFront = childCount - 1 - i;
        float s = 1f;
        for (int j = 0; j < cardsFromFront; j++) {
            s *= scaleStep;
        }
        int contentWidth = (getWidth() - paddingLeft - paddingRight);
        float contentHeight = (getHeight() - paddingTop - paddingBottom);
        // OR-ing EXACTLY with the size gives an exact measure spec for the scaled content size.
        v.measure(MeasureSpec.EXACTLY | (int) (contentWidth * s), MeasureSpec.EXACTLY | (int) (contentHeight * s));
        int vWidth = v.getMeasuredWidth();
        int vHeight = v.getMeasuredHeight();

        // Cards are centred horizontally and laid out at paddingTop; they reach their place in the
        // stack by animating y afterwards.
        int left = (getWidth() - vWidth) / 2;
        int top = paddingTop;
        v.layout(left, top, left + vWidth, top + vHeight);

        float counterScaleOffset = contentHeight * (1 - s);
        float stackCompensation = (int) ((childCount - 1) * stackOffset - i * stackOffset) + counterScaleOffset;
        float y = paddingTop + stackCompensation;
        v.animate().setDuration(skipAnimation ? 0 : 160).y(y);
        skipAnimation = false;
    }

    private class LoadCardTask extends ZAsyncTask<View, Void, View> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DebugLog.verbose("RecommendManager", "onPreExecute");
        }

        @Override
        protected View doInBackground(View... params) {
            DebugLog.verbose("RecommendManager", "doInBackground");
            // Delays removal by animationDelay milliseconds and returns the card unchanged to
            // onPostExecute.
            SystemClock.sleep(animationDelay);
            return params[0];
        }

        @Override
        protected void onPostExecute(View v) {
            super.onPostExecute(v);
            DebugLog.verbose("RecommendManager", "onPostExecute");
            // The callback sees the child count from before this card is removed.
            if (eventCallback != null) {
                eventCallback.onCardRemoved(v, getChildCount());
            }
            removeView(v);
        }
    }

    private void detachTopCard() {
        // With visibleCount + 1 children, the topmost child is a card already waiting for removal,
        // so the one below it is the live front card.
        View topCard = getChildAt(getChildCount() - (getChildCount() == visibleCount + 1 ? 2 : 1));
        if (topCard != null) {
            topCard.setOnTouchListener(null);
            // The touch listener is cleared first, so the departing card takes no further
            // gestures.
            topCardListener = null;
            removeCardAsync(topCard);
        }
    }

    private void removeCardAsync(View topCard) {
        new LoadCardTask().executeOnExecutor(ZAsyncTask.DEFAULT_EXECUTOR, topCard);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void updateCardZOffsets() {
        // Translation Z needs API 21. Each child gets 10 × its index, so the front card sits
        // highest and the bottom card sits at 0.
        if (Build.VERSION.SDK_INT >= 21) {
            int cnt = getChildCount();
            for (int i = 0; i < cnt; i++) {
                View child = getChildAt(i);
                child.setTranslationZ(i * 10);
            }
        }
    }

    private void bindTopCardListener() {
        View topCard;
        if (getChildCount() == visibleCount + 1) {
            topCard = getChildAt(getChildCount() - 2); // If we're dealing
                                                       // with a stack
                                                       // overflow of
                                                       // cards then we
                                                       // need to get
                                                       // the second
                                                       // one from the
                                                       // top
        } else {
            topCard = getChildAt(getChildCount() - 1);
        }
        // Passed to CardTouchListener as given.
        int max = paddingLeft;
        int min = paddingTop;

        if (topCard != null) {
            CardTouchListener.Callback callback = new CardTouchListener.Callback() {
                @Override
                public void onTouchStart() {
                    if (eventCallback != null)
                        eventCallback.onSwipeStart();
                    swiping = true;
                }

                @Override
                public void onTouchEnd() {
                    if (eventCallback != null)
                        eventCallback.onSwipeEnd();
                    swiping = false;
                }

                @Override
                public void onCardClick() {
                }

                @Override
                public void onCardExited() {
                    // position already counts the cards in the stack, so subtracting the child
                    // count gives the adapter index of the card that left. For example, with 3
                    // cards filled from position 0, position is 3 and the first swipe reports 0.
                    final int cardIndex = position - getChildCount();
                    if (eventCallback != null)
                        eventCallback.onCardSwiped(cardIndex); // 哪一张card被滑走了
                }

                @Override
                public void onCardExitFinished() {
                    onSwipeDone();
                }
            };

            // Both images are optional; when an id is 0, the listener receives null for that
            // image.
            View rightImage = null;
            if (rightImageId != 0) {
                rightImage = topCard.findViewById(rightImageId);
            }
            View leftImage = null;
            if (leftImageId != 0) {
                leftImage = topCard.findViewById(leftImageId);
            }
            topCardListener = new CardTouchListener(topCard, callback, max, min, rotationAngle, swipeThreshold);

            topCardListener.setLeftView(leftImage);
            topCardListener.setRightView(rightImage);
            topCard.setOnTouchListener(topCardListener);
        }
    }

    public View getSelectedView() {
        throw new UnsupportedOperationException("Not supported");
    }

    /**
     * 替换移走卡片的回调
     */
    public void onSwipeDone() {
        // Computed before detaching and adding, so it still names the card that was swiped.
        final int cardIndex = position - getChildCount();
        detachTopCard();
        if (eventCallback != null) {
            eventCallback.onTopCardChanged(cardIndex);
        }
        addNextCard();
    }

    /**
     * 布局，用以定位卡片位置，大小
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // With no adapter or no items, position resets and all cards are dropped.
        if (adapter == null || adapter.getCount() == 0) {
            position = 0;
            removeAllViewsInLayout();
            return;
        }
        // Fills the stack up to visibleCount cards before positioning them; the loop starts from
        // the child count taken before any card is added.
        for (int i = getChildCount(); i < visibleCount; i++) {
            addNextCard(); // 一次性填满可见card总数
        }
        for (int i = 0; i < getChildCount(); i++) {
            layoutCard(i);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes whatever the mode. Children are measured later in layoutCard, not
        // here.
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        MeasureSpec.getMode(widthMeasureSpec);
        MeasureSpec.getMode(heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    public void removeView(View view) {
        super.removeView(view);
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;

        if (!skipAnimation) {
            position = 0; // reset the card position on the underlying data.
        }
        // 监听adapter的数据变化
        dataSetObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                int childCount = getChildCount();
                // New data only tops up a short stack, and the cards already shown are kept and
                // laid out again. A full stack is left alone.
                if (childCount < visibleCount) {
                    for (int i = childCount; i < visibleCount; i++) {
                        addNextCard();
                    }
                    // update card layout
                    for (int i = 0; i < getChildCount(); i++) {
                        layoutCard(i);
                    }
                }
            }

            @Override
            public void onInvalidated() {
                // When the data is invalidated, the stack is cleared and starts again from the
                // first item; the next layout refills it.
                position = 0;
                removeAllViews();
                requestLayout();
            }
        };
        // The new observer is registered on every call; the previous adapter's observer was
        // unregistered above.
        adapter.registerDataSetObserver(dataSetObserver);
        // Clears the current cards without an immediate relayout; requestLayout then makes
        // onLayout refill the stack from the new adapter.
        removeAllViewsInLayout();
        requestLayout();
    }

    public void setEventCallback(EventCallback eventCallback) {
        this.eventCallback = eventCallback;
    }

    public void setHardwareAccelerationEnabled(Boolean enabled) {
        hardwareAccelerationEnabled = enabled;
    }

    public void setLeftImage(int leftImageId) {
        this.leftImageId = leftImageId;
    }

    public void setRightImage(int rightImageId) {
        this.rightImageId = rightImageId;
    }

    /**
     * 设置当前positon的卡片，暂不支持
     */
    public void setSelection(int i) {
        throw new UnsupportedOperationException("Not supported");
    }

    public void setPositionCallback(PositionCallback positionCallback) {
    }

    public interface EventCallback {
        /**
         * 显示一定顺序的card，卡片滑动事件开始
         */
        void onSwipeStart();
        /**
         * 显示一定顺序的card，卡片滑动事件结束触发
         */
        void onSwipeEnd();
        /**
         *第一个card迁移走，显示下一个吧
         */
        void onTopCardChanged(int index);
        /**
         * 用户滑走 卡片
         * @param cardIndex 索引
         */
        void onCardSwiped(int cardIndex);

        /**
         * Called from LoadCardTask just before the swiped card is removed, with the child count
         * still including that card.
         */
        void onCardRemoved(View nextCard, int childCount);
    }

    public interface PositionCallback {
    }
}
