package com.video.master.utils.network;

import com.video.master.application.WowApplication;
import com.zalmevik.video.master.R;

/**
 * Hosts of the resource and material list servers, from the string resources server_host and
 * server_foreign_host.
 */
public final class HostConfig {
    private HostConfig() {
    }

    public static String getHost() {
        return WowApplication.getApp().getString(R.string.server_host);
    }

    public static String getForeignHost() {
        return WowApplication.getApp().getString(R.string.server_foreign_host);
    }
}
