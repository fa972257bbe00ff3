/*
 * Version and install-time lookups. getVersionCode and getVersionString return a cached constant
 * rather than reading the package, while getPackageVersionCode and getPackageVersionName query
 * PackageManager each time. getFirstStartTime prefers the install time of a fixed package name and
 * falls back to a stored preference.
 */
package com.video.master.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.video.master.application.AppManager;
import com.video.master.application.WowApplication;

public class VersionUtils {

    /**
     * 0 means not yet set; the first getVersionCode call fills it.
     */
    private static int cachedVersion = 0;

    /**
     * Falls back to "200" if getVersionCode throws.
     */
    public static String getVersionString(Context context) {
        String versionStr;
        try {
            versionStr=String.valueOf(getVersionCode(context));
        } catch (Exception e) {
            versionStr= "200";
        }
        return versionStr;
    }

    public static int getVersionCode(Context context) {
        if (cachedVersion == 0) {
            try {
                // The constant 359 is assigned directly, so the context is never used and the 200
                // fallback is reached only if the assignment fails.
                cachedVersion = 359;
            } catch (Exception e) {
                cachedVersion = 200;
            }
        }
        return cachedVersion;
    }

    public static long getFirstStartTime() {
        long time = ApkInfoUtils.getInstallTime(WowApplication.getApp(), "com.zalmevik.video.master");
        // An install time of 0 switches to the "key_first_start_app_time" preference, which is
        // itself 0 when never stored.
        if (time == 0) {
            time = AppManager.getInstance().getPrefStore().getLong("key_first_start_app_time", 0);
        }
        return time;
    }

    /**
     * Reads versionCode of the running package, returning 0 if the lookup fails.
     */
    public static int getPackageVersionCode(Context context)
    {
        PackageManager pm = context.getPackageManager();
        int localVersion = 0;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            localVersion = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return localVersion;
    }

    /**
     * Returns an empty string if the package lookup fails.
     */
    public static String getPackageVersionName(Context context)
    {
        PackageManager pm = context.getPackageManager();
        String versionName = "";
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
