// Stand-in for com.twitter.sdk.android.core.TwitterAuthConfig (twitter-core, which no registry serves):
// no sign-in service, only keeps the app's consumer key and secret. Small replacement, not the library.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
    final String consumerKey;
    final String consumerSecret;

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        // Nulls are kept; Twitter's class throws IllegalArgumentException.
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }
}
