package com.video.master.function.recommend.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Drags the front card of a {@link RightToClickSwipeDeck}. The card follows the finger and tilts
 * up to {@code rotation} degrees; let go further than {@code threshold} of the deck's width from
 * its place it flies out to that side (onCardExited, then onCardExitFinished when the animation
 * ends), otherwise it springs back. A touch that hardly moves is a click. The left and right
 * views fade in as the card leans to their side.
 */
public class CardTouchListener implements View.OnTouchListener {
    private static final int EXIT_DURATION = 300;
    private static final int RETURN_DURATION = 200;

    public interface Callback {
        void onTouchStart();

        void onTouchEnd();

        void onCardClick();

        void onCardExited();

        void onCardExitFinished();
    }

    private final View card;
    private final Callback callback;
    private final float initialX;
    private final float initialY;
    private final float rotation;
    private final float threshold;
    private final int touchSlop;
    private View leftView;
    private View rightView;
    private float downX;
    private float downY;
    private boolean moved;

    public CardTouchListener(View card, Callback callback, float initialX, float initialY, float rotation, float threshold) {
        this.card = card;
        this.callback = callback;
        this.initialX = initialX;
        this.initialY = initialY;
        this.rotation = rotation;
        this.threshold = threshold;
        // Movement within this many pixels of the down point still counts as a click.
        this.touchSlop = ViewConfiguration.get(card.getContext()).getScaledTouchSlop();
    }

    public void setLeftView(View leftView) {
        this.leftView = leftView;
    }

    public void setRightView(View rightView) {
        this.rightView = rightView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the card moves under the finger, which
                // would shift view-local coordinates.
                downX = event.getRawX();
                downY = event.getRawY();
                moved = false;
                // A running exit or return animation is cancelled so the finger takes over the
                // card.
                card.animate().cancel();
                callback.onTouchStart();
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                    moved = true;
                }
                // x is measured from the card's centred resting place and y from initialY.
                card.setX(cardLeft() + dx);
                card.setY(initialY + dy);
                float lean = lean(dx);
                // With a deck 1000 wide, dx 250 gives lean 0.25. A rotation of 20 then tilts the
                // card 5 degrees, and the right view's alpha becomes 0.25.
                card.setRotation(rotation * lean);
                setAlpha(rightView, Math.max(0f, lean));
                setAlpha(leftView, Math.max(0f, -lean));
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                callback.onTouchEnd();
                float dx = event.getRawX() - downX;
                // A CANCEL never counts as a click, even when the finger did not move.
                if (!moved && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    callback.onCardClick();
                    resetCard();
                } else if (Math.abs(dx) > parentWidth() * threshold) {
                    exit(dx > 0);
                } else {
                    resetCard();
                }
                return true;
            }
            default:
                return false;
        }
    }

    /** -1 leaning fully left, 1 fully right: the share of the deck's width moved. */
    private float lean(float dx) {
        int width = parentWidth();
        // Before layout the width is 0, which gives no lean.
        return width == 0 ? 0f : Math.max(-1f, Math.min(1f, dx / width));
    }

    private void exit(boolean toRight) {
        callback.onCardExited();
        // Both targets place the card wholly past the deck's edge.
        float targetX = toRight ? parentWidth() + card.getWidth() : -card.getWidth() * 2f;
        card.animate().setDuration(EXIT_DURATION).x(targetX).rotation(toRight ? rotation : -rotation)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The listener is cleared so a later animation on this card does not call
                        // onCardExitFinished again.
                        card.animate().setListener(null);
                        callback.onCardExitFinished();
                    }
                });
    }

    private void resetCard() {
        card.animate().setDuration(RETURN_DURATION).x(cardLeft()).y(initialY).rotation(0).setListener(null);
        setAlpha(rightView, 0f);
        setAlpha(leftView, 0f);
    }

    /** The card's resting left edge: centred in the deck, whose padding starts at initialX. */
    private float cardLeft() {
        int width = parentWidth();
        // A deck 1000 wide with a 600-wide card puts the left edge at 200. Before layout, initialX
        // is used.
        return width == 0 ? initialX : (width - card.getWidth()) / 2f;
    }

    private int parentWidth() {
        View parent = (View) card.getParent();
        return parent == null ? 0 : parent.getWidth();
    }

    private static void setAlpha(View view, float alpha) {
        if (view != null) {
            view.setAlpha(alpha);
        }
    }
}
