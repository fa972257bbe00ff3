/*
 * Represents one Instagram login, built from the client credentials and the redirect URI.
 */
package com.cs.account.login.instagram;

import android.content.Context;

public class InstagramLoginTask {

    public InstagramLoginTask(Context context, String clientId, String clientSecret, String redirectUri) {
    }
}
