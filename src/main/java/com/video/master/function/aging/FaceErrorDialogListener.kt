/*
 * Closes the given activity on every dialog outcome, whether confirm, back or cancel. The screen
 * is left after the face error dialog whichever way it is dismissed.
 */
package com.video.master.function.aging

import android.app.Activity
import com.video.master.common.ui.dialog.ButtonDialog

internal class FaceErrorDialogListener(private val activity: Activity) : ButtonDialog.ButtonCallback {

    override fun onConfirm() {
        activity.finish()
    }

    override fun onBack() {
        activity.finish()
    }

    override fun onCancel() {
        activity.finish()
    }

}
