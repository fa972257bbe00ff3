/*
 * Initializes the Twitter kit with the consumer key and secret passed from
 * AccountSdk.loginWithTwitter. A static flag makes later calls no-ops, so keys passed after the
 * first call are ignored.
 */
package com.cs.account.social;

import android.content.Context;

import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;

public class TwitterHelper {


	private static boolean initialized = false;

	public static void init(Context context, String consumerKey, String consumerSecret) {
		if (!initialized) {
			TwitterAuthConfig authConfig = new TwitterAuthConfig(consumerKey, consumerSecret);
			Twitter.initialize(new TwitterConfig.Builder(context)
					.twitterAuthConfig(authConfig)
					.build());
			initialized = true;
		}

	}
}
