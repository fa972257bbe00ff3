/*
 * Builds permission analytics events, sends them through StatReporter, and forwards the dialog
 * outcome to PermissionChecker. uploadPermissionOnce keeps a stored boolean per permission type,
 * so each type's open event is sent at most once while those preferences persist. report feeds
 * uploadPermissionAsk with its arguments reordered.
 */
package app.permission;

import android.os.Build;

import app.stats.StatReporter;
import app.stats.event.StatEvent;
import com.video.master.application.AppManager;
import com.video.master.utils.logging.DebugLog;

public class PermissionStats {
    /**
     * 点击打开摄像头事件
     */
    public static void uploadCameraPermissionClick(boolean hasPermission) {
        StatEvent statEvent = new StatEvent("f000_shoot_cam_access");
        // tab encodes whether the camera permission is held, and entrance encodes the API level.
        // Example: granted on API 29 gives tab "2" and entrance "1".
        if (hasPermission) {
            statEvent.tab = "2";  // 有权限
        } else {
            statEvent.tab = "1";  // 没有权限
        }
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            statEvent.entrance = "1";
        } else {
            statEvent.entrance = "2";
        }
        DebugLog.info("MYJ ", " uploadCameraPermissionClick---> mTab="+statEvent.tab + "mEntrance="+statEvent.entrance);
        StatReporter.upload(statEvent);
    }
    
    public static void uploadPermissionOnce(int permissionType) {
        switch (permissionType) {
            
            // Type 1 is storage, 2 camera and 3 audio, each with its own preference key; any other
            // value does nothing.
            case 1:
                boolean hasStoragePer = AppManager.getInstance().getPrefStore().getBoolean("key_has_per_storage", false);
                if (!hasStoragePer) {
                    // The flag is stored before the upload, so a repeat call never sends again.
                    // Example: the first call with 2 sets key_has_per_camera and uploads; later
                    // calls with 2 return quietly.
                    AppManager.getInstance().getPrefStore().putBoolean("key_has_per_storage", true);
                    uploadPermissionOpen(permissionType);
                }
                break;
            case 2:
                boolean hasCameraPer = AppManager.getInstance().getPrefStore().getBoolean("key_has_per_camera", false);
                if (!hasCameraPer) {
                    AppManager.getInstance().getPrefStore().putBoolean("key_has_per_camera", true);
                    uploadPermissionOpen(permissionType);
                }
                break;
            case 3:
                boolean hasAudioPer = AppManager.getInstance().getPrefStore().getBoolean("key_has_per_audio", false);
                if (!hasAudioPer) {
                    AppManager.getInstance().getPrefStore().putBoolean("key_has_per_audio", true);
                    uploadPermissionOpen(permissionType);
                }
                break;
            default:
                break;
        }

    }
    
    
    /**
     * 打开权限列表页上报权限结果
     */
    public static void uploadPermissionSetting(int permissionType) {
        StatReporter.uploadEvent("f000_per_setting", permissionType);
    }
    
    /**
     * 通过权限询问框返回的结果上报
     */
    public static void uploadPermissionOpen(int permissionType) {
        StatReporter.uploadEvent("a000_per_open", permissionType);
    }
    
    
    
    
    /**
     * Reports the result of a permission request: permissionType 1 storage, 2 camera, 3 audio;
     * result "1" granted, "2" denied; entrance where it was asked.
     */
    public static void report(String permissionType, String result, String entrance) {
        // The arguments are reordered: result becomes the event's tab, and permissionType its
        // type.
        uploadPermissionAsk(entrance, result, permissionType);
    }

    /**
     * Records whether the permission dialog was left through its settings button.
     */
    public static void recordResult(boolean confirmed) {
        PermissionChecker.permissionChecked = confirmed;
    }

    /**
     * 上报权限询问事件
     */
    public static void uploadPermissionAsk(String entrance, String tab, String permissionType) {
        // The three strings are set on the event's entrance, tab and type exactly as given.
        StatEvent statEvent = new StatEvent("f000_per_ask");
        statEvent.entrance = entrance;
        statEvent.tab = tab;
        statEvent.type = permissionType;
        StatReporter.upload(statEvent);
    }
}
