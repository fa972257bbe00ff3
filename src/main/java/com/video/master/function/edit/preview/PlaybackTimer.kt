package com.video.master.function.edit.preview

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.WindowManager
import java.lang.ref.WeakReference

/**
 * Holds the window's "keep screen on" flag while active and clears it once the delayed message fires.
 */
class PlaybackTimer(activity: Activity) {
    private var active = false
    private val activityRef = WeakReference(activity)

    /**
     * Runs on the main looper so the window flags are always changed on the UI thread.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            val what = msg?.what
            // Once the delayed clear fires the timer is inactive, so the next acquire sets the
            // flag again.
            if (what != null && what == MSG_CLEAR_SCREEN) {
                this@PlaybackTimer.active = false
                activityRef.get()?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }
    }

    /**
     * If active, reschedules clearing the "keep screen on" flag after the delay.
     */
    fun restartTimer() {
        // Does nothing while inactive, so no clear is scheduled before acquire.
        if (active) {
            handler.removeMessages(MSG_CLEAR_SCREEN)
            handler.sendEmptyMessageDelayed(MSG_CLEAR_SCREEN, CLEAR_DELAY_MS)
        }
    }

    /**
     * Sets the "keep screen on" flag if not active yet; otherwise cancels a pending clear.
     */
    fun acquire() {
        if (!active) {
            active = true
            activityRef.get()?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            // Already holding the flag, so it only cancels a clear that restartTimer scheduled.
            handler.removeMessages(MSG_CLEAR_SCREEN)
        }
    }

    /**
     * Cancels a pending clear and, if active, clears the "keep screen on" flag.
     */
    fun release() {
        // Cancels first so a delayed clear cannot fire after release.
        handler.removeMessages(MSG_CLEAR_SCREEN)

        if (!active) {
            return
        }

        active = false
        activityRef.get()?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    companion object {
        private const val MSG_CLEAR_SCREEN = 1
        private const val CLEAR_DELAY_MS = 3000L
    }
}
