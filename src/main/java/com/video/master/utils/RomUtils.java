/*
 * Each check lower-cases Build.MANUFACTURER and looks for a maker's name anywhere in it, so
 * "HUAWEI" and other spellings that contain the name match alike.
 */
package com.video.master.utils;

import android.os.Build;

import java.util.Locale;

/**
 * Which maker's Android build the device runs, read from Build.MANUFACTURER.
 */
public class RomUtils {

    /**
     * Honor devices are counted as Huawei.
     */
    public static boolean isHuawei() {
        return manufacturerIs("huawei") || manufacturerIs("honor");
    }

    public static boolean isMeizu() {
        return manufacturerIs("meizu");
    }

    public static boolean isXiaomi() {
        return manufacturerIs("xiaomi");
    }

    public static boolean isOppo() {
        return manufacturerIs("oppo");
    }

    public static boolean isVivo() {
        return manufacturerIs("vivo");
    }

    private static boolean manufacturerIs(String name) {
        // Locale.ROOT keeps the lower-casing the same under every device locale; a null
        // manufacturer gives false.
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase(Locale.ROOT).contains(name);
    }
}
