package com.cs.account.login.instagram;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** Chrome client of the login page: JavaScript prompts are cancelled, never answered. */
public class SafeWebChromeClient extends WebChromeClient {
    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        result.cancel();
        // Returning true tells the WebView the prompt is handled, so no dialog is shown.
        return true;
    }
}
