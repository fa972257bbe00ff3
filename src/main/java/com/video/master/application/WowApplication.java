/*
 * Application entry point that sets up logging, the database and SDKs on creation, and runs the
 * main-process-only startup through AppManager and FunctionInitManager. It also wraps resources
 * for locale handling and forwards every activity lifecycle callback to ActivityStats. onCreate
 * stores the static Application and process name first, because getApp, isMainProcess and
 * initMainProcess read them.
 */
package com.video.master.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.multidex.MultiDexApplication;

import app.receiver.StaticReceiverEnabler;

import com.cs.bd.commerce.util.DrawUtils;
import com.tencent.mmkv.MMKV;
import com.video.master.application.user.AppUserManager;
import com.video.master.debug.DebugManager;
import com.video.master.language.locale.LocaleContextWrapper;
import com.video.master.utils.ApkInfoUtils;
import com.video.master.utils.CountryUtils;

import java.util.Locale;

public class WowApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {
    private static Application application;
    private static String processName;
    /**
     * Guards initMainProcess so that the AppManager and FunctionInitManager startup runs at most
     * once per process.
     */
    private static boolean initialized = false;
    private LocaleContextWrapper localeResources;

    public static Locale getCurrentLocale() {
        // Reads the app's own resources, which getResources returns as the locale wrapper. Falls
        // back to the JVM default when the locale has no language.
        Configuration configuration = application.getResources().getConfiguration();
        Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? configuration.getLocales().get(0) : configuration.locale;
        if (locale == null || TextUtils.isEmpty(locale.getLanguage())) {
            locale = Locale.getDefault();
        }
        return locale;
    }

    public static Locale getAppLocale() {
        return getCurrentLocale();
    }

    /**
     * Uses the system resources, so the result reflects the device locale regardless of the app's
     * wrapped resources.
     */
    public static Locale getSystemLocale() {
        Resources resources = Resources.getSystem();
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? resources.getConfiguration().getLocales().get(0) : resources.getConfiguration().locale;
    }

    public static Application getApp() {
        return application;
    }

    public static Application getAppContext() {
        return application;
    }

    /**
     * Runs in every process. The static receivers and the main-process startup run only when the
     * process name matches the main package.
     */
    private void initSdks() {
        MMKV.initialize(this);

        AppUserManager.INSTANCE.init();

        StatisticsInitHelper.init(this);

        if (WowApplication.isMainProcess()) {
            StaticReceiverEnabler.enableStaticReceivers(WowApplication.getApp());

            initMainProcess();
        }
    }

    public static boolean isMainProcess() {
        // processName is set only in onCreate, so this returns false before then.
        return "com.zalmevik.video.master".equals(processName);
    }

    public static void initMainProcess() {
        if (!initialized) {
            initialized = true;

            // The cast assumes onCreate has already stored this application. AppManager.init runs
            // before FunctionInitManager.init, so AppManager's main-thread callback finds the
            // Application already set.
            WowApplication app = (WowApplication) WowApplication.application;
            AppManager.init(app);
            FunctionInitManager.INSTANCE.init(app);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The wrapper is built from the base context's resources before the superclass attach.
        // getResources returns it, so it stays null until this runs.
        localeResources = new LocaleContextWrapper(base.getResources());
        super.attachBaseContext(base);

        DrawUtils.resetDensity(this);
    }

    @Override
    public Resources getResources() {
        return localeResources;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ActivityStats.getInstance().recordCreate();
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ActivityStats.getInstance().recordDestroy();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ActivityStats.getInstance().recordPause(activity.hashCode());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ActivityStats.getInstance().recordResume(activity.hashCode());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        ActivityStats.getInstance().recordSaveState();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ActivityStats.getInstance().recordStart();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        ActivityStats.getInstance().recordStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The wrapper sees the new configuration before the superclass handles it. getInstance
        // creates AppManager lazily if it does not exist yet, and the language manager then
        // reloads the current language.
        localeResources.onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);

        if (isMainProcess() && null != AppManager.getInstance() && null != AppManager.getInstance().getLanguageHelper()) {
            AppManager.getInstance().getLanguageHelper().reloadCurrentLanguage();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;

        DebugManager.getInstance().init(getApplicationContext(), StoragePaths.logDir);

        // The process name must be known before initSdks checks for the main process.
        processName = ApkInfoUtils.getProcessName(this.getApplicationContext());

        CountryUtils.getCountry();

        // 数据库单例初始化
        DBManager.initSingleton(this);

        initSdks();

        // Registered last, so lifecycle counting starts only after initialization.
        registerActivityLifecycleCallbacks(this);
    }

}
