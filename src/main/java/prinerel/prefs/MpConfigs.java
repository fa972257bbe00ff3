/*
 * Opens a preferences store under the same "prineRelLocalConfigs" name as LocalConfigs, but
 * through MPSPImpl rather than Context, still in private mode and with the SDK's application
 * context.
 */
package prinerel.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.prinerel.core.PrineRelImpl;

import com.cs.bd.commerce.util.io.mp.MPSPImpl;

/**
 * 使用MPSPImpl提供的SharedPreferences保存
 */
public class MpConfigs {
  public static SharedPreferences getPrefs() {
    return openPrefs(PrineRelImpl.getInstance().requireContext(), "prineRelLocalConfigs");
  }

  @SuppressWarnings("SameParameterValue")
  private static SharedPreferences openPrefs(Context c, String name) {
    return MPSPImpl.getSharedPreferences(c, name, Context.MODE_PRIVATE);
  }
}
