/*
 * Exercises the Retrofit helpers against fixed sample endpoints. Each test method builds one
 * request with a particular option and enqueues it asynchronously. The options are a repeat
 * schedule driven by SharedPreferences and a CustomAlarm, a retry controller, a custom cache
 * interceptor, or a JSON POST. The non-wrapper methods build a Retrofit from TestService and hand
 * the call to RepeatRequestCtrl or RetryAfterNetOkCtrl as a Runnable, or add the interceptor to a
 * copied client. The "Wrapper" methods give the same settings to RetrofitRequest's nested option
 * objects instead. Failures are logged under the tag "chttp".
 */
package com.cs.bd.commerce.util.retrofit.test;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.cs.bd.commerce.util.CustomAlarm;
import com.cs.bd.commerce.util.CustomAlarmManager;
import com.cs.bd.commerce.util.LogUtils;
import com.cs.bd.commerce.util.retrofit.ClientProvider;
import com.cs.bd.commerce.util.retrofit.Interceptor.RepeatRequestCtrl;
import com.cs.bd.commerce.util.retrofit.Interceptor.RetryAfterNetOkCtrl;
import com.cs.bd.commerce.util.retrofit.RequestBodyBuilder;
import com.cs.bd.commerce.util.retrofit.RetrofitRequest;
import com.cs.bd.commerce.util.retrofit.cache.CustomCacheInterceptor;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;
import okhttp3.CacheControl;
import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Test {

	private static final String TAG = "chttp";
	static String baseUrl = "http://abtest.server.example/abtestcenter/";
	static String path = "ab";
	/**
	 * The query starts with "?", so url ends up as baseUrl + "ab?..." and "ab" is the final path
	 * segment.
	 */
	static String query = "?sid=292&gzip=0&utm_source=unknown_buychannel&isupgrade=2&aid=4ff9050001bb056f&"
			+ "local=US&cversion=500&user_from=-1&pkgname=com.commerce.chargelockerdemo&cid=6&cdays=1&entrance=999";
	static String url = baseUrl + path + query;

	/**
	 * Turns on LogUtils output, then runs only the cache-wrapper case; every other test method has
	 * to be called directly.
	 */
	public static void test(Context context) {
		LogUtils.setShowLog(true);
		testWrapperCache(context);
	}

	/**
	 * A null client makes the three-argument overload fall back to the shared ClientProvider
	 * client.
	 */
	private static Retrofit buildRetrofit(Context context, String url) {
		return buildRetrofit(context, url, null);
	}

	/**
	 * The Gson converter is what turns JSON responses into the HttpResult and TestService model
	 * types declared on the service methods.
	 */
	private static Retrofit buildRetrofit(Context context, String url, OkHttpClient client) {
		Retrofit.Builder builder = new Retrofit.Builder();
		builder.client(client == null ? ClientProvider.getInstance(context).get() : client);
		builder.addConverterFactory(GsonConverterFactory.create());
		// Retrofit needs a base URL ending in "/", so everything after the last slash is cut off;
		// the full URL is passed again as the @Url argument. For ".../movie/top250?start=0&count=3"
		// the base becomes ".../movie/". A URL with a "/" inside its query would be cut at that
		// later slash instead.
		builder.baseUrl(url.substring(0, url.lastIndexOf("/") + 1));
		return builder.build();
	}

	/**
	 * Returns the same endpoint that testWrapperPostJson passes as a literal.
	 */
	private String getFeaturesUrl() {
		return "http://api.server.example/api/v1/func";
	}

	/**
	 * Builds a "phead" object of device and app fields and nests it with two key fields. A
	 * JSONException is only printed, so whatever was added before the failure is still returned.
	 */
	private static JSONObject getPostData() {
		JSONObject postData = new JSONObject();
		try {
			JSONObject phead = new JSONObject();
			phead.put("vcode", 1);
			phead.put("vname", "1");
			phead.put("country", "US");
			phead.put("lang", "en");
			phead.put("aid", "a73f5c1f7985181a");
			phead.put("sys", "5.5");
			phead.put("net", "4G");
			phead.put("hasmarket", 1);
			phead.put("adid", "8ef191c6-26d6-4f80-8ef3-a3da9a80d2d8");
			phead.put("pkgname", "com.cs.tube");

			postData.put("phead", phead);
			postData.put("accessKey", "YOUR_ACCESS_KEY");
			postData.put("prodKey", "YOUR_PROD_KEY");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postData;
	}

	/**
	 * Uses the "testRepeatRequest" preferences and the "mymode" alarm, both shared with
	 * testWrapperRepeatRequest and testCacheFirstThenRepeat, so all three work on the same stored
	 * state. The fourth number is 1000 * 60 * 60 = 3,600,000, an hour counted in milliseconds. The
	 * Runnable holds the actual request and is handed to the controller rather than run here.
	 */
	public static void testRepeatRequest(final Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("testRepeatRequest", Context.MODE_PRIVATE);
		CustomAlarm alarm = CustomAlarmManager.getInstance(context).getAlarm("mymode");
		RepeatRequestCtrl.getInstance().callRepeat(sharedPreferences, alarm, 1, 0, 1000 * 60 * 60, "https://api.douban.com/v2/movie/repeat", new Runnable() {
			@Override
			public void run() {
				// The URL here has to be the one the alarm runnable builds; the repeat key comes
				// from the @Headers header on getMovieRepeat, not from this string.
				buildRetrofit(context, "https://api.douban.com/v2/movie/top250?start=0&count=3").create(TestService.class).getMovieRepeat("https://api.douban.com/v2/movie/top250?start=0&count=3").enqueue(new retrofit2.Callback<HttpResult<List<ASubject>>>() {// 泛型就是当前请求结果对象的类型
					@Override
					public void onFailure(Call<HttpResult<List<ASubject>>> call, Throwable t) {// 自己处理失败回调的错误信息
						// An unknown host, such as having no DNS or no network, gets a one-line
						// warning; any other error is logged with its stack trace.
						if (t instanceof UnknownHostException) {
							Log.w("chttp", "[Test#onHttpFailure] " + t);
						} else {
							Log.w("chttp", "Test#onHttpFailure() called", t);
						}
					}

					@Override
					public void onResponse(Call<HttpResult<List<ASubject>>> call, Response<HttpResult<List<ASubject>>> response) {
						// In OkHttp, networkResponse is non-null when the network was used and
						// cacheResponse is non-null when the cache was used; a conditional request
						// can fill both.
						String fromNet = "[Test#onHttpSuccess] netResponse:" + response.raw().networkResponse();
						String fromCache = "[Test#onHttpSuccess] cacheResponse:" + response.raw().cacheResponse();
						// The three strings are built but never logged.
						String body = "[Test#onHttpSuccess] " + (response.body() == null || response.body().getSubjects().isEmpty() ? null : response.body().getSubjects().get(0));
					}
				});
			}
		});
	}

	/**
	 * Same request and callback as testRepeatRequest, but the Runnable goes to
	 * RetryAfterNetOkCtrl, which is obtained per Context, with the key and the number 5.
	 */
	public static void testRetryAfterNetOk(final Context context) {
		// The key has to match the @Headers header on getMovieRetry; the 5 is passed to the controller
		// as given.
		RetryAfterNetOkCtrl.getInstance(context).call("https://api.douban.com/v2/movie/retry", 5, new Runnable() {
			@Override
			public void run() {
				buildRetrofit(context, "https://api.douban.com/v2/movie/top250?start=0&count=3").create(TestService.class).getMovieRetry("https://api.douban.com/v2/movie/top250?start=0&count=3").enqueue(new retrofit2.Callback<HttpResult<List<ASubject>>>() {// 泛型就是当前请求结果对象的类型
					@Override
					public void onFailure(Call<HttpResult<List<ASubject>>> call, Throwable t) {// 自己处理失败回调的错误信息
						if (t instanceof UnknownHostException) {
							Log.w("chttp", "[Test#onHttpFailure] " + t);
						} else {
							Log.w("chttp", "Test#onHttpFailure() called", t);
						}
					}

					@Override
					public void onResponse(Call<HttpResult<List<ASubject>>> call, Response<HttpResult<List<ASubject>>> response) {
						String fromNet = "[Test#onHttpSuccess] netResponse:" + response.raw().networkResponse();
						String fromCache = "[Test#onHttpSuccess] cacheResponse:" + response.raw().cacheResponse();
						// Yields null when the body is missing or the subject list is empty;
						// otherwise it takes the first subject's text.
						String body = "[Test#onHttpSuccess] " + (response.body() == null || response.body().getSubjects().isEmpty() ? null : response.body().getSubjects().get(0));
					}
				});
			}
		});
	}

	/**
	 * Builds a per-call client that carries a CustomCacheInterceptor and sends the movie request
	 * through it.
	 */
	public static void testCache(Context context) {
		// newBuilder() starts from the shared client, so the cache interceptor is added to a copy while the
		// shared client itself is left unchanged.
		OkHttpClient.Builder builder = ClientProvider.getInstance(context).get().newBuilder();
		// cache_both is also the type testWrapperCache passes to RequestCache.
		CustomCacheInterceptor.Builder cacheBuilder = new CustomCacheInterceptor.Builder(context, CustomCacheInterceptor.CacheType.cache_both);
		CacheControl.Builder cacheControlBuilder = new CacheControl.Builder();// 设置缓存时间为3600秒
		cacheControlBuilder.maxAge(3600, TimeUnit.SECONDS);
		cacheBuilder.setCacheControl(cacheControlBuilder.build());
		// The key is a URL prefix, not the full request URL; testWrapperCache uses the same
		// prefix, so both cases share this key.
		cacheBuilder.setCacheKey("https://api.douban.com/v2/movie");// 设置url为缓存key
		final CustomCacheInterceptor interceptor = cacheBuilder.build();
		// addInterceptor registers an application interceptor, which OkHttp runs once per call
		// before any network or cache step.
		builder.addInterceptor(interceptor);

		// The custom client is passed explicitly, so only this Retrofit instance sees the cache
		// interceptor.
		buildRetrofit(context, "https://api.douban.com/v2/movie/top250?start=0&count=3", builder.build()).create(TestService.class).getMovie("https://api.douban.com/v2/movie/top250?start=0&count=3").enqueue(new retrofit2.Callback<HttpResult<List<ASubject>>>() {// 泛型就是当前请求结果对象的类型
			@Override
			public void onFailure(Call<HttpResult<List<ASubject>>> call, Throwable t) {// 自己处理失败回调的错误信息
				if (t instanceof UnknownHostException) {
					Log.w("chttp", "[Test#onHttpFailure] " + t);
				} else {
					Log.w("chttp", "Test#onHttpFailure() called", t);
				}
			}

			@Override
			public void onResponse(Call<HttpResult<List<ASubject>>> call, Response<HttpResult<List<ASubject>>> response) {
				String fromNet = "[Test#onHttpSuccess] netResponse:" + response.raw().networkResponse();
				String fromCache = "[Test#onHttpSuccess] cacheResponse:" + response.raw().cacheResponse();
				String body = "[Test#onHttpSuccess] " + (response.body() == null || response.body().getSubjects().isEmpty() ? null : response.body().getSubjects().get(0));
			}
		});
	}

	/**
	 * Same preferences, alarm, numbers and key as testRepeatRequest, given to RetrofitRequest as a
	 * RequestRepeat instead of being wrapped by hand. The callback is typed to the raw
	 * ResponseBody and reads it as text.
	 */
	public static void testWrapperRepeatRequest(final Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("testRepeatRequest", Context.MODE_PRIVATE);
		CustomAlarm alarm = CustomAlarmManager.getInstance(context).getAlarm("mymode");
		RetrofitRequest.RequestRepeat requestRepeat = new RetrofitRequest.RequestRepeat(sharedPreferences, alarm, 1, 0, 1000 * 60 * 60, "https://api.douban.com/v2/movie/repeat");

		retrofit2.Callback<ResponseBody> callback = new retrofit2.Callback<ResponseBody>() {
			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {// 自己处理失败回调的错误信息
				if (t instanceof UnknownHostException) {
					Log.w("chttp", "[Test#onHttpFailure] " + t);
				} else {
					Log.w("chttp", "Test#onHttpFailure() called", t);
				}
			}

			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				String fromNet = "[Test#onHttpSuccess] netResponse:" + response.raw().networkResponse();
				String fromCache = "[Test#onHttpSuccess] cacheResponse:" + response.raw().cacheResponse();
				String body = null;
				try {
					// string() reads the whole body and can be read only once; an IOException leaves
					// body null.
					body = "[Test#onHttpSuccess] " + response.body().string();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};

		// The options and callback are set on the request before enqueue(context) starts it.
		new RetrofitRequest("https://api.douban.com/v2/movie/top250?start=0&count=3", RetrofitRequest.Method.get).setRequestRepeat(requestRepeat).setCallback(callback).enqueue(context);
	}

	/**
	 * Wrapper form of testRetryAfterNetOk: same key and count, given as a RequestRetryAfterNetOk.
	 */
	public static void testWrapperRetryAfterNetOk(final Context context) {
		RetrofitRequest.RequestRetryAfterNetOk retryAfterNetOk = new RetrofitRequest.RequestRetryAfterNetOk("https://api.douban.com/v2/movie/retry", 5);

		retrofit2.Callback<ResponseBody> callback = new retrofit2.Callback<ResponseBody>() {
			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {// 自己处理失败回调的错误信息
				if (t instanceof UnknownHostException) {
					Log.w("chttp", "[Test#onHttpFailure] " + t);
				} else {
					Log.w("chttp", "Test#onHttpFailure() called", t);
				}
			}

			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				String fromNet = "[Test#onHttpSuccess] netResponse:" + response.raw().networkResponse();
				String fromCache = "[Test#onHttpSuccess] cacheResponse:" + response.raw().cacheResponse();
				String body = null;
				try {
					body = "[Test#onHttpSuccess] " + response.body().string();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};

		new RetrofitRequest("https://api.douban.com/v2/movie/top250?start=0&count=3", RetrofitRequest.Method.get).setRequestRetryAfterNetOk(retryAfterNetOk).setCallback(callback).enqueue(context);
	}

	/**
	 * Posts the getPostData JSON through RequestBodyBuilder.fromJsonObject. Both callbacks are
	 * empty, so the outcome is discarded.
	 */
	public static void testWrapperPostJson(final Context context) {
		retrofit2.Callback<ResponseBody> callback = new retrofit2.Callback<ResponseBody>() {
			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {

			}

			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
			}
		};

		new RetrofitRequest("http://api.server.example/api/v1/func", RetrofitRequest.Method.post).setRequestBody(RequestBodyBuilder.fromJsonObject(getPostData())).setCallback(callback).enqueue(context);
	}

	/**
	 * Wrapper form of testCache: the same cache type, max-age and key prefix, bundled into a
	 * RequestCache.
	 */
	public static void testWrapperCache(final Context context) {
		CustomCacheInterceptor.CacheType cacheType = CustomCacheInterceptor.CacheType.cache_both;
		CacheControl.Builder builder = new CacheControl.Builder();// 设置缓存时间为3600秒
		// maxAge(3600, SECONDS) sets a one-hour freshness limit in the Cache-Control passed to
		// RequestCache.
		final CacheControl cacheControl = builder.maxAge(3600, TimeUnit.SECONDS).build();
		RetrofitRequest.RequestCache requestCache = new RetrofitRequest.RequestCache(cacheType, cacheControl, "https://api.douban.com/v2/movie");

		retrofit2.Callback<ResponseBody> callback = new retrofit2.Callback<ResponseBody>() {
			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {// 自己处理失败回调的错误信息
				if (t instanceof UnknownHostException) {
					Log.w("chttp", "[Test#onHttpFailure] " + t);
				} else {
					Log.w("chttp", "Test#onHttpFailure() called", t);
				}
			}

			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				String fromNet = "[Test#onHttpSuccess] netResponse:" + response.raw().networkResponse();
				String fromCache = "[Test#onHttpSuccess] cacheResponse:" + response.raw().cacheResponse();
				String body = null;
				try {
					body = "[Test#onHttpSuccess] " + response.body().string();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};

		new RetrofitRequest("https://api.douban.com/v2/movie/top250?start=0&count=3", RetrofitRequest.Method.get).setRequestCache(requestCache).setCallback(callback).enqueue(context);
	}
	/**
	 * Combines the repeat settings of testWrapperRepeatRequest with
	 * RepeatType.cache_first_then_repeat. The callback also records the alarm's trigger time
	 * itself.
	 */
	public static void testCacheFirstThenRepeat(final Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("testRepeatRequest", Context.MODE_PRIVATE);
		CustomAlarm alarm = CustomAlarmManager.getInstance(context).getAlarm("mymode");
		RetrofitRequest.RequestRepeat requestRepeat = new RetrofitRequest.RequestRepeat(sharedPreferences, alarm, 1, 0, 1000 * 60 * 60, "https://api.douban.com/v2/movie/repeat");

		retrofit2.Callback<ResponseBody> callback = new retrofit2.Callback<ResponseBody>() {
			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {// 自己处理失败回调的错误信息
				if (t instanceof UnknownHostException) {
					Log.w("chttp", "[Test#onHttpFailure] " + t);
				} else {
					Log.w("chttp", "Test#onHttpFailure() called", t);
				}
			}

			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				// alarm and sharedPreferences are captured from the enclosing method, so they must
				// stay effectively final. Retrofit calls onResponse for any HTTP status, so the
				// time is saved for error codes too. The 1 is the same value passed as the first
				// number to RequestRepeat.
				alarm.saveTriggerTime(sharedPreferences, 1);
				String fromNet = "[Test#onHttpSuccess] netResponse:" + response.raw().networkResponse();
				String fromCache = "[Test#onHttpSuccess] cacheResponse:" + response.raw().cacheResponse();
				String body = null;
				try {
					body = "[Test#onHttpSuccess] " + response.body().string();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};

		new RetrofitRequest("https://api.douban.com/v2/movie/top250?start=0&count=3", RetrofitRequest.Method.get).setRequestRepeat(requestRepeat).setRepeatType(RetrofitRequest.RepeatType.cache_first_then_repeat).setCallback(callback).enqueue(context);
	}
}
