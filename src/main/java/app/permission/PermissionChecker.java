/*
 * Static helpers for permission handling: checking whether a permission is granted, opening this
 * app's system settings page, and showing one shared dialog that explains a missing camera or
 * audio permission. The public static flags hold state that other code reads and writes between
 * these steps. openAppSettings sets settingsOpened once the settings page is launched. Only one
 * dialog is tracked: each showPermissionDialog call dismisses the previous one on the UI thread
 * before building the next.
 */
package app.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;

import androidx.core.content.ContextCompat;

import com.video.master.common.ui.dialog.ButtonDialog;
import com.video.master.common.ui.dialog.MessageDialog;
import com.video.master.utils.RomUtils;
import com.zalmevik.video.master.R;

import java.lang.ref.WeakReference;

public class PermissionChecker {
    
    /**
     * Each code serves both as the startActivityForResult code and as the permissionType that
     * picks the dialog message.
     */
    public static final int CAMERA_REQUEST_CODE = 0x6E90;
    public static final int AUDIO_REQUEST_CODE = 0x6E91;
    /**
     * Holds the dialog currently shown, so that a new request can dismiss it first.
     */
    private static MessageDialog dialog;
    /**
     * Written by PermissionStats.recordResult.
     */
    public static boolean permissionChecked;
    public static boolean settingsOpened;
    /**
     * Set when the user cancels the camera permission dialog, so the camera is asked for again on
     * the next tap; cleared when the settings page is opened.
     */
    public static boolean cameraDenied;
    /**
     * While true, a press on the shot button only performs a click.
     */
    public static boolean interceptTouch;
    
    public static boolean hasPermission(Context context, String permission) {
        boolean grant;
        // getTargetSdk returns 0 when package info cannot be read, which sends the check down the
        // second branch.
        if (getTargetSdk(context) >= Build.VERSION_CODES.M) {
            int code = ContextCompat.checkSelfPermission(context, permission);
            grant = code == PackageManager.PERMISSION_GRANTED;
        } else {
            // For targets below 23 the androidx checker is used; its result can also reflect an
            // app-op denial, not only the manifest grant.
            int code = androidx.core.content.PermissionChecker.checkSelfPermission(context, permission);
            grant = code == androidx.core.content.PermissionChecker.PERMISSION_GRANTED;
        }
        return grant;
    }
    
    public static int getTargetSdk(Context context) {
        int version = 0;
        try {
            // Flags 0 asks for no extra package details; only applicationInfo is read.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }
    
    public static void openAppSettings(Activity activity, int requestCode) {
        // A null activity makes this a no-op and leaves settingsOpened unchanged.
        if (activity != null) {
            Intent intent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            } else if (RomUtils.isHuawei()) {
                intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            } else if (RomUtils.isMeizu()) {
                intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            } else if (RomUtils.isXiaomi()) {
                intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            } else if (RomUtils.isOppo()) {
                intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            } else if (RomUtils.isVivo()) {
                intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            } else {
                intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            }
            // The package URI points the details page at this app rather than at the app list.
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen out of the back stack
            // and the recents list once the user leaves it.
            intent.addFlags(
                    Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_NO_ANIMATION |
                            Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
            );
            activity.startActivityForResult(intent, requestCode);
            // This is set after the launch, so if startActivityForResult throws, the flag stays
            // false.
            settingsOpened = true;
        }
    }
    
    public static void showPermissionDialog(final Activity activity, final ButtonDialog.ResultCallback callback, final int permissionType) {
        // Dialogs must be built on the UI thread, so callers may invoke this from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The old dialog's callback is detached before it is dismissed, and the reference
                // is dropped, so only the new dialog remains tracked.
                if (dialog != null) {
                    dialog.setResultCallback(null);
                    dialog.hide();
                    dialog.dismiss();
                    dialog = null;
                }
                WeakReference<Activity> weakReference = new WeakReference<>(activity);
                dialog = new MessageDialog(weakReference.get(), true);
                dialog.setResultCallback(callback);
                dialog.setTextGravity(Gravity.CENTER);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    dialog.setCancelText(R.string.dialog_permission_ok);
                } else {
                    dialog.setCancelText(R.string.cancel);
                }
                dialog.setConfirmText(R.string.dialog_permission_setting);
                // Any other permissionType leaves the message unset; only the shared content text
                // is applied.
                if (permissionType == CAMERA_REQUEST_CODE) {
                    dialog.setMessage(R.string.dialog_camera_permission_title);
                } else if (permissionType == AUDIO_REQUEST_CODE) {
                    dialog.setMessage(R.string.dialog_audio_permission_title);
                }
                dialog.setTextRes(R.string.dialog_permission_content);
                dialog.show();
            }
        });
    }
}
