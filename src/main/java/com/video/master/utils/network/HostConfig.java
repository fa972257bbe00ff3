package com.video.master.utils.network;

/**
 * Host of the resource list server, filled into the list URLs. It is read from the system
 * properties "video.master.host" and "video.master.foreign.host" (the foreign one falls back to
 * the first), and points at this machine when they are not set.
 */
public class HostConfig {
    private static final String DEFAULT_HOST = "127.0.0.1:8080";

    public static String getHost() {
        return System.getProperty("video.master.host", DEFAULT_HOST);
    }

    public static String getForeignHost() {
        return System.getProperty("video.master.foreign.host", getHost());
    }
}
