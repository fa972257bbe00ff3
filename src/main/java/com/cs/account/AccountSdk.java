/*
 * Static entry point for the account features. init stores the application context and loads the
 * release config through ConfigLoader. It then starts the Facebook and Google helpers only when
 * their SDK classes are present, and sets a flag so repeated calls return at once. The login and
 * debug methods all use the context saved by init, so init must run before any of them.
 */
package com.cs.account;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.base.http.LogUtils;
import com.cs.account.login.instagram.InstagramLoginHelper;
import com.cs.account.social.FacebookHelper;
import com.cs.account.social.GoogleHelper;
import com.cs.account.social.TwitterHelper;
import com.cs.account.util.StartupHelper;

import java.io.File;

public class AccountSdk {
	private static String TAG = "AccountSdk";

	protected static Context appContext;
	protected static Context hostContext;
	protected static boolean initialized;
	protected static boolean debugMode;
	public static void setLogEnabled(boolean on) {
		LogUtils.setEnabled(on);
	}

	public static Context getHostContext() {
		return hostContext;
	}

	public static void init(@NonNull Context context) {
		if (initialized) {
			return;
		}
		appContext = context;
		ConfigLoader.init(context);


		// Class.forName probes for the SDK class; if the app is built without that SDK, it logs
		// and moves on instead of failing init.
		try {
			Class.forName("com.facebook.FacebookSdk");
			FacebookHelper.init(context);
		} catch (ClassNotFoundException e) {
			LogUtils.log(TAG, "did not compile facebook sdk");
		}

		try {
			Class.forName("com.google.android.gms.plus.Plus");
			GoogleHelper.init(context);
		} catch (ClassNotFoundException e1) {
			LogUtils.log(TAG, "did not compile google sdk");
		}

		// a "livesdk" folder on external storage turns logging on
		boolean debug = new File(Environment.getExternalStorageDirectory() + "/livesdk").exists();
		if (debug) {
			setLogEnabled(true);
		}
		LogUtils.log(TAG, "ccount sdk init success");
		initialized = true;
	}

	public static void loginWithInstagram(String clientId, String clientSecret, String redirectUri) {
		InstagramLoginHelper.startLogin(appContext, clientId, clientSecret, redirectUri);
	}
	public static boolean isDebugMode() {
		return debugMode;
	}
	public static void setDebugMode(boolean on) {
		if (on) {
			Toast.makeText(appContext, "", Toast.LENGTH_LONG).show();
		}

		// The config is reloaded before the flag changes. Touching StartupHelper here first runs
		// its static block, which still sees the previous debugMode value, because the field is
		// assigned only on the next lines.
		ConfigLoader.loadConfig(appContext, on);
		StartupHelper.applyDebug(on);
		debugMode = on;
	}

	public static void loginWithTwitter(String consumerKey, String consumerSecret) {
		TwitterHelper.init(appContext, consumerKey, consumerSecret);
	}
}
