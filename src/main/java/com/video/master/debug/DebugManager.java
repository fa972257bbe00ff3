package com.video.master.debug;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.video.master.utils.logging.DebugLog;

import java.io.File;

/**
 * Switches the app's debug logging: on for debuggable builds, where FileLogger then writes to
 * the log directory.
 */
public class DebugManager {

    private static final DebugManager instance = new DebugManager();

    private DebugManager() {
    }

    public static DebugManager getInstance() {
        return instance;
    }

    public void init(Context context, String logDir) {
        // The flag comes from the installed package, so logging follows the build type and cannot
        // be turned on while running.
        DebugLog.enabled = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        if (DebugLog.enabled) {
            // The directory is only made when logging is on; mkdirs does nothing when it already
            // exists.
            new File(logDir).mkdirs();
        }
    }
}
