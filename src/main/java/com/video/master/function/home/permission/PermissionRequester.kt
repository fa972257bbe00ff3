/*
 * Requests camera, audio and storage permissions for an Activity. When a click's permissions are
 * all granted, it replays that click on the stored view. requestPermission starts a request whose
 * code records which flow asked for it. The host must forward its onRequestPermissionsResult here.
 * There each code does one of four things: it requests the next missing permission, calls
 * performClick on clickTarget, shows PermissionDenyDialog (which can open app settings), or calls
 * initAfterPermission on HomeFunction2Activity. Each outcome is also sent to PermissionStats.
 */
package com.video.master.function.home.permission

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.permission.PermissionChecker
import app.permission.PermissionStats
import app.permission.ui.PermissionDenyDialog
import com.video.master.function.home.home2.HomeFunction2Activity
import com.video.master.utils.logging.DebugLog

/**
 * 权限请求的代理类
 */
class PermissionRequester(activity: Activity?) {
    /**
     * Nullable so release() can drop the reference; it is assigned from the constructor argument
     * in the init block at the end of the class.
     */
    private var activity: Activity?
    private var clickTarget: View? = null

    /**
     * 检测是否有相机、录音、存储权限
     */
    private fun hasAllPermissions(): Boolean {
        // Checks run left to right and stop at the first missing permission.
        return hasCameraPermission() && hasAudioPermission() && hasStoragePermission()
    }

    /**
     * 检测是否有相机权限
     */
    private fun hasCameraPermission(): Boolean {
        return ContextCompat.checkSelfPermission(activity!!, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * 检测是否有录音权限
     */
    private fun hasAudioPermission(): Boolean {
        return ContextCompat.checkSelfPermission(activity!!, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * 检测是否有存储权限
     */
    private fun hasStoragePermission(): Boolean {
        return ContextCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * 请求相机权限
     */
    private fun requestCameraPermission(): Boolean {
        // Returns whether the permission was already held, not the outcome of the request; that
        // outcome arrives later through onRequestPermissionsResult.
        val hasPermission = hasCameraPermission()
        if (!hasPermission) {
            ActivityCompat.requestPermissions(activity!!, arrayOf(Manifest.permission.CAMERA), PERMISSION_REQUEST_CAMERA)
        }
        return hasPermission
    }

    /**
     * 请求录音权限
     */
    private fun requestAudioPermission(): Boolean {
        val hasPermission = hasAudioPermission()
        if (!hasPermission) {
            ActivityCompat.requestPermissions(activity!!, arrayOf(Manifest.permission.RECORD_AUDIO), PERMISSION_REQUEST_AUDIO)
        }
        return hasPermission
    }

    /**
     * 请求存储权限
     */
    private fun requestStoragePermission(isNormal: Boolean, isClickVip: Boolean): Boolean {
        val hasPermission = hasStoragePermission()
        if (!hasPermission) {
            // isNormal takes precedence: true always gives code 1000 whatever isClickVip is;
            // otherwise isClickVip picks 1001, else 1002.
            ActivityCompat.requestPermissions(activity!!, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    if (isNormal) PERMISSION_REQUEST_STORAGE_FIRST else if (isClickVip) PERMISSION_REQUEST_STORAGE_CLICK_VIP else PERMISSION_REQUEST_STORAGE)
        }
        return hasPermission
    }

    /**
     * 展示权限对话框
     */
    private fun showPermissionDialog(showItems: Boolean) {
        // showItems goes straight to the dialog; the CLICK_VIP denial passes true, every other
        // caller passes false.
        val permissionDialog = PermissionDenyDialog(activity!!, false, showItems)
        permissionDialog.setCallback(object : PermissionDenyDialog.PermissionDialogListener {
            override fun onSettings() {
                // No branch of onRequestPermissionsResult handles request code 8888.
                PermissionChecker.openAppSettings(activity, PERMISSION_REQUEST_SETTINGS)
                permissionDialog.dismiss()
            }

            override fun onCancel() {
                permissionDialog.dismiss()
            }
        })
        permissionDialog.show()
    }

    /**
     * 请求权限
     */
    fun requestPermission(type: Int, view: View?): Boolean {
        // Type 0 stores no click target, since the code 1000 result never replays a click.
        return if (type == 0) {
            //刚进入首页时申请存储权限
            requestStoragePermission(true, true)
        } else if (type == 1) {
            //只需存储权限的点击
            clickTarget = view
            requestStoragePermission(false, true)
        } else if (type == 2) {
            //需要相机、录音、存储权限的点击
            clickTarget = view
            // The && chain sends at most one request per call. For example, with camera held and
            // audio missing, only the audio request (1004) goes out and false is returned; the
            // audio result then goes on to storage. True is returned only when all three
            // permissions were already held.
            requestCameraPermission() && requestAudioPermission() && requestStoragePermission(false, false)
        } else {
            // Unknown types request nothing and return false.
            false
        }
    }

    /**
     * 清理，释放资源
     */
    fun release() {
        // Every check dereferences activity with !!, so no other method may be called after this
        // one.
        clickTarget = null
        activity = null
    }

    /**
     * Each request asked for exactly one permission, so grantResults[0] is its result; a null or
     * empty array counts as denied. The click-replaying codes (1001 to 1004) read clickTarget with
     * !!. They rely on requestPermission type 1 or 2 having stored a view first.
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray?) {
        when (requestCode) {
            PERMISSION_REQUEST_CAMERA -> {
                if (grantResults != null && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    DebugLog.verbose("RequestPermit", "相机权限申请成功")
                    if (hasAllPermissions()) {
                        clickTarget!!.performClick()
                    } else {
                        // Camera is held but audio or storage is not, so this sends the first
                        // missing request and returns false; the chain goes on in that request's
                        // result branch.
                        if (requestAudioPermission() && requestStoragePermission(false, false)) {
                            showPermissionDialog(false)
                        }
                    }
                    PermissionStats.report("2", "1", "2")
                    PermissionStats.uploadPermissionOnce(2)
                } else {
                    // Camera was denied; the dialog appears only if audio and storage were both
                    // already held, otherwise the first missing one is requested.
                    if (requestAudioPermission() && requestStoragePermission(false, false)) {
                        showPermissionDialog(false)
                    }
                    PermissionStats.report("2", "2", "2")
                }
            }
            PERMISSION_REQUEST_AUDIO -> {
                if (grantResults != null && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    DebugLog.verbose("RequestPermit", "录音权限申请成功")
                    if (hasAllPermissions()) {
                        clickTarget!!.performClick()
                    } else {
                        // Audio and storage are both held yet not all three, so camera is the
                        // missing one and the dialog is shown instead of asking again.
                        if (hasStoragePermission()) {
                            showPermissionDialog(false)
                        } else {
                            if (requestStoragePermission(false, false)) {
                                showPermissionDialog(false)
                            }
                        }
                    }
                    PermissionStats.report("3", "1", "2")
                    PermissionStats.uploadPermissionOnce(3)
                } else {
                    // Shows the dialog only if storage was already held; otherwise storage is
                    // requested and its own result branch decides.
                    if (requestStoragePermission(false, false)) {
                        showPermissionDialog(false)
                    }
                    PermissionStats.report("3", "2", "2")
                }
            }
            PERMISSION_REQUEST_STORAGE_FIRST ->
                if (grantResults != null && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    DebugLog.verbose("RequestPermit", "文件读写权限申请成功，刚进入首页时")
                    // Only a HomeFunction2Activity host gets the post-grant initialization; a
                    // denial for this first-entry code is only reported, with no dialog.
                    if (activity is HomeFunction2Activity) {
                        (activity as HomeFunction2Activity).initAfterPermission()
                    }
                    // In every branch the first report argument matches the uploadPermissionOnce
                    // number: 1 storage, 2 camera, 3 audio. The second argument is "1" on grant
                    // and "2" on denial.
                    PermissionStats.report("1", "1", "1")
                    PermissionStats.uploadPermissionOnce(1)
                } else {
                    PermissionStats.report("1", "2", "1")
                }
            PERMISSION_REQUEST_STORAGE_CLICK_VIP -> if (grantResults != null && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                DebugLog.verbose("RequestPermit", "文件读写权限申请成功，点击除超能界、相机外")
                clickTarget!!.performClick()
                PermissionStats.report("1", "1", "4")
                PermissionStats.uploadPermissionOnce(1)
            } else {
                // Only this denial path shows the dialog with showItems true.
                showPermissionDialog(true)
                PermissionStats.report("1", "2", "4")
            }
            PERMISSION_REQUEST_STORAGE -> {
                if (grantResults != null && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    DebugLog.verbose("RequestPermit", "文件读写权限申请成功")
                    // Storage is last in the type 2 chain, but camera or audio may have been
                    // denied earlier, so all three are checked before the click is replayed.
                    if (hasAllPermissions()) {
                        clickTarget!!.performClick()
                    } else {
                        showPermissionDialog(false)
                    }
                    PermissionStats.report("1", "1", "2")
                    PermissionStats.uploadPermissionOnce(1)
                } else {
                    showPermissionDialog(false)
                    PermissionStats.report("1", "2", "2")
                }
            }
            else -> {
            }
        }
    }

    /**
     * 上报权限状态
     */
    fun reportPermissionStatus() {
        // Uploads each permission already held, with the same numbers the result branches use,
        // without requesting anything.
        if (hasCameraPermission()) {
            PermissionStats.uploadPermissionOnce(2)
        }
        if (hasAudioPermission()) {
            PermissionStats.uploadPermissionOnce(3)
        }
        if (hasStoragePermission()) {
            PermissionStats.uploadPermissionOnce(1)
        }
    }

    /**
     * Codes 1000 to 1004 pick the branch in onRequestPermissionsResult; the three storage codes
     * differ only in which flow asked.
     */
    companion object {
        //刚进入首页时申请文件读写权限
        const val PERMISSION_REQUEST_STORAGE_FIRST = 1000

        //点击除超能界、相机外的功能时申请文件读写权限
        const val PERMISSION_REQUEST_STORAGE_CLICK_VIP = 1001

        //点击需要相机、录音、文件读写权限的功能时申请文件读写权限
        const val PERMISSION_REQUEST_STORAGE = 1002

        //相机权限申请
        const val PERMISSION_REQUEST_CAMERA = 1003

        //录音权限申请
        const val PERMISSION_REQUEST_AUDIO = 1004

        //跳转设置页的请求码
        const val PERMISSION_REQUEST_SETTINGS = 8888
    }

    init {
        this.activity = activity
    }
}
