/*
 * Runs the Instagram OAuth code flow inside a full-screen WebView and returns the outcome to the
 * caller as an activity result. The authorize page is built from the client id, secret, redirect
 * URI and cookie flag in the launching intent. The WebView client watches each navigation for the
 * redirect URI, extracts the code and POSTs it to the token endpoint. Every success or failure,
 * whether from the page or the HTTP callback, is stored in a field and posted to a main-looper
 * handler. The handler puts the session or error into the intent and finishes.
 */
package com.cs.account.login.instagram;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsPromptResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.base.http.HttpCallback;
import com.base.http.HttpManager;
import com.base.http.HttpMethod;
import com.base.http.LogUtils;
import com.base.http.request.HttpRequest;
import com.base.http.response.HttpResponse;
import com.base.http.task.HttpTask;
import com.cs.account.login.instagram.webview.SafeWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class InsLoginActivity extends Activity {

    private InsWebView webView;

    /**
     * Exactly one of session or loginError is set before its handler message is posted. onDestroy
     * treats both being null as the user leaving early.
     */
    private InstagramSession session;
    private InsLoginError loginError;

    private String clientId;
    private String redirectUri;
    private String clientSecret;
    /**
     * Read from the "is_save_password" extra. When false, all WebView cookies are cleared on
     * create and destroy, so the next login cannot reuse a signed-in web session.
     */
    private boolean savePassword = true;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The login page needs JavaScript, so it is enabled here; the two clients installed below
     * drive the whole flow.
     */
    private class InsWebView extends SafeWebView {

        public InsWebView(Context context) {
            super(context);
            debug();
            WebSettings webSettings = getSettings();
            webSettings.setBuiltInZoomControls(false);
            webSettings.setJavaScriptEnabled(true);

            setWebChromeClient(new InsWebChromeClient());
            setWebViewClient(new InsWebViewClient());
        }


        public class InsWebChromeClient extends SafeWebChromeClient {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        }

        private class InsWebViewClient extends WebViewClient {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.debug("" + url);
                if (url.startsWith(redirectUri)) {
                    // The code test runs first, so a redirect URL with a query that contains
                    // "code" always takes the token path.
                    if (url.contains("?") && url.contains("code")) {
                        String code = extractCode(url);
                        requestAccessToken(code);
                        return true;
                    } else if (url.contains("error")) {
                        InsLoginError error = parseErrorUrl(url);
                        sendError(error);
                    }
                } else if (url.equals("https://www.instagram.com/")) {
                    loadAuthPage();
                } else {
                    view.loadUrl(url);
                }

                return true;
            }


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogUtils.debug("WebViewClient error : " + description);
                InsLoginError error = new InsLoginError("WebViewQueryCode", "WebViewErrorCode#" + errorCode, description);
                sendError(error);
            }
        }
    }


    /**
     * getQueryParameter returns the decoded value, or null when the URL has no code parameter.
     */
    private String extractCode(String url) {
        Uri uri = Uri.parse(url);
        return uri.getQueryParameter("code");
    }


    /**
     * With null or empty text, returns an error with empty type and reason and description "0".
     * Otherwise the message goes in the reason slot and the numeric code in the description. For
     * example, {"error_type":"OAuthException","code":400,"error_message":"m"} gives
     * ("OAuthException","m","400"). A missing key throws JSONException, which the caller reports.
     */
    private InsLoginError parseErrorJson(String text) throws JSONException {
        InsLoginError error = new InsLoginError("", "", 0 + "");
        if (text != null && !"".equals(text)) {
            JSONObject jsonObject = new JSONObject(text);
            String errorType = jsonObject.getString("error_type");
            int code = jsonObject.getInt("code");
            String errorMessage = jsonObject.getString("error_message");
            error = new InsLoginError(errorType, errorMessage, code + "");
        }
        return error;
    }

    /**
     * Maps the redirect's error, error_reason and error_description query parameters in that
     * order; an absent parameter becomes null.
     */
    private InsLoginError parseErrorUrl(String text) {
        InsLoginError error = new InsLoginError("", "", "");
        if (text != null && !"".equals(text)) {
            Uri uri = Uri.parse(text);
            String errorType = uri.getQueryParameter("error");
            String reason = uri.getQueryParameter("error_reason");
            String description = uri.getQueryParameter("error_description");
            error = new InsLoginError(errorType, reason, description);
        }

        return error;
    }

    /**
     * Expects access_token plus a user object with id, username, full_name and profile_picture.
     * Any missing field throws JSONException, which onResponse reports as QueryUserInfoFail with
     * the raw body.
     */
    private InstagramSession parseSession(String text) throws JSONException {
        JSONObject jsonObject = new JSONObject(text);
        String accessToken = jsonObject.getString("access_token");
        JSONObject dataJson = jsonObject.getJSONObject("user");
        String userId = dataJson.getString("id");
        String userName = dataJson.getString("username");
        String userFullName = dataJson.getString("full_name");
        String profilePicture = dataJson.getString("profile_picture");

        return new InstagramSession(accessToken, userId, userName, userFullName, profilePicture);
    }

    /**
     * The field is stored before the message is posted, so the handler reads it. Posting moves the
     * finish onto the main thread even when called from the HTTP callback.
     */
    private void sendError(InsLoginError error) {
        LogUtils.debug("发送失败消息关闭InsLoginActivity:" + error.toString());
        loginError = error;
        handler.sendEmptyMessage(1);
    }

    private void sendSession(InstagramSession session) {
        LogUtils.debug("发送成功消息关闭InsLoginActivity:" + session.getUserId());
        this.session = session;
        handler.sendEmptyMessage(0);
    }

    /**
     * Re-reads every extra on each call, including when the home page triggers a reload.
     */
    private void loadAuthPage() {
        Intent intent = getIntent();
        clientId = intent.getStringExtra("client_id");
        clientSecret = intent.getStringExtra("client_secret");
        redirectUri = intent.getStringExtra("redirect_uri");
        savePassword = intent.getBooleanExtra("is_save_password", true);
        String userLoginUrl = "https://api.instagram.com/oauth/authorize/?client_id=" + clientId + "&redirect_uri=" + redirectUri + "&response_type=code";
        try {
            // Disables the cache so the authorize page is always fetched from the network.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.loadUrl(userLoginUrl);
        } catch (Exception e) {
            LogUtils.error(e.getMessage());
        }

    }

    /**
     * Exchanges the code with a form-encoded POST using grant_type=authorization_code. Status 200
     * is parsed as a session and any other status as an Instagram error body. A transport failure
     * becomes QueryUserInfoFail, with the exception's simple class name as the reason.
     */
    private void requestAccessToken(final String code) {

        LogUtils.debug("开始请求用户信息");
        HttpRequest.Builder httpRequestBuilder = new HttpRequest.Builder();
        httpRequestBuilder.setUrl("https://api.instagram.com/oauth/access_token");
        httpRequestBuilder.setMethod(HttpMethod.POST);
        httpRequestBuilder.addHeader("Content-Type", "application/x-www-form-urlencoded");
        String body = String.format("client_id=%s&client_secret=%s&grant_type=authorization_code&redirect_uri=%s&code=%s",
               clientId, clientSecret, redirectUri, code);
        httpRequestBuilder.setBody(body);

        HttpRequest accessTokenRequest = httpRequestBuilder.build();
        HttpManager.getInstance().execute(new HttpTask(accessTokenRequest, new HttpCallback() {
            // Kept as a field so the JSON catch block can report the raw response body.
            String textStr = "";

            @Override
            public void onFailure(Exception e) {
                InsLoginError error = new InsLoginError("QueryUserInfoFail", e.getClass().getSimpleName(), "HttpRequestFail");
                sendError(error);
            }

            @Override
            public void onResponse(HttpResponse response) {
                textStr = response.getBody();
                try {
                    if (response.getCode() == 200) {
                        InstagramSession session = parseSession(textStr);
                        sendSession(session);
                    } else {
                        InsLoginError error = parseErrorJson(textStr);
                        sendError(error);
                    }
                } catch (JSONException e) {
                    //响应解析失败
                    InsLoginError error = new InsLoginError("QueryUserInfoFail", e.getClass().getSimpleName(), textStr);
                    sendError(error);
                }
            }

        }));
    }


    /**
     * what 0 finishes with the stored session and what 1 with the stored error; these match the
     * codes used by sendSession and sendError.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    finishWithSession(session);
                    break;
                case 1:
                    finishWithError(loginError);
                    break;
                default:
                    super.handleMessage(msg);

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 is MATCH_PARENT in both directions, so the WebView fills the window.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
        webView = new InsWebView(this);
        webView.setId(webView.hashCode());
        webView.setLayoutParams(layoutParams);
        setContentView(webView);
        // This must come before the savePassword check, because loadAuthPage is what reads that
        // flag from the intent. Before the call, it still holds its default of true.
        loadAuthPage();

        if (!savePassword) {
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.debug("销毁InsLoginActivity");
        if (webView != null) {
            LogUtils.debug("");
            webView.destroy();
        }

        if (!savePassword) {
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
        }

        //用户按返回键退出
        if (session == null && loginError == null) {
            loginError = new InsLoginError();
            LogUtils.debug("用户按返回键键退出");
            sendError(loginError);
        }
    }


    /**
     * The result is set before the state checks, so an activity that is already finishing still
     * returns the error. isDestroyed exists only from API 17, so it is checked only there. finish
     * is skipped when the activity is already finishing or destroyed.
     */
    private void finishWithError(InsLoginError error) {
        //设定LoginResult
        Intent intent = getIntent();
        intent.putExtra("error", error);
        setResult(Activity.RESULT_CANCELED, intent);

        if (isFinishing()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 17 && isDestroyed()) {
            return;
        }
        LogUtils.debug("finish LoginActivity");
        finish();
    }

    /**
     * Mirrors finishWithError with RESULT_OK and the "session" extra.
     */
    private void finishWithSession(InstagramSession session) {
        //设定LoginResult
        Intent intent = getIntent();
        intent.putExtra("session", session);
        // Activity.RESULT_OK，通知调用该Activity的Activity请求执行成功
        setResult(Activity.RESULT_OK, intent);

        if (isFinishing()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 17 && isDestroyed()) {
            return;
        }
        LogUtils.debug("finish LoginActivity");
        finish();
    }

}
