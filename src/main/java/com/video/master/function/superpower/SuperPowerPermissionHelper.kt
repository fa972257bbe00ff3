/*
 * Runs a step-by-step permission flow for the host activity. It asks for camera first, then record
 * audio, then external storage write, with a separate request code for each. requestAllPermissions
 * starts the chain and stops at the first permission that is missing. The activity forwards each
 * system answer to onRequestPermissionsResult, which moves the chain on, calls shootOrDownload
 * once all three are held, or shows a deny dialog. Every check and request dereferences the shared
 * activity reference, and outcomes are reported through PermissionStats.
 */
package com.video.master.function.superpower

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.permission.PermissionChecker
import app.permission.PermissionStats
import app.permission.ui.PermissionDenyDialog
import com.video.master.utils.logging.DebugLog

/**
 * 超能玩法Activity的权限请求辅助类
 */
class SuperPowerPermissionHelper(private var activity: SuperPowerStoreActivity?) {

    /**
     * 请求所有必要权限
     */
    fun requestAllPermissions(): Boolean {
        // Only one system request is issued per call: a false return means the first missing
        // permission was just requested, and the later ones wait for onRequestPermissionsResult.
        // Example: camera held, audio missing gives a 1004 request, a false return, and storage is
        // not touched.
        if (!requestCameraPermission()) {
            return false
        }
        if (!requestRecordAudioPermission()) {
            return false
        }
        if (!requestStoragePermission(false, false)) {
            return false
        }
        // True only when all three were already held, in which case no request was issued.
        return true
    }


    /**
     * 清除Activity引用
     */
    fun clearActivity() {
        // After this, every check or request in this class dereferences activity with !!, so none
        // of them may be called again.
        activity = null
    }

    /**
     * 处理权限请求结果
     * 
     * @param requestCode 请求码
     * @param permissions 权限数组
     * @param grantResults 授权结果
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray?) {
        // Only the three codes this class passes to requestPermissions are handled. Each request
        // asks for a single permission, so grantResults[0] decides the outcome. Null or empty
        // grantResults count as a denial.
        when (requestCode) {
            // 相机权限请求码
            1003 -> {
                if (grantResults != null && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    DebugLog.v("RequestPermit", "相机权限申请成功")
                    // A request helper returns false right after launching a system request, which
                    // ends the && chain. The next step then runs in the callback for that
                    // request's code.
                    if (checkAllPermissions()) {
                        activity!!.shootOrDownload()
                    } else if (requestRecordAudioPermission() && requestStoragePermission(false, false)) {
                        showPermissionDialog(false)
                    }
                    PermissionStats.report("2", "1", "3")
                    PermissionStats.uploadPermissionOnce(2)
                } else {
                    // A denial does not stop the flow; it goes on to the next permission in the
                    // chain.
                    if (requestRecordAudioPermission() && requestStoragePermission(false, false)) {
                        showPermissionDialog(false)
                    }
                    // The first report argument matches the uploadPermissionOnce id used for this
                    // permission (camera 2, audio 3, storage 1). The second argument is "1" after
                    // a grant and "2" after a denial.
                    PermissionStats.report("2", "2", "3")
                }
            }
            // 录音权限请求码
            1004 -> {
                if (grantResults != null && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    DebugLog.v("RequestPermit", "录音权限申请成功")
                    if (checkAllPermissions()) {
                        activity!!.shootOrDownload()
                    } else if (hasStoragePermission()) {
                        showPermissionDialog(false)
                    } else if (requestStoragePermission(false, false)) {
                        showPermissionDialog(false)
                    }
                    PermissionStats.report("3", "1", "3")
                    PermissionStats.uploadPermissionOnce(3)
                } else {
                    if (requestStoragePermission(false, false)) {
                        showPermissionDialog(false)
                    }
                    PermissionStats.report("3", "2", "3")
                }
            }
            // 存储权限请求码
            1002 -> {
                if (grantResults != null && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    DebugLog.v("RequestPermit", "文件读写权限申请成功")
                    // Storage is the last step of the chain, so any permission still missing here
                    // leads to the dialog rather than another request.
                    if (checkAllPermissions()) {
                        activity!!.shootOrDownload()
                    } else {
                        showPermissionDialog(false)
                    }
                
                    PermissionStats.report("1", "1", "3")
                    PermissionStats.uploadPermissionOnce(1)
                } else {
                    showPermissionDialog(false)
                    PermissionStats.report("1", "2", "3")
                }
            }
            else -> {}
        }
    }

    /**
     * 检查所有必要权限
     */
    private fun checkAllPermissions(): Boolean {
        // Reads the current grant state only and never prompts the user.
        if (!hasCameraPermission()) {
            return false
        }
        if (!hasRecordAudioPermission()) {
            return false
        }
        if (!hasStoragePermission()) {
            return false
        }
        return true
    }

    /**
     * 检查相机权限
     */
    private fun hasCameraPermission(): Boolean {
        return ContextCompat.checkSelfPermission(activity!!, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * 检查录音权限
     */
    private fun hasRecordAudioPermission(): Boolean {
        return ContextCompat.checkSelfPermission(activity!!, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * 检查存储权限
     */
    private fun hasStoragePermission(): Boolean {
        return ContextCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * 请求相机权限
     */
    private fun requestCameraPermission(): Boolean {
        // A false return means the answer will arrive later in onRequestPermissionsResult with
        // code 1003.
        if (!hasCameraPermission()) {
            ActivityCompat.requestPermissions(
                activity!!, 
                arrayOf(Manifest.permission.CAMERA), 
                1003
            )
            return false
        }
        return true
    }

    /**
     * 请求录音权限
     */
    private fun requestRecordAudioPermission(): Boolean {
        if (hasRecordAudioPermission()) {
            return true
        }
        ActivityCompat.requestPermissions(
            activity!!, 
            arrayOf(Manifest.permission.RECORD_AUDIO), 
            1004
        )
        return false
    }

    /**
     * 请求存储权限
     */
    private fun requestStoragePermission(checkOnly: Boolean, fromDialog: Boolean): Boolean {
        if (hasStoragePermission()) {
            return true
        }
    
        // The answer arrives in onRequestPermissionsResult under code 1002.
        ActivityCompat.requestPermissions(
            activity!!, 
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 
            1002
        )
        return false
    }

    /**
     * 显示权限拒绝对话框
     */
    private fun showPermissionDialog(showItems: Boolean) {
        // Both callbacks dismiss the dialog; onSettings first opens the app settings screen with
        // code 8888, which onRequestPermissionsResult does not handle.
        val dialog = PermissionDenyDialog(activity!!, false, showItems)
        dialog.setCallback(object : PermissionDenyDialog.PermissionDialogListener {
            override fun onSettings() {
                PermissionChecker.openAppSettings(
                    activity, 
                    8888
                )
                dialog.dismiss()
            }

            override fun onCancel() {
                dialog.dismiss()
            }
        })
    
        dialog.show()
    }

    /**
     * 上报当前权限状态
     */
    fun reportPermissionStatus() {
        // Only checks permissions and never requests them. It uploads the id of each permission
        // held right now.
        if (hasCameraPermission()) {
            PermissionStats.uploadPermissionOnce(2)
        }
        if (hasRecordAudioPermission()) {
            PermissionStats.uploadPermissionOnce(3)
        }
        if (hasStoragePermission()) {
            PermissionStats.uploadPermissionOnce(1)
        }
    }
}
