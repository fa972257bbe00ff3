// Stand-in for the maker's attribution SDK (com.cs.bd.prinerel): small replacement, not the library.
package com.cs.bd.prinerel.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * The attribution server and keys, read from the app's string resources: prinerel_server
 * ("scheme://host[:port]"), prinerel_prod_key, prinerel_sign_key, prinerel_des_key.
 */
public final class ServerConfig {
    private static ServerConfig instance;

    private final String scheme;
    private final String host;
    private final String prodKey;
    private final String signKey;
    private final String desKey;

    private ServerConfig(Context context) {
        String server = string(context, "prinerel_server");
        int split = server.indexOf("://");
        scheme = split < 0 ? "http://" : server.substring(0, split + 3);
        host = split < 0 ? server : server.substring(split + 3);
        prodKey = string(context, "prinerel_prod_key");
        signKey = string(context, "prinerel_sign_key");
        desKey = string(context, "prinerel_des_key");
    }

    private static String string(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    public static synchronized ServerConfig getInstance(Context context) {
        if (instance == null) instance = new ServerConfig(context.getApplicationContext());
        return instance;
    }

    public boolean hasCustomServer() {
        return !TextUtils.isEmpty(host);
    }

    /** Whether the host is a literal IPv4 address rather than a name. */
    public boolean isIpHost() {
        String name = host.contains(":") ? host.substring(0, host.indexOf(':')) : host;
        return name.matches("\\d{1,3}(\\.\\d{1,3}){3}");
    }

    public String getScheme() {
        return scheme;
    }

    public String getHost() {
        return host;
    }

    public String getProdKey() {
        return prodKey;
    }

    public String getSignKey() {
        return signKey;
    }

    /** Key of the request and response encryption (DES, 8 bytes or more). */
    public String getDesKey() {
        return desKey;
    }
}
