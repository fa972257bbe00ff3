/*
 * Passes the Application to StatSdkManager; WowApplication.initSdks calls this in every process,
 * before the main-process check.
 */
package com.video.master.application;

import android.app.Application;

import com.video.master.statistics.inner.StatSdkManager;

/**
 * 统计SDK的初始化。
 *
 */

class StatisticsInitHelper {

    /**
     * 在Application的onCreate中将会调用此方法来完成数据统计SDK的初始化。
     *
     * @param app 使用的Application对象。
     */
    static void init(Application app) {
        StatSdkManager.INSTANCE.init(app);
    }
}
