// Stand-in for the maker's attribution SDK (com.cs.bd.prinerel): small replacement, not the library.
package com.cs.bd.prinerel.util;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceUtils {
    public interface Callback {
        void onResult(String extraInfo);
    }

    private DeviceUtils() {
    }

    /** The device's maker, model and system version as JSON text. */
    public static void getExtraInfo(Context context, Callback callback) {
        JSONObject o = new JSONObject();
        try {
            o.put("brand", Build.BRAND);
            o.put("model", Build.MODEL);
            o.put("sdk", Build.VERSION.SDK_INT);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        callback.onResult(o.toString());
    }
}
