package com.video.master.function.aging

import android.app.Activity
import android.graphics.Color
import android.widget.RelativeLayout
import com.video.master.common.ui.dialog.ButtonDialog
import com.zalmevik.video.master.R

internal class FaceErrorDialog(activity: Activity) : ButtonDialog(activity, true) {

    override fun fillContent(parent: RelativeLayout) {
        // Only a confirm button is shown; the user's sole choice is to leave.
        hideCancel()
        setConfirmText(R.string.confirm)
        setMessage(R.string.time_machine_face_detect_failed)
        setConfirmTextColor(Color.parseColor("#238BFF"))
        // Passes the activity (BaseDialog's, set before the constructor calls this) so any
        // button finishes it, including back and cancel.
        setButtonCallback(FaceErrorDialogListener(activity))
    }

}
