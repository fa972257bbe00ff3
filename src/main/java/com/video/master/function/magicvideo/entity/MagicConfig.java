/*
 * Static settings for the magic-video feature. It builds file locations under the magic directory,
 * gives display names and icons for known magic ids, and reads a server URL. It also keeps
 * StoreUtils flags for the guide page and for the age of the list cache. getThemeName and
 * getThemeIconRes cover the same five ids. Unknown ids fall back to a tagged name and to icon 0.
 */
package com.video.master.function.magicvideo.entity;

import com.video.master.function.template.repo.ServerConfigs;
import com.video.master.utils.StoreUtils;
import com.video.master.utils.StorageUtils;
import com.video.master.utils.logging.DebugLog;
import com.zalmevik.video.master.R;

public class MagicConfig {

    /**
     * The directory string is used as a plain prefix, so the file lands inside it only if that
     * string ends with a separator.
     */
    public static String getMagicJsonPath() {
        return getMagicDir() + "magic_video.json";
    }

    public static String getThemeName(int magicId) {
        switch (magicId) {
            case 0:
                return "NoneTheme";
            case 31946:
                return "Star";
            case 31943:
                return "Flame";
            case 31945:
                return "Round scatter";
            case 31944:
                return "Round color";
            default:
                // Example: id 5 gives "UnknownTheme:5".
                return "UnknownTheme:" + magicId;
        }
    }

    /**
     * Read once, when the class is initialized.
     */
    public static final String VANISH_URL = ServerConfigs.Module.Vanish.url();

    public static String getMagicDir() {
        return StorageUtils.getMagicDir();
    }

    public static boolean isGuideShown() {
        return StoreUtils.getBoolean("key_has_show_magic_guide_page", false);
    }

    /**
     * Writes the same key that isGuideShown reads. Nothing in this class sets it back to false.
     */
    public static void markGuideShown() {
        StoreUtils.putBoolean("key_has_show_magic_guide_page", true);
    }

    /**
     * 列表缓存是否过期，默认缓存8小时
     */
    public static boolean isListExpired() {
        long lastGetTime = StoreUtils.getLong("key_last_get_list_time_magic", 0L);
        // 8 * 60 * 60 * 1000 = 28,800,000 ms, which fits in an int. The comparison is strict, so a
        // gap of exactly 8 hours is not expired. With no stored time the default of 0 makes the
        // list count as expired.
        boolean isTimeExpired = System.currentTimeMillis() - lastGetTime > 8 * 60 * 60 * 1000;
        if (isTimeExpired) {
            DebugLog.log("MagicVideoConst", "距离上次拉取超过8小时，重新拉取数据");
        }
        return isTimeExpired;
    }

    public static int getThemeIconRes(int magicId) {
        switch (magicId) {
            case 31946:
                return R.drawable.a7u;
            case 0:
                return R.drawable.a82;
            case 31943:
                return R.drawable.a7r;
            case 31945:
                return R.drawable.a7t;
            case 31944:
                return R.drawable.a7s;
            default:
                // 0 means there is no icon resource for this id.
                return 0;
        }
    }
}
