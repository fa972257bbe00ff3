package com.video.master.utils.feedback;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;

/**
 * The device lines put at the top of a feedback mail.
 */
public class FeedbackInfoBuilder {

    public static String build(Context context, String feedbackType) {
        String version = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName + " (" + info.versionCode + ")";
        } catch (PackageManager.NameNotFoundException ignored) {
            // the version line stays empty
        }
        return "Type: " + feedbackType + "\n"
                + "App: " + version + "\n"
                + "Android: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\n"
                + "Device: " + Build.MANUFACTURER + " " + Build.MODEL + "\n"
                + "Language: " + Locale.getDefault().toString() + "\n";
    }
}
