// Stand-in for the maker's attribution SDK (com.cs.bd.prinerel): small replacement, not the library.
package com.cs.bd.prinerel.util.http;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;

public final class BodyUtils {
    private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private BodyUtils() {
    }

    /** The body's text, "" for no body. */
    public static String bodyToString(RequestBody body) throws IOException {
        if (body == null) return "";
        Buffer buffer = new Buffer();
        body.writeTo(buffer);
        return buffer.readUtf8();
    }

    /** A text body; null text gives an empty one. */
    public static RequestBody textBody(String text) {
        return RequestBody.create(TEXT, text == null ? "" : text);
    }

    public static RequestBody jsonBody(JSONObject json) {
        return RequestBody.create(JSON, json.toString());
    }
}
