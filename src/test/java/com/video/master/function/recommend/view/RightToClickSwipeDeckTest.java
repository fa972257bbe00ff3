/*
 * Robolectric tests of RightToClickSwipeDeck, built directly inside a bare Activity with an
 * ArrayAdapter of strings and laid out at a fixed 1000 by 1500 pixels. A long rightward drag must
 * swipe the front card, fire the callbacks in order and deal a new card. A short drag must swipe
 * nothing and bring the card back to zero rotation. Touches go straight to the front child view,
 * and layout() measures and positions the tree by hand so that the cards have real bounds.
 */
package com.video.master.function.recommend.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import org.robolectric.Robolectric;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Uses the plain Application, so the app's own application class is not started for these
 * view-only tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RightToClickSwipeDeckTest {

    @Test
    public void swipingTheFrontCardPastTheThresholdRemovesItAndDealsTheNext() throws Exception {
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        RightToClickSwipeDeck deck = new RightToClickSwipeDeck(context, null);
        List<String> swiped = new ArrayList<>();
        deck.setEventCallback(new RightToClickSwipeDeck.EventCallback() {
            public void onSwipeStart() { }
            public void onSwipeEnd() { }
            public void onTopCardChanged(int index) { swiped.add("top " + index); }
            public void onCardSwiped(int cardIndex) { swiped.add("swiped " + cardIndex); }
            public void onCardRemoved(View nextCard, int childCount) { swiped.add("removed " + childCount); }
        });
        // Five items are given, yet only three children exist after layout, so the deck shows
        // three cards at a time here.
        deck.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1,
                Arrays.asList("a", "b", "c", "d", "e")));
        FrameLayout root = new FrameLayout(context);
        root.addView(deck, new FrameLayout.LayoutParams(1000, 1500));
        context.setContentView(root);
        layout(root);
        assertEquals(3, deck.getChildCount());
        // The front card is the last child, index 2, because the topmost card is added last.
        View front = deck.getChildAt(2);

        // All three events share down time t, with event times 50 apart, as a real gesture would
        // have.
        long t = SystemClock.uptimeMillis();
        front.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 500, 0));
        // From x 500 to 900, a 400 pixel drag on a 1000-pixel-wide deck, far enough to count as a
        // swipe. The short-drag test moves only 100.
        front.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 900, 520, 0));
        front.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 900, 520, 0));
        // The fling animation runs on the fake clock. The real sleep and the second idle let work
        // that was posted on real time still be delivered.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
        // Lays out again so that the newly dealt card is measured and placed before the children
        // are checked.
        layout(root);

        // 4 equals the five items less the swiped one, while getChildCount() below stays 3.
        assertEquals(Arrays.asList("swiped 0", "top 0", "removed 4"), swiped);
        assertEquals(3, deck.getChildCount());
        // Still three children, but a different view is in front, so a new card was dealt, not the
        // old one kept.
        assertNotSame(front, deck.getChildAt(2));
    }

    @Test
    public void aShortDragSpringsTheCardBack() {
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        RightToClickSwipeDeck deck = new RightToClickSwipeDeck(context, null);
        List<Integer> swiped = new ArrayList<>();
        deck.setEventCallback(new RightToClickSwipeDeck.EventCallback() {
            public void onSwipeStart() { }
            public void onSwipeEnd() { }
            public void onTopCardChanged(int index) { }
            public void onCardSwiped(int cardIndex) { swiped.add(cardIndex); }
            public void onCardRemoved(View nextCard, int childCount) { }
        });
        deck.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
        FrameLayout root = new FrameLayout(context);
        root.addView(deck, new FrameLayout.LayoutParams(1000, 1500));
        context.setContentView(root);
        layout(root);
        View front = deck.getChildAt(deck.getChildCount() - 1);

        long t = SystemClock.uptimeMillis();
        front.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 500, 0));
        front.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 600, 500, 0));
        front.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 600, 500, 0));
        // Runs the spring-back animation to its end on the fake clock.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        assertEquals(0, swiped.size());
        assertEquals(2, deck.getChildCount());
        // A rotation back to 0 shows the card was animated home rather than left tilted.
        assertEquals(0f, front.getRotation(), 0.01f);
    }

    /**
     * Uses the same exact sizes as the deck's layout params. The tests call this after each change
     * because no real window performs a layout pass here.
     */
    private static void layout(ViewGroup root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1000, 1500);
    }
}
