/*
 * Runs applyDebug once when the class first loads, with AccountSdk's current debug flag;
 * setDebugMode calls it again with the new flag. Outside debug mode, applyDebug reads
 * ConfigLoader.getClientId, which throws unless a config has already been loaded.
 */
package com.cs.account.util;

import android.os.Handler;
import android.os.Looper;

import com.cs.account.AccountSdk;
import com.cs.account.ConfigLoader;

public class StartupHelper {
    static {
        boolean debug = AccountSdk.isDebugMode();
        applyDebug(debug);
        Handler mainHandler = new Handler(Looper.getMainLooper());


    }


    public static void applyDebug(boolean debugMode) {
        String text = "";
        if (debugMode) {
            text = Base64Util.decode(text);
        } else if ("".equals(ConfigLoader.getClientId())) {
            //漏配置
            text = Base64Util.decode(text);
        }
    }

}
