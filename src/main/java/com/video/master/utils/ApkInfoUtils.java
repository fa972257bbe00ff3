/*
 * Reads this app's package name, version and installer from the package manager, the name of the
 * running process, and whether the maker calls for an encoder fallback. Every package lookup goes
 * through getPackageInfo, which turns NameNotFoundException into null. Each public getter then
 * maps that null to its own fallback: a null ApkInfo, version code 0, an empty version name or
 * install time 0.
 */
package com.video.master.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

/**
 * Facts about the installed app from the package manager and the running process.
 */
public class ApkInfoUtils {

    /**
     * Immutable; the package-private constructor leaves getApkInfo as the only place that builds
     * it.
     */
    public static class ApkInfo {
        private final String packageName;
        private final String versionName;
        private final int versionCode;
        private final String channel;

        ApkInfo(String packageName, String versionName, int versionCode, String channel) {
            this.packageName = packageName;
            this.versionName = versionName;
            this.versionCode = versionCode;
            this.channel = channel;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getVersionName() {
            return versionName;
        }

        public int getVersionCode() {
            return versionCode;
        }

        /**
         * The store that installed the app; null when it was installed otherwise.
         */
        public String getChannel() {
            return channel;
        }
    }

    private static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            // Flags 0 ask only for the basic fields (versions, install times), not components or
            // signatures.
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Null when the package manager does not know this app.
     */
    public static ApkInfo getApkInfo(Context context) {
        String packageName = context.getPackageName();
        PackageInfo info = getPackageInfo(context, packageName);
        if (info == null) {
            return null;
        }
        String channel = context.getPackageManager().getInstallerPackageName(packageName);
        return new ApkInfo(packageName, info.versionName, info.versionCode, channel);
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        return info == null ? "" : info.versionName;
    }

    /**
     * First install time of the package, 0 when it is not installed.
     */
    public static long getInstallTime(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        return info == null ? 0 : info.firstInstallTime;
    }

    public static String getProcessName(Context context) {
        // From Android P the process name comes straight from the platform; older versions search
        // the running processes for this pid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The running-process list can be null, so it is checked before the loop iterates it.
        if (manager != null && manager.getRunningAppProcesses() != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        // Null when no running process has this pid or the activity manager is unavailable.
        return null;
    }

    /**
     * The HiSilicon / software encoder fallback is for Huawei and Honor devices, whose default
     * AVC encoder may refuse the surface configuration.
     */
    public static boolean isEncoderFallbackEnabled() {
        String manufacturer = Build.MANUFACTURER;
        // An exact, case-insensitive match on the whole manufacturer name, unlike RomUtils, which
        // matches substrings.
        return "HUAWEI".equalsIgnoreCase(manufacturer) || "HONOR".equalsIgnoreCase(manufacturer);
    }
}
