package com.cs.account.login.instagram.webview;

import android.content.Context;
import android.webkit.WebView;

import com.cs.account.AccountSdk;

/**
 * WebView without the JavaScript bridges that older system WebViews add on their own
 * (searchBoxJavaBridge_, accessibility, accessibilityTraversal), so pages cannot reach them.
 */
public class SafeWebView extends WebView {

    public SafeWebView(Context context) {
        super(context);
        // Removed in the constructor, so they are gone before any page can load.
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
    }

    /** Lets the page be inspected from a desktop browser while the account SDK is in debug mode. */
    public void debug() {
        // The setting is static and process-wide: it affects every WebView in the app, not only
        // this one.
        WebView.setWebContentsDebuggingEnabled(AccountSdk.isDebugMode());
    }
}
