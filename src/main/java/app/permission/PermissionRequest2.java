/*
 * Checks one permission for an activity and reports the outcome through onGranted or onDenied,
 * which subclasses implement. request() only checks; it never shows the system prompt. On API 23
 * and later it uses the runtime check, and on 19 to 22 it asks AppOpsManager through reflection.
 * Below 19, when the AppOps service is missing, or on any reflection failure, it reports granted.
 */
package app.permission;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class PermissionRequest2 {
    private Activity activity;
    private String permission;
    private int requestCode;
    PermissionRequest2(Activity activity, String permission) {
        this.activity = activity;
        this.permission = permission;
        // A permission string whose hash is 0 makes request() return without calling either
        // handler.
        requestCode = permission.hashCode();
    }
    public void request() {
        if (requestCode == 0) return;
        if (Build.VERSION.SDK_INT >= 23) {
            if (PermissionChecker.hasPermission(activity, permission)) {
                onGranted();
            } else {
                // This is true when the user has denied the permission before without choosing not
                // to be asked again, and it is passed on as allDenied.
                boolean allDenied = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
                onDenied(allDenied, permission);
            }
        } else {
            if (Build.VERSION.SDK_INT >= 19) {
                AppOpsManager opsManager = (AppOpsManager)activity.getSystemService(Context.APP_OPS_SERVICE);
                if (opsManager != null) {
                    // Pre-M: ask AppOps through reflection for the matching OP_ constant
                    try {
                        // Example: android.permission.CAMERA becomes CAMERA, so the field read is
                        // OP_CAMERA.
                        String name = permission.substring("android.permission.".length(), permission.length());
                        Field field = AppOpsManager.class.getField("OP_" + name);
                        Integer value = (Integer)field.get(opsManager);
                        Method method = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
                        // Outside a binder call, getCallingUid returns this process's own uid, so
                        // the check applies to this app.
                        int op = (int)method.invoke(opsManager, value, Binder.getCallingUid(), activity.getPackageName());
                        if (op == AppOpsManager.MODE_ALLOWED) {
                            onGranted();
                        } else {
                            // Any mode other than MODE_ALLOWED counts as denied.
                            onDenied(true, permission);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        onGranted();
                    }
                } else {
                    onGranted();
                }
            } else {
                onGranted();
            }
        }
    }
    public abstract void onGranted();
    public abstract void onDenied(boolean allDenied, String permission);
}
