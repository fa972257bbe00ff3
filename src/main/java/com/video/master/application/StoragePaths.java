/*
 * Builds the app folder and log folder paths under external storage once, when the class loads.
 */
package com.video.master.application;

import android.os.Environment;

import java.io.File;

public class StoragePaths {
    public static final String wonderVideoDir = Environment.getExternalStorageDirectory().getPath() +
            File.separator + "WonderVideo";
    public static final String logDir = wonderVideoDir + "/log/";
}
