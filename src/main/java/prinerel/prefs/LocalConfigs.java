/*
 * Opens the app-private SharedPreferences file "prineRelLocalConfigs" through the SDK's
 * application context, using the standard Android Context API.
 */
package prinerel.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.prinerel.core.PrineRelImpl;

/**
 * 使用android标准SharedPreferences保存
 */
public class LocalConfigs {
  public static SharedPreferences getPrefs() {
    return openPrefs(PrineRelImpl.getInstance().requireContext(), "prineRelLocalConfigs");
  }

  @SuppressWarnings("SameParameterValue")
  private static SharedPreferences openPrefs(Context c, String name) {
    return c.getSharedPreferences(name, Context.MODE_PRIVATE);
  }
}
