/*
 * Holds the app-wide preference store, language manager and version manager, and drives their
 * startup. Construction initializes the ABTest and DBManager singletons, then queues
 * initInBackground on an RxJava io thread, after which startBusiness runs on the main thread to
 * start the feature modules. The instance is created either explicitly by init from the
 * Application or lazily by getInstance.
 */
package com.video.master.application;

import android.annotation.SuppressLint;
import android.content.Context;

import com.video.master.abtest.ABTest;
import com.video.master.language.LanguageManager;
import app.prefs.AbTestStore;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * 应用管理
 *
 */
public class AppManager {

    private static AppManager instance;

    private Context appContext;
    private boolean initialized;
    private final AbTestStore prefStore;
    private final LanguageManager languageHelper;
    private final VersionManager versionManager;

    private AppManager(Context context) {
        appContext = context;
        prefStore = new AbTestStore(appContext);
        languageHelper = new LanguageManager(appContext);
        ABTest.initSingleton(appContext);
        // DBManager must be initialized before VersionManager is built, because that constructor
        // asks DBManager for its DAO session.
        DBManager.initSingleton(appContext);
        versionManager = new VersionManager(appContext, prefStore);

        initAsync();
    }

    /**
     * 获取单例，未初始化时使用Application创建
     */
    public static AppManager getInstance() {
        if (null != instance) {
            return instance;
        }

        synchronized (AppManager.class) {
            if (null == instance) {
                // The lazy fallback uses the Application that WowApplication.onCreate stored.
                instance = new AppManager(WowApplication.getApp());
            }
        }

        return instance;
    }

    /**
     * 在应用入口处（Application）初始化单例
     */
    static void init(Context context) {
        // Replaces any existing instance unconditionally, so each call starts another background
        // initialization.
        instance = new AppManager(context);
    }

    private void startBusiness() {
        FunctionInitManager.INSTANCE.startNormalBusiness();
    }

    private void initInBackground() {

        // Each store is initialized before it loads. The current version is recorded before the
        // stored versions are read back and logged.
        prefStore.init();
        prefStore.load();

        languageHelper.init();
        languageHelper.load();

        versionManager.recordCurrentVersion();
        versionManager.getInstalledVersions();
    }

    public LanguageManager getLanguageHelper() {
        return languageHelper;
    }

    public AbTestStore getPrefStore() {
        return prefStore;
    }

    @SuppressLint("CheckResult")
    void initAsync() {
        if (initialized) {
            return;
        }

        initialized = true;
        // 后台线程初始化，完成后在主线程启动业务
        io.reactivex.Flowable.just("")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnNext(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        initInBackground();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // This runs after initInBackground finishes. When the manager is created
                        // from WowApplication.initMainProcess, this step is queued on the main
                        // thread, so FunctionInitManager.init has already stored the Application
                        // that startNormalBusiness uses.
                        startBusiness();
                    }
                });
    }
}
