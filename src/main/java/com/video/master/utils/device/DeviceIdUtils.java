package com.video.master.utils.device;

import android.content.Context;
import android.provider.Settings;

/**
 * Device identifiers shown in the debug tools.
 */
public class DeviceIdUtils {

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
