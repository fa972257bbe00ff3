package com.video.master.wowhttp.signature;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes the device JSON for the "device" header of the app's server requests: URL-safe Base64
 * of its UTF-8 bytes, without padding or line breaks.
 */
public final class RequestSigner {
    private RequestSigner() {
    }

    /**
     * URL_SAFE swaps '+' and '/' for '-' and '_', so the value holds only letters, digits, '-' and
     * '_'.
     */
    public static String sign(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
