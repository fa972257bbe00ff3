package com.video.master.utils;

import com.video.master.application.StoragePaths;

/**
 * Folders of the app's cached pages under its storage folder.
 */
public class FolderHelper {

    /** Cache of the VIP guide page items. */
    public static String getVipPageFolderPath() {
        // The folder is only named here, not created. The path ends with a slash.
        return StoragePaths.wonderVideoDir + "/vip_page/";
    }
}
