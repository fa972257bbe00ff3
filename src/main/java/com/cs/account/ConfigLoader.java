/*
 * Loads client settings from a JSON file in the app's raw resources into four static slots, which
 * getters such as getClientId read. loadConfig picks the debug or release resource, finds it by
 * name at runtime, reads the whole stream into a string and copies four keys. init is loadConfig
 * with the release file. A missing resource or bad JSON is rethrown as IllegalArgumentException,
 * so a misconfigured app fails at startup.
 */
package com.cs.account;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigLoader {


	private static boolean initialized;

	/**
	 * When true, loadConfig returns at once and keeps the values it already holds.
	 */
	private static boolean locked;
	//key: client id, client secret, signature key, secret key
	private static String[] configValues = new String[4];


	/**
	 * Throws until some loadConfig call has finished parsing. Because the loader uses optString, a
	 * config without the key yields "" rather than null.
	 */
	public static String getClientId() {
		if (!initialized) {
			throw new IllegalArgumentException("the context have not init");
		}
		return configValues[0];
	}

	/**
	 * 从流中取出字符串
	 */
	private static String readStream(InputStream inputStream) {
		// Copies the stream in 1024-byte chunks until read returns -1, then decodes the bytes with
		// the platform default charset. If an IOException happens before decoding, it returns "".
		// Both streams are closed in every case.
		String str = "";
		ByteArrayOutputStream byteArrayOutputStream = null;
		try {
			byteArrayOutputStream = new ByteArrayOutputStream();
			byte[] bytes = new byte[1024];
			int len = 0;
			while ((len = inputStream.read(bytes)) != -1) {
				byteArrayOutputStream.write(bytes, 0, len);
			}
			byteArrayOutputStream.flush();
			str = byteArrayOutputStream.toString();
		} catch (IOException e) {
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
			if (byteArrayOutputStream != null) {
				try {
					byteArrayOutputStream.close();
				} catch (IOException e) {
				}
			}
		}

		return str;
	}

	public static void init(Context context) {
		loadConfig(context, false);
	}

	public static void loadConfig(Context context, boolean debugMode) {
		if (context == null) {
			throw new IllegalArgumentException("the context have not init");
		}
		if (locked) {
			return;
		}
		//试着从raw里读取数据
		try {
			int id;
			if (debugMode) {
				// getIdentifier returns 0 when no resource has that name. openRawResource(0) then
				// throws Resources.NotFoundException, which the catch below turns into the "Need
				// to add config.json" error.
				id = context.getResources().getIdentifier("cs_account_state_config", "raw", context.getPackageName());
			} else {
				id = context.getResources().getIdentifier("cs_account_config", "raw", context.getPackageName());
			}
			InputStream inputStream = context.getResources().openRawResource(id);
			String json = readStream(inputStream);
			JSONObject configJson = new JSONObject(json);
			// optString gives "" for absent keys, so a file missing a key still loads, with an
			// empty slot.
			configValues[0] = configJson.optString("cs_account_client_id");
			configValues[1] = configJson.optString("cs_account_client_secret");
			configValues[2] = configJson.optString("cs_account_signature_key");
			configValues[3] = configJson.optString("cs_account_secret_key");

			initialized = true;
		} catch (Resources.NotFoundException resourceResolveFail) {
			throw new IllegalArgumentException("Need to add config.json in res/raw");
		} catch (JSONException jsonError) {
			throw new IllegalArgumentException(jsonError.getMessage() + " check your res/raw/config.json ");
		}

	}
}
