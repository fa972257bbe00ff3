/*
 * Turns field maps, JSON objects and plain strings into OkHttp RequestBody values for
 * RetrofitRequest.setRequestBody. Every factory returns null for null input. Passing that null to
 * RetrofitRequest leaves no body set, so buildCall falls back to the form-field overload.
 */
package com.cs.bd.commerce.util.retrofit;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * RequestBody的生成器
 */
public class RequestBodyBuilder {

    /**
     * Same as fromFieldMap(map, false), so OkHttp encodes the keys and values.
     */
    public static RequestBody fromFieldMap(Map<String, String> fieldMap) {
        return fromFieldMap(fieldMap, false);
    }

    public static RequestBody fromJsonObject(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        MediaType JSONTYPE = MediaType.parse("application/json; charset=utf-8");
        return RequestBody.create(JSONTYPE, jsonObject.toString());
    }

    public static RequestBody fromText(String string) {
        if (string == null) {
            return null;
        }
        MediaType TEXT_PLAIN = MediaType.parse("text/plain");
        return RequestBody.create(TEXT_PLAIN, string);
    }

    /**
     * With encoded true, keys and values are assumed to be percent-encoded already and are added
     * as they are. With false, OkHttp escapes them, so a value containing '&' stays inside one
     * field instead of starting another.
     */
    public static RequestBody fromFieldMap(Map<String, String> fieldMap, boolean encoded) {
        if (fieldMap == null) {
            return null;
        }
        FormBody.Builder builder = new FormBody.Builder();
        // The map's iteration order sets the field order in the body; for a HashMap that order is
        // unspecified.
        for (Map.Entry<String, String> field : fieldMap.entrySet()) {
            if (encoded) {
                builder.addEncoded(field.getKey(), field.getValue());
            } else {
                builder.add(field.getKey(), field.getValue());
            }
        }
        return builder.build();
    }
}
