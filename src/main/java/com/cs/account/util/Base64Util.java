/*
 * Decodes Base64 with Android's DEFAULT flags and turns the bytes into text using the platform
 * default charset. Malformed input makes Base64.decode throw IllegalArgumentException.
 */
package com.cs.account.util;

import android.util.Base64;

import java.nio.charset.Charset;

public class Base64Util {
    private static final Charset charset = Charset.defaultCharset();

    public static String decode(String v) {
        byte[] content = Base64.decode(v, Base64.DEFAULT);
        return new String(content, charset);
    }
}
