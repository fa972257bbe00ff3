/*
 * Shows a dialog saying that permissions were denied, with a cancel button and a button that leads
 * to settings. The view is built once from the init block. When showItems is true, the title is
 * swapped and the dialog lists only those of camera, microphone and storage that are not yet
 * granted. Button clicks go to the listener set with setCallback and are recorded through
 * PermissionStats. Closing the dialog with back is recorded too.
 */
package app.permission.ui

import android.Manifest
import android.app.Activity
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.permission.PermissionChecker
import app.permission.PermissionStats
import com.video.master.common.ui.dialog.BaseDialog
import com.video.master.utils.DrawableUtils
import com.zalmevik.video.master.R

class PermissionDenyDialog(private val act: Activity, cancelable: Boolean, private val showItems: Boolean) : BaseDialog(act, cancelable), View.OnClickListener {
    /**
     * Stays null until setCallback is called. While it is null, button clicks do nothing, and no
     * result is recorded.
     */
    private var callback: PermissionDialogListener? = null
    private lateinit var settingButton: TextView
    private lateinit var cancelButton: TextView

    interface PermissionDialogListener {
        fun onSettings()
        fun onCancel()
    }

    fun setCallback(callback: PermissionDialogListener) {
        this.callback = callback
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Back counts as a refusal, the same result as the cancel button.
        PermissionStats.recordResult(false)
    }

    /**
     * Runs after the constructor parameters and the fields declared above it are set. So buildView
     * can use act and showItems, and it assigns the lateinit buttons before any click can arrive.
     */
    init {
        buildView()
    }

    private fun buildView() {
        val root = LayoutInflater.from(act).inflate(R.layout.ce, null)
        val title = root.findViewById<TextView>(R.id.j4)
        // This HTML tip is kept only when showItems is false; otherwise it is replaced below.
        title.text = Html.fromHtml(act.resources.getString(R.string.edit_permission_deny_tip))

        // 逐项列出尚未授予的权限
        if (showItems) {
            title.text = act.resources.getString(R.string.home_permission_deny_tip)

            val items = root.findViewById<View>(R.id.j2)
            // The block is shown whenever showItems is true, even if all three rows below end up
            // hidden.
            items.visibility = View.VISIBLE

            val cameraItem = root.findViewById<View>(R.id.iw)
            val microphoneItem = root.findViewById<View>(R.id.iy)
            val storageItem = root.findViewById<View>(R.id.j0)

            // Each row is shown only while its permission is missing, so the list reflects the
            // state at the moment the dialog is built.
            if (PermissionChecker.hasPermission(act.applicationContext, Manifest.permission.CAMERA)) {
                cameraItem.visibility = View.GONE
            } else {
                val cameraText = cameraItem.findViewById<TextView>(R.id.ix)
                cameraText.text = act.resources.getString(R.string.permission_item_camera)
                cameraItem.visibility = View.VISIBLE
            }

            if (PermissionChecker.hasPermission(act.applicationContext, Manifest.permission.RECORD_AUDIO)) {
                microphoneItem.visibility = View.GONE
            } else {
                val microphoneText = microphoneItem.findViewById<TextView>(R.id.iz)
                microphoneText.text = act.resources.getString(R.string.permission_item_microphone)
                microphoneItem.visibility = View.VISIBLE
            }

            if (PermissionChecker.hasPermission(act.applicationContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                storageItem.visibility = View.GONE
            } else {
                val storageText = storageItem.findViewById<TextView>(R.id.j1)
                storageText.text = act.resources.getString(R.string.permission_item_storage)
                storageItem.visibility = View.VISIBLE
            }
        }

        cancelButton = root.findViewById<TextView>(R.id.iv)
        settingButton = root.findViewById<TextView>(R.id.j3)

        cancelButton.text = act.resources.getString(R.string.cancel)
        settingButton.text = act.resources.getString(R.string.permission_setting)

        // These are full-alpha ARGB values. Going through a Long literal and toInt keeps the top
        // bit set, which an Int literal above Int.MAX_VALUE cannot express.
        val colorWhite = 0xffffffffL.toInt()
        val colorGray = 0xffecececL.toInt()

        cancelButton.background = DrawableUtils.createSelectorDrawable(colorWhite, colorGray, 0)
        settingButton.background = DrawableUtils.createSelectorDrawable(colorWhite, colorGray, 0)

        cancelButton.setOnClickListener(this)
        settingButton.setOnClickListener(this)

        setContentView(root)
    }

    override fun onClick(v: View) {
        // Which button it was is decided by comparing the clicked view with the stored buttons.
        // The result is recorded after the listener runs, and it is true only for the settings
        // button.
        if (v == cancelButton && callback != null) {
            callback!!.onCancel()
            PermissionStats.recordResult(false)
        } else if (v == settingButton && callback != null) {
            callback!!.onSettings()
            PermissionStats.recordResult(true)
        }
    }
}
