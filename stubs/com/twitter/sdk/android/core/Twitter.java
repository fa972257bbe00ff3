// Stand-in for com.twitter.sdk.android.core.Twitter (twitter-core, which no registry serves):
// no sign-in service, initialize only keeps the config. Small replacement, not the library.
package com.twitter.sdk.android.core;

public class Twitter {
    private static volatile TwitterConfig config;

    private Twitter() {
    }

    public static void initialize(TwitterConfig twitterConfig) {
        // Last call wins; Twitter keeps the first.
        config = twitterConfig;
    }
}
