// Stand-in for the maker's attribution SDK (com.cs.bd.prinerel): small replacement, not the library.
package com.cs.bd.prinerel.util.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.reflect.ParameterizedType;
import java.util.Locale;

import app.prinerel.core.PrineRelImpl;
import app.vrf.upload.interceptor.EncryptionInterceptor;
import app.vrf.upload.interceptor.LoggingInterceptor;
import app.vrf.upload.interceptor.SignatureInterceptor;

import com.cs.statistic.utiltool.Machine;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit service S of the attribution server at getBaseUrl(). Request bodies are encrypted, then
 * signed, on their way out; answers are decrypted before Gson reads them.
 */
public abstract class BaseApi<S> {
    private S service;
    private String serviceUrl;

    public abstract String getBaseUrl();

    /** The device and app block ("phead") sent with every request. */
    protected JSONObject buildPhead() {
        Context cx = PrineRelImpl.getInstance().requireContext();
        JSONObject o = new JSONObject();
        try {
            PackageInfo info = cx.getPackageManager().getPackageInfo(cx.getPackageName(), 0);
            o.put("pkgname", cx.getPackageName());
            o.put("vcode", info.versionCode);
            o.put("vname", info.versionName);
            o.put("country", Locale.getDefault().getCountry());
            o.put("lang", Locale.getDefault().getLanguage());
            o.put("aid", Machine.getAndroidId(cx));
            o.put("sys", Build.VERSION.RELEASE);
            o.put("sdk", Build.VERSION.SDK_INT);
        } catch (JSONException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    @SuppressWarnings("unchecked")
    public synchronized S getService() {
        String url = getBaseUrl();
        if (service == null || !url.equals(serviceUrl)) {
            Class<S> type = (Class<S>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new EncryptionInterceptor())
                    .addInterceptor(new SignatureInterceptor())
                    .addInterceptor(new LoggingInterceptor())
                    .build();
            service = new Retrofit.Builder().baseUrl(url).client(client)
                    .addConverterFactory(GsonConverterFactory.create()).build().create(type);
            serviceUrl = url;
        }
        return service;
    }
}
