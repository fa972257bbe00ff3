/*
 * Moves a view back and forth by an offset without end. moveTo posts a runnable that animates from
 * the view's current translation to that translation plus (dx, dy), and each leg's end listener
 * starts the opposite leg. Outward legs are kept in firstSet and return legs in secondSet, so
 * pause, resume and cancel reach whichever leg is running. Each leg lasts 10 seconds. With
 * translationX 0 and dx 50, the view goes 0 to 50, 50 to 0, 0 to 50, and so on.
 */
package com.video.master.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View

class ViewMoveAnimator {

    private var secondSet: AnimatorSet? = null
    private var firstSet: AnimatorSet? = null

    /**
     * Posting waits for layout, so the move starts once the view is laid out.
     */
    private fun postMove(moveView: View, dx: Int, dy: Int) {
        moveView.post(PostMoveRunnable(moveView, dx, dy))
    }

    private fun animateMove(moveView: View, x1: Float, y1: Float, dx: Int, dy: Int) {

        val set = AnimatorSet()

        set.playTogether(
            ObjectAnimator.ofFloat(moveView, "translationX", x1 + dx, x1),
            ObjectAnimator.ofFloat(moveView, "translationY", y1 + dy, y1)
        )
        // The return leg goes from (x1 + dx, y1 + dy) back to the start point.
        set.duration = 10000
        secondSet = set
        set.start()
        // Adding the listener after start still gets the end callback, because the set runs over
        // later frames.
        set.addListener(ReverseMoveListener(moveView, x1, dx, y1, dy))

    }

    /**
     * Each leg stores its set in firstSet (outward) or secondSet (return), so these reach the
     * running leg.
     */
    fun cancel() {
        // Listeners are removed before cancel because cancel still calls onAnimationEnd, which
        // would otherwise start the next leg.
        secondSet?.removeAllListeners()
        secondSet?.cancel()
        firstSet?.removeAllListeners()
        firstSet?.cancel()
    }

    fun pause() {
        secondSet?.pause()
        firstSet?.pause()
    }

    fun resume() {
        secondSet?.resume()
        firstSet?.resume()
    }

    fun moveTo(moveView: View, dx: Int, dy: Int) {
        postMove(moveView, dx, dy)
    }

    inner class PostMoveRunnable(private val moveView: View, private val dx: Int, private val dy: Int) : Runnable {

        override fun run() {

            // The view's current translation is the starting point, so it moves from where it is
            // laid out.
            val x = moveView.translationX
            val y = moveView.translationY

            val set = AnimatorSet()

            set.playTogether(
                ObjectAnimator.ofFloat(moveView, "translationX", x, x + dx),
                ObjectAnimator.ofFloat(moveView, "translationY", y, y + dy)
            )
            set.duration = 10000
            firstSet = set
            set.start()
            set.addListener(PostMoveListener(x, y))

        }

        inner class PostMoveListener(private val x: Float, private val y: Float) : AnimatorListenerAdapter() {

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // Uses the start point captured in run, not the view's translation now, so every
                // leg returns to the same origin.
                animateMove(moveView, x, y, dx, dy)
            }

        }

    }

    inner class ReverseMoveListener(private val moveView: View, private val x1: Float, private val dx: Int, private val y1: Float, private val dy: Int) : AnimatorListenerAdapter() {

        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            val set = AnimatorSet()
            set.playTogether(
                ObjectAnimator.ofFloat(moveView, "translationX", x1, x1 + dx),
                ObjectAnimator.ofFloat(moveView, "translationY", y1, y1 + dy)
            )
            set.duration = 10000
            firstSet = set
            set.start()
            // Each round creates new sets and listeners. Only cancel, which removes the listeners
            // first, ends this loop.
            set.addListener(ReverseMoveEndListener())
        }

        inner class ReverseMoveEndListener : AnimatorListenerAdapter() {

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                animateMove(moveView, x1, y1, dx, dy)
            }

        }

    }

}
