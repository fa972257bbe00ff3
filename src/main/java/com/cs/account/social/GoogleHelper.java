package com.cs.account.social;

import android.content.Context;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;

/**
 * Google 辅助类
 */
public class GoogleHelper {


    private static GoogleApiClient apiClient;

    public static void init(Context context) {
        if (isInitialized()) {
            return;
        }
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).
                requestScopes(new Scope(Scopes.PROFILE)).
                requestScopes(new Scope(Scopes.PLUS_ME)).
                requestScopes(new Scope(Scopes.PLUS_LOGIN)).
                requestProfile().
                requestEmail().
                build();

// Build a GoogleApiClient with access to the Google Sign-In API and the
// options specified above.
        apiClient = new GoogleApiClient.Builder(context)
                .addApi(Auth.GOOGLE_SIGN_IN_API, googleSignInOptions)
                .addApi(Plus.API)
                .build();

    }

    public static boolean isInitialized() {
        return apiClient != null;
    }

}
