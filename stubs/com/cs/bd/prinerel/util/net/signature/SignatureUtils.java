// Stand-in for the maker's attribution SDK (com.cs.bd.prinerel): small replacement, not the library.
package com.cs.bd.prinerel.util.net.signature;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** X-Signature of a request: HMAC-SHA256 over method, path, query and body, URL-safe Base64. */
public final class SignatureUtils {
    private SignatureUtils() {
    }

    public static String signGet(String path, String key, String query, String body) {
        return sign("GET", path, key, query, body);
    }

    public static String signPost(String path, String key, String query, String body) {
        return sign("POST", path, key, query, body);
    }

    private static String sign(String method, String path, String key, String query, String body) {
        String text = method + "\n" + path + "\n" + (query == null ? "" : query) + "\n" + (body == null ? "" : body);
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec((key == null ? "" : key).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] digest = mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return "";
        }
    }
}
