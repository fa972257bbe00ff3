package com.video.master.utils.client;

import android.net.Uri;

import com.google.gson.Gson;
import com.video.master.application.WowApplication;
import com.video.master.wowhttp.bean.DeviceBean;

/**
 * The "client" query parameter of the navigation module requests: this device's description
 * (package, version, country, time zone, language, device id) as URL-encoded JSON.
 */
public class ClientInfo {

    public static String getClientParam() {
        return Uri.encode(new Gson().toJson(DeviceBean.Companion.createDeviceInfo(WowApplication.getApp())));
    }
}
