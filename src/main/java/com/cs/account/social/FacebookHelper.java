/*
 * Starts the Facebook SDK at most once per process, guarded by a static flag. AccountSdk calls it
 * only after confirming that the FacebookSdk class is present.
 */
package com.cs.account.social;

import android.content.Context;

import com.base.http.LogUtils;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;

public class FacebookHelper {

	private static boolean initialized;

	public static void init(Context context) {
		if (!initialized) {
			FacebookSdk.sdkInitialize(context);

			CallbackManager callbackManager = CallbackManager.Factory.create();
			LogUtils.log("facebook", "facebook init success");
			initialized = true;
		}
	}

}
