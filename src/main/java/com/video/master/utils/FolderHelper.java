package com.video.master.utils;

import java.io.File;

/**
 * Folders of the app's downloaded page data.
 */
public class FolderHelper {

    /**
     * Cache folder of the VIP guide page list (under the app's cache folder).
     */
    public static String getVipPageFolderPath() {
        return StorageUtils.CACHE_PATH + File.separator + "vip_page";
    }
}
