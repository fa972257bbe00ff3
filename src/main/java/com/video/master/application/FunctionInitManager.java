/*
 * A single-constant enum that starts the app's feature modules in two phases. init stores the
 * Application and sets up PrineRelManager, AlarmScheduler, AccountBootstrap, the stat uploads and
 * DataJobManager. startNormalBusiness later uses the stored Application for StartupInitializer,
 * the default font, ArtFilterManager and FaceSdkWrapper.
 */
package com.video.master.application;

import android.app.Application;

import com.video.master.application.user.PrineRelManager;
import com.video.master.function.edit.artfilter.ArtFilterManager;
import com.video.master.function.magicvideo.tensorflow.FaceSdkWrapper;
import com.video.master.statistics.inner.StatSdkManager;
import com.video.master.statistics.job.DataJobManager;
import app.alarm.AlarmScheduler;
import app.bootstrap.AccountBootstrap;
import app.base.common.startup.StartupInitializer;

import com.zalmevik.video.master.R;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * 负责初始化应用内的各功能模块
 *
 */

public enum FunctionInitManager {
    INSTANCE;

    private Application application;

    public void init(Application app){
        application = app;

        // DataJobManager subscribes to the event bus here, before it is started at the end of
        // init.
        DataJobManager.INSTANCE.registerEventBus();

        PrineRelManager.INSTANCE.init(application);

        AlarmScheduler.init(application);
        AccountBootstrap.INSTANCE.init();

        StatSdkManager.INSTANCE.scheduleStat19Upload(app);
        StatSdkManager.INSTANCE.sendStat19Broadcast(app);

        DataJobManager.INSTANCE.start();
    }

    /**
     * init must have run first, because the Application field is read here for resources.
     */
    public void startNormalBusiness() {
        StartupInitializer.init(application);

        // 字体方案
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                                              .setDefaultFontPath(
                                                      application.getResources().getString(R.string.font_current_style))
                                              .setFontAttrId(R.attr.i6)
                                              .build());

        ArtFilterManager.getInstance().init();

        FaceSdkWrapper.INSTANCE.initAsync();

    }
}
