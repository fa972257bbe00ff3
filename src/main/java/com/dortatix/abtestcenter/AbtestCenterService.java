/*
 * Builds a signed GET request for the A/B config of a set of business sids, and separately uploads
 * the tests a user was assigned to the statistics SDK. The Builder gathers keys, ids and user
 * fields, and build stores the config URL in AbTestConfig's static field before making the
 * service. request gets the URL from getRequestUrl, signs its query with the secret key and runs
 * the call on the shared OkHttp client. The answer, or the error, reaches the RequestCallback off
 * the caller's thread.
 */
package com.dortatix.abtestcenter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.cs.statistic.StatisticsManager;
import com.cs.statistic.beans.OptionBean;
import com.dortatix.abtestcenter.config.AbTestConfig;
import com.dortatix.abtestcenter.config.AbTestLogger;
import com.zalmevik.video.master.R;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the A/B test config of the given business sids from the A/B center (AbTestConfig.configUrl,
 * set from R.string.ab_config_url) and reports which tests the user was put in.
 */
public class AbtestCenterService {
    private static final String TAG = "AbtestCenterService";
    /**
     * One client serves every instance, so all A/B calls share its connection pool and dispatcher.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * onSuccess receives the body of a 2xx answer. onFailure receives a message with the HTTP
     * status, or -1 when the call or the body read failed with an IOException.
     */
    public interface RequestCallback {
        void onSuccess(String json);

        void onFailure(String error, int errorCode);
    }

    /**
     * Sets a static flag, so it applies to every instance at once.
     */
    public static void setDebugMode(boolean on) {
        AbTestLogger.debugEnabled = on;
    }

    /** Reports the test (abtestIds) and filter (filterIds) the user has for each sid, index by index. */
    public static void uploadAbInfo(Context context, int sourceId, int[] sids, int[] abtestIds, int[] filterIds) {
        // Each sid becomes "sid,abtestId,filterId", and the entries are joined with '#'. For
        // example, sids {10,20}, abtestIds {1,2} and filterIds {5,6} give "10,1,5#20,2,6". The
        // other two arrays must be at least as long as sids, or the loop throws
        // ArrayIndexOutOfBoundsException. An empty sids array uploads an empty string.
        StringBuilder data = new StringBuilder();
        for (int i = 0; i < sids.length; i++) {
            if (i > 0) data.append('#');
            data.append(sids[i]).append(',').append(abtestIds[i]).append(',').append(filterIds[i]);
        }
        // Sent as protocol 103 with sourceId as the function id, using the same immediate-send
        // option as BaseStatistic.
        StatisticsManager.getInstance(context).uploadStaticDataForOptions(103, sourceId, data.toString(), null,
                new OptionBean(OptionBean.OPTION_INDEX_IMMEDIATELY_CARE, true));
    }

    private final Context context;
    private final Builder params;

    private AbtestCenterService(Context context, Builder params) {
        // Keeping the application context means a service waiting on an async call does not hold
        // an Activity.
        this.context = context.getApplicationContext();
        // The Builder itself is kept, not a copy, so setter calls made on it after build change
        // later requests of this service.
        this.params = params;
    }

    /** The config URL with the query of this user; extra is appended as it is. */
    public String getRequestUrl(String extra) {
        // The sids are joined with commas, so {10,20} gives "10,20".
        StringBuilder sids = new StringBuilder();
        for (int sid : params.sids) {
            if (sids.length() > 0) sids.append(',');
            sids.append(sid);
        }
        int versionCode;
        try {
            // The app's own version code, or 0 if the package lookup fails.
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            versionCode = 0;
        }
        // The arguments fill queryTemplate's placeholders in this order, so the template and this
        // list must change together. Locale.US keeps the numbers in ASCII digits on every device,
        // and enabled is sent as 1 or 0.
        String query = String.format(Locale.US, AbTestConfig.queryTemplate, sids, params.productId, versionCode,
                params.country, params.vrfToken, params.entrance.id, params.installDays, params.userFlag,
                params.androidId, params.enabled ? 1 : 0, context.getPackageName(), params.trackerStatus);
        // A null extra adds nothing. request passes "", and its signature covers everything after
        // the first '?' of this string.
        return AbTestConfig.configUrl + query + (extra == null ? "" : extra);
    }

    public void request(final RequestCallback callback) {
        String url = getRequestUrl("");
        AbTestLogger.logInfo(TAG, "request " + url);
        // If the URL has no '?', indexOf gives -1 and the substring starts at 0, so the whole URL
        // is signed.
        Request request = new Request.Builder().url(url)
                .header("X-Access-Key", params.accessKey)
                .header("X-Signature", sign(url.substring(url.indexOf('?') + 1)))
                .header("X-Product-Id", String.valueOf(params.primaryId))
                .header("X-Region-Id", String.valueOf(params.regionId))
                .build();
        // The call is asynchronous. Both callback paths run on an OkHttp worker thread, so UI work
        // must be posted elsewhere.
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AbTestLogger.logError(TAG, "request failed: " + e);
                callback.onFailure(e.toString(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // try-with-resources closes the response on every path, which frees its
                // connection. A missing body counts as "".
                try (Response r = response) {
                    String body = r.body() == null ? "" : r.body().string();
                    if (r.isSuccessful()) {
                        callback.onSuccess(body);
                    } else {
                        callback.onFailure("HTTP " + r.code() + " " + r.message(), r.code());
                    }
                } catch (IOException e) {
                    // A failure while reading the body is reported like a network failure, with
                    // code -1.
                    onFailure(call, e);
                }
            }
        });
    }

    /** HMAC-SHA256 of the query with the secret key, Base64 without line breaks. */
    private String sign(String query) {
        try {
            // The key is the UTF-8 bytes of secretKey. A security exception becomes
            // IllegalStateException, which is thrown from request on the caller's thread.
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(params.secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.encodeToString(mac.doFinal(query.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Unset fields keep their defaults: empty strings, an empty sids array, zero ints, enabled
     * false and entrance MAIN_PACKAGE.
     */
    public static class Builder {
        /** Where in the product the request comes from. */
        public enum Entrance {
            /**
             * The id 1 goes into the query through getRequestUrl.
             */
            MAIN_PACKAGE(1);

            final int id;

            Entrance(int id) {
                this.id = id;
            }
        }

        private String secretKey = "";
        private String accessKey = "";
        private int[] sids = new int[0];
        private int productId;
        private int primaryId;
        private int regionId;
        private String country = "";
        private String vrfToken = "";
        private int trackerStatus;
        private Entrance entrance = Entrance.MAIN_PACKAGE;
        private int installDays;
        private int userFlag;
        private String androidId = "";
        private boolean enabled;

        public Builder secretKey(String v) {
            secretKey = v;
            return this;
        }

        public Builder accessKey(String v) {
            accessKey = v;
            return this;
        }

        public Builder sids(int[] v) {
            sids = v;
            return this;
        }

        public Builder productId(int v) {
            productId = v;
            return this;
        }

        public Builder primaryId(int v) {
            primaryId = v;
            return this;
        }

        public Builder regionId(int v) {
            regionId = v;
            return this;
        }

        public Builder country(String v) {
            country = v;
            return this;
        }

        public Builder vrfToken(String v) {
            vrfToken = v;
            return this;
        }

        public Builder trackerStatus(int v) {
            trackerStatus = v;
            return this;
        }

        public Builder entrance(Entrance v) {
            entrance = v;
            return this;
        }

        public Builder installDays(int v) {
            installDays = v;
            return this;
        }

        public Builder userFlag(int v) {
            userFlag = v;
            return this;
        }

        public Builder androidId(String v) {
            androidId = v;
            return this;
        }

        public Builder enabled(boolean v) {
            enabled = v;
            return this;
        }

        public AbtestCenterService build(Context context) {
            // configUrl is static, so each build overwrites it for all instances. Because the
            // constructor is private, it is always set before any service exists.
            AbTestConfig.configUrl = context.getString(R.string.ab_config_url);
            return new AbtestCenterService(context, this);
        }
    }
}
