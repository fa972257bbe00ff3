/*
 * Holds one static login task. startLogin creates a task only while the field is null, and this
 * class never sets it back to null.
 */
package com.cs.account.login.instagram;

import android.content.Context;

public class InstagramLoginHelper {
    private static InstagramLoginTask loginTask;

    public static void startLogin(Context context, String clientId, String clientSecret ,String redirectUri) {
        if (!isLoggingIn()) {
            loginTask = new InstagramLoginTask(context, clientId, clientSecret, redirectUri);
        }
    }

    public static boolean isLoggingIn() {
        return loginTask != null;
    }
}
