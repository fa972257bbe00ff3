/*
 * Adapts Retrofit's Callback to HttpCallback, which separates success from four classified
 * failures. onResponse reports any status outside 200–299 as RemoteError, with a constructed
 * IOException. onFailure reports an IOException as Canceled or NetFail, depending on whether the
 * call was cancelled. Any other throwable is reported as ParseFail.
 */
package com.cs.bd.commerce.util.retrofit;

import android.util.Log;

import com.cs.bd.commerce.util.LogUtils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RetrofitProxy {

	private static final String TAG = "chttp";

	/**
	 * The response argument of onHttpFailure can be non-null only for RemoteError; onFailure
	 * always passes null.
	 */
	public interface HttpCallback<T> {
		void onHttpSuccess(Call<T> call, Response<T> response);
		void onHttpFailure(Call<T> call, Response<T> response, Throwable t, HttpErrorCode errorCode);
	}

	public enum HttpErrorCode {
		NetFail, RemoteError, ParseFail, Canceled
	}

    public static class RetrofitCallback<T> implements Callback<T> {

		/**
		 * Both callback methods dereference this without a null check, so it must be set.
		 */
		private HttpCallback<T> mHttpCallback;

		public RetrofitCallback(HttpCallback<T> httpCallback) {
			mHttpCallback = httpCallback;
		}

		@Override
		public void onResponse(Call<T> call, Response<T> response) {
			LogUtils.i(TAG, "RetrofitCallback#onResponse() url = " + call.request().url());
			// A 404, for example, arrives here and not in onFailure, because Retrofit treats any
			// completed HTTP exchange as a response.
			if (response == null || !response.isSuccessful()) {
				mHttpCallback.onHttpFailure(call, response, new IOException("服务器错误"), HttpErrorCode.RemoteError);
			} else {
				mHttpCallback.onHttpSuccess(call, response);
			}
		}

		@Override
		public void onFailure(Call<T> call, Throwable t) {
			Log.w(TAG, "[RetrofitProxy#onFailure] ", t);
			// Cancelling a running call surfaces as an IOException, so isCanceled() is what tells
			// a deliberate cancel apart from a network error.
			if (t instanceof IOException) {
				mHttpCallback.onHttpFailure(call, null, t, call.isCanceled() ? HttpErrorCode.Canceled : HttpErrorCode.NetFail);
			} else {
				mHttpCallback.onHttpFailure(call, null, t, HttpErrorCode.ParseFail);
			}
		}
	}
}
