/*
 * Keeps one shared list of one-key themes and drives the download of each theme's zip package and
 * music track. fetchThemeList picks the network or the cached list file by an 8-hour timestamp,
 * falls back once between them, and hands the result to updateThemeList. updateThemeList matches
 * server items to ThemeRegistry themes by id and rebuilds themeItems in place; autoDownloadThemes
 * then queues downloads for slots 1 to 3. Both downloads of a theme report into one
 * DownloadCallback, and reportDownloadState folds the two into a MusicDownloadEvent.
 * onDownloadEvent handles that event on the computation scheduler, updates the matching theme and
 * posts a DownloadRecord carrying its index.
 */
package com.video.master.function.edit.keytheme.onekey;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.video.master.application.AppManager;
import com.video.master.application.EventBusHelper;
import com.video.master.application.WorkerThreads;
import com.video.master.application.WowApplication;
import com.video.master.function.WowFunction;
import com.video.master.function.edit.EditEventReporter;
import com.video.master.function.edit.keytheme.download.DownloadExtra;
import com.video.master.function.edit.keytheme.download.DownloadItem;
import com.video.master.function.edit.keytheme.download.DownloadRecord;
import com.video.master.function.edit.keytheme.model.OneKeyThemeDataBean;
import com.video.master.function.edit.keytheme.session.OneKeyThemeManager;
import com.video.master.function.edit.music.MusicDataManager;
import com.video.master.function.edit.music.bean.MusicCategoryBean;
import com.video.master.function.edit.music.bean.MusicItemBean;
import com.video.master.function.edit.music.event.MusicDownloadEvent;
import com.video.master.function.template.repo.ServerConfigs;
import com.video.master.utils.CountryUtils;
import com.video.master.utils.StorageUtils;
import com.video.master.utils.file.FileUtils;
import com.video.master.utils.logging.DebugLog;
import com.video.master.utils.network.NetworkUtils;
import com.video.master.utils.time.TimeFormatter;
import com.video.master.wowhttp.DownloadListenerAdapter;
import com.video.master.wowhttp.DownloadState;
import com.video.master.wowhttp.WowHttpDownloadTask;
import com.video.master.wowhttp.WowHttpDownloader;
import com.video.master.wowhttp.WowListDataLoader;
import com.video.master.wowhttp.bean.WowHttpModuleModuleBean;
import com.video.master.wowhttp.bean.WowHttpModuleResBean;
import com.video.master.wowhttp.bean.WowHttpResourceBean;

import app.prefs.AbTestStore;

import io.reactivex.Flowable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazy singleton; building it reads the cached list file and checks the daily unlock record before
 * any caller can use the theme list.
 */
public class OneKeyThemeDataManager {
    /**
     * Cache file for the server theme list, kept under cacheDir; fetchThemeList,
     * readThemeListFromSd, updateThemeList and autoDownloadThemes all use it.
     */
    private static final String THEME_FILE_NAME = "OneKeyThemeList.txt";
    /**
     * Stores the wall-clock millis of the last successful list load; isCoverRefreshNeeded compares
     * against it.
     */
    private static final String PREF_KEY_ONE_KEY_THEME_LOADED_TIME = "KEY_ONE_KEY_THEME_LOAD_COVER_SUCCESS_TIME";
    /**
     * 8 h = 8 * 60 * 60 * 1000 = 28,800,000 ms; the long suffix keeps the product in long
     * arithmetic.
     */
    private static final long SERVER_UPDATE_TIME_INTERVAL = 8 * 60 * 60 * 1000l;// 距离上次更新，超过8小时，请求接口

    private static final String themeUrl = ServerConfigs.Module.Theme.url();
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile OneKeyThemeDataManager instance;

    private String cacheDir = StorageUtils.getCacheDir();
    private boolean autoDownload = false;
    /**
     * Set when a cached-file read starts, so a failure after that read does not try the same file
     * again; fetchThemeList clears it at the start of each fetch.
     */
    private boolean isReadThemeListFromSdSuccess = false;
    /**
     * After any rebuild this holds either the default theme at index 0 followed by the matched
     * server themes, or every ThemeRegistry theme when nothing matched; the same list object is
     * cleared and refilled, never replaced.
     */
    private List<OneKeyThemeDataBean> themeItems = new ArrayList<>();
    /**
     * Holds the selected theme id (-1 for none) that getSelectedTheme resolves against themeItems.
     */
    private OneKeyThemeManager selection = new OneKeyThemeManager();

    /**
     * Double-checked locking: the unlocked null test skips the monitor once the instance exists,
     * and the second test inside the lock stops two threads from each building one.
     */
    public static OneKeyThemeDataManager getInstance() {
        if (instance == null) {
            synchronized (OneKeyThemeDataManager.class) {
                if (instance == null) {
                    instance = new OneKeyThemeDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * Runs synchronously on the first getInstance caller's thread, including the file read in
     * updateThemeList.
     */
    private OneKeyThemeDataManager() {
        initThemeList();
        resetDailyUnlockRecord();
    }

    private void initThemeList() {
        // A null list makes updateThemeList parse the cached file; false skips parseThemeConfig,
        // so music and zip fields keep their ThemeRegistry values until a fetch succeeds.
        updateThemeList(null, false);
    }

    /**
     * Case-insensitive country match: "gb" becomes "GB" and returns true; any code outside these
     * twelve returns false.
     */
    private boolean isNoDownloadLimitRegion() {
        String country = CountryUtils.getCountry().toUpperCase();
        if (country.equals("US") || country.equals("CA") || country.equals("AU") || country.equals("GB")
                || country.equals("FR") || country.equals("DE") || country.equals("IT") || country.equals("ES")
                || country.equals("PT") || country.equals("DK") || country.equals("BE") || country.equals("CH")) {
            return true;
        }
        return false;
    }

    /**
     * Updates only the first theme whose music id equals the event's, then posts a DownloadRecord
     * with the state and that theme's index; when no theme matches, nothing changes and nothing is
     * posted.
     */
    public void onDownloadEvent(MusicDownloadEvent event) {
        for (int i = 0; i < themeItems.size(); i++) {
            OneKeyThemeDataBean item = themeItems.get(i);
            if (!item.getMusicId().equals(event.getMusicId())) {
                continue;
            }

            if (event.getDownloadState() == DownloadState.STATE_SUCCESS) {
                DebugLog.info("OneKeyThemeDataManager", "主题数据包下载成功，name = " + item.getMusicName() + ",position = " + i);

                item.setDownloading(false);
                // 设置隐藏下载进度，以防未隐藏
                item.setShowProgress(false);

                // 当zip包和音乐都下载成功，才算下载成功
                if (item.isMusicReady()) {
                    DebugLog.info("OneKeyThemeDataManager", "主题zip包和音乐数据验证成功");
                    item.setProgress(100);
                    item.setDownloadFail(false);
                } else { // 有一个失败，就失败
                    DebugLog.info("OneKeyThemeDataManager", "主题zip包和音乐验证失败");

                    item.setProgress(0);
                    if (item.isShowProgress()) {
                        item.setDownloadFail(true);
                    }
                }
            } else if (event.getDownloadState() == DownloadState.STATE_FAIL) {
                DebugLog.info("OneKeyThemeDataManager", "主题zip包和音乐下载失败，name = " + item.getMusicName() + ",position = " + i);

                // The fail flag is set only while progress is showing, so a failure the user never
                // saw stays silent.
                if (item.isShowProgress()) {
                    item.setDownloadFail(true);
                }
                item.setDownloading(false);
                item.setShowProgress(false);

            } else if (event.getDownloadState() == DownloadState.STATE_DOWNLOADING) {
                // Caps in-flight progress at 99 so that 100 is only ever set by a verified
                // success; for example an event at 100 while still downloading shows 99.
                int progress = Math.min(event.getProgress(), 99);
                item.setDownloading(true);
                item.setProgress(progress);

            }

            EventBusHelper.post(new DownloadRecord(event.getDownloadState(), i));
            break;
        }
    }

    /**
     * Runs on a worker thread. Lines are joined without separators and parsed as a module list;
     * empty contents or an IOException falls back to the network, and a reflection failure during
     * parsing calls onFailure.
     */
    public void readThemeListFromSd(final File file, final WowListDataLoader.ModuleListCallback<WowHttpModuleResBean> callback) {
        WorkerThreads.runOnWorker(new Runnable() {
            @Override
            public void run() {
                // Set before reading so that if this read falls back to the network and that
                // fails, fetchThemeList's onFailure stops rather than reading the file again.
                isReadThemeListFromSdSuccess = true;
                String resultText = "";
                StringBuilder sb = new StringBuilder(resultText);
                BufferedReader bufferedReader = null;
                try {
                    bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                    String temp = null;
                    while ((temp = bufferedReader.readLine()) != null) {
                        sb.append(temp);
                    }
                    DebugLog.verbose("OneKeyThemeDataManager", "从sd卡读取列表文件结果：" + sb.toString());
                    try {
                        WowHttpModuleModuleBean parse = WowHttpModuleModuleBean.parse(sb.toString(), WowHttpModuleResBean.class, WowHttpResourceBean.class);
                        if (parse.getContents() == null || parse.getContents().isEmpty()) {
                            DebugLog.verbose("OneKeyThemeDataManager", "sd卡读取失败，改为从网络加载");
                            loadThemeListFromNetwork(callback);
                        } else {
                            if (callback != null) {
                                DebugLog.verbose("OneKeyThemeDataManager", "从SD卡获取列表数据成功");
                                // Results from the file are reported with isFromCache false, so
                                // the receiver handles them exactly like network results.
                                callback.onResult(false, parse.getContents());
                            }
                        }
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onFailure();
                        }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    DebugLog.verbose("OneKeyThemeDataManager", "从SD卡获取列表数据失败,改为从网络加载");
                    loadThemeListFromNetwork(callback);
                } finally {
                    try {
                        if (bufferedReader != null) {
                            bufferedReader.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * True when more than 8 h have passed since the saved time; with no saved value (0) it is
     * always true. Example: saved at 10:00, a call at 17:59 returns false and one at 18:01 returns
     * true.
     */
    private boolean isCoverRefreshNeeded() {
        long savedTime = AppManager.getInstance().getPrefStore().getLong(PREF_KEY_ONE_KEY_THEME_LOADED_TIME, 0);
        long now = System.currentTimeMillis();
        boolean isLoadNewData = now - savedTime > SERVER_UPDATE_TIME_INTERVAL;
        DebugLog.info("OneKeyThemeDataManager", "是否需要从网络更新数据：" + isLoadNewData);
        return isLoadNewData;
    }

    /**
     * Entry point for reloading the list; isInitTheme is passed on to autoDownloadThemes once the
     * list has been rebuilt.
     */
    public void fetchThemeList(final boolean isInitTheme) {
        // Re-arms the one-time cached-file fallback for this fetch.
        isReadThemeListFromSdSuccess = false;
        WowListDataLoader.ModuleListCallback<WowHttpModuleResBean> callback = new WowListDataLoader.ModuleListCallback<WowHttpModuleResBean>() {
            @Override
            public void onResult(boolean isFromCache, List<WowHttpModuleResBean> dataItems) {
                DebugLog.info("OneKeyThemeDataManager", "获取一键主题列表数据成功");

                // Stamped on every success, including results read from the cached file, so a
                // cache hit also restarts the 8-hour window.
                AppManager.getInstance().getPrefStore().setLong(PREF_KEY_ONE_KEY_THEME_LOADED_TIME, System.currentTimeMillis());

                // True makes updateThemeList parse each item's extra config into music and zip
                // fields, which autoDownloadThemes needs.
                updateThemeList(dataItems, true);
                EventBusHelper.post(new DownloadExtra());
                // Must follow updateThemeList, since it reads themeItems slots 1 to 3.
                autoDownloadThemes(isInitTheme);

            }

            @Override
            public void onFailure() {
                DebugLog.info("OneKeyThemeDataManager", "获取一键主题列表失败");
                // The first failure tries the cached file, passing this callback so the file's
                // result goes through the same success and failure handling; a second failure ends
                // with a DownloadItem event.
                if (!isReadThemeListFromSdSuccess) {
                    isReadThemeListFromSdSuccess = true;
                    File file = new File(cacheDir, THEME_FILE_NAME);
                    if (file.exists()) {
                        DebugLog.verbose("OneKeyThemeDataManager", "尝试从sd卡缓存中获取数据");
                        readThemeListFromSd(file, this);
                    } else {
                        DebugLog.info("OneKeyThemeDataManager", "一键主题列表信息加载失败");
                        EventBusHelper.post(new DownloadItem());
                    }
                } else {
                    DebugLog.info("OneKeyThemeDataManager", "一键主题列表信息加载失败");
                    EventBusHelper.post(new DownloadItem());
                }
            }
        };

        // The network is used first only when the data is stale and a connection exists; otherwise
        // the cached file is used, with the network as fallback when the file is missing.
        if (isCoverRefreshNeeded() && NetworkUtils.isNetworkAvailable(WowApplication.getApp())) {
            DebugLog.info("OneKeyThemeDataManager", "距离上次更新超过8小时，开始请求封面列表");
            loadThemeListFromNetwork(callback);
            return;
        }

        File file = new File(cacheDir, THEME_FILE_NAME);
        if (file.exists()) {
            DebugLog.verbose("OneKeyThemeDataManager", "从sd卡缓存中获取数据");
            readThemeListFromSd(file, callback);
        } else {
            DebugLog.verbose("OneKeyThemeDataManager", "sd卡没有缓存，直接从网络加载");
            loadThemeListFromNetwork(callback);
        }
    }

    public void loadThemeListFromNetwork(WowListDataLoader.ModuleListCallback<WowHttpModuleResBean> callback) {
        // Hands the loader the same cache directory and file name that readThemeListFromSd and
        // updateThemeList read from.
        WowListDataLoader.getInstance().loadModuleList(WowHttpModuleResBean.class, WowHttpResourceBean.class, themeUrl, cacheDir, THEME_FILE_NAME, callback);
    }

    /**
     * Clears progress display and selection on every theme and turns smoothing off; the
     * downloading flag is cleared only for themes whose assets are ready, so unfinished downloads
     * keep their flag.
     */
    public void resetDownloadStates() {
        selection.setSmoothEnabled(false);

        for (OneKeyThemeDataBean theme : themeItems) {
            theme.setShowProgress(false);
            theme.setSelected(false);

            // Themes whose isNull() is true keep their downloading flag untouched.
            if (theme.isNull()) {
                continue;
            }

            if (theme.isMusicReady()) {
                theme.setDownloading(false);
            }
        }
    }

    /**
     * The parameter shadows the field; a null parameter means read the cached file. The finally
     * block rebuilds the field on every exit, including the early return and any exception.
     */
    private void updateThemeList(List<WowHttpModuleResBean> themeItems, boolean createDefaultTheme) {
        ArrayList<OneKeyThemeDataBean> newList = new ArrayList<>();
        try {
            if (themeItems == null) {
                String json = FileUtils.readFileText(cacheDir + THEME_FILE_NAME);
                if (TextUtils.isEmpty(json)) {
                    // The finally block still runs after this return, so an empty or missing file
                    // leaves themeItems holding every ThemeRegistry theme.
                    return;
                }
                themeItems = WowHttpModuleModuleBean.parse(json, WowHttpModuleResBean.class, WowHttpResourceBean.class).getContents();
            }

            for (WowHttpModuleResBean dataItem : themeItems) {
                // Server items are matched to local themes by id cast to int; items with no local
                // definition are dropped. Example: server ids [5, 99, 7] with 5 and 7 registered
                // give [default, 5, 7].
                OneKeyThemeDataBean theme = ThemeRegistry.getTheme((int) dataItem.getId());
                if (theme == null) {
                    DebugLog.verbose("OneKeyThemeDataManager", "数据Id:" + dataItem.getIcon() + "本地没有定义");
                    continue;
                }
                if (!TextUtils.isEmpty(dataItem.getIcon())) {
                    theme.setCoverPath(dataItem.getIcon());
                }
                if (!TextUtils.isEmpty(dataItem.getName())) {
                    theme.setThemeName(dataItem.getName());
                }
                // Only the fetch callback passes true; the constructor's load leaves music and zip
                // fields as registered.
                if (createDefaultTheme) {
                    parseThemeConfig(dataItem.getExtra(), theme);
                }
                newList.add(theme);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.themeItems.clear();
            // With no matches the full registry list is used and no extra default is added in
            // front.
            if (newList.size() == 0) {
                this.themeItems.addAll(ThemeRegistry.getAllThemes());
            } else {
                this.themeItems.add(ThemeRegistry.createDefault());
                this.themeItems.addAll(newList);
            }
        }
    }


    /**
     * Copies name, id, url, zipname and zipurl from the JSON into the theme. Because optString
     * returns "" for a missing key, a config lacking "zipurl" clears that field; an empty string
     * or "{}" leaves the theme untouched, and bad JSON is logged and ignored.
     */
    private void parseThemeConfig(String config, OneKeyThemeDataBean theme) {
        if (TextUtils.isEmpty(config) || "{}".equals(config)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(config);
            String name = jsonObject.optString("name");
            String id = jsonObject.optString("id");
            String url = jsonObject.optString("url");
            String zipname = jsonObject.optString("zipname");
            String zipurl = jsonObject.optString("zipurl");

            theme.setMusicName(name);
            theme.setMusicId(id);
            theme.setMusicUrl(url);
            theme.setZipName(zipname);
            theme.setZipUrl(zipurl);

            DebugLog.info("OneKeyThemeDataManager",
                    "获得主题素材配置：\nname=" + theme.getMusicName() + "\nid=" + theme.getMusicId()
                            + "\nurl=" + theme.getMusicUrl() + "\nzip包下载url = " + theme.getZipUrl()
                            + "\nzip包名称 = " + theme.getZipName());
        } catch (JSONException e) {
            DebugLog.info("OneKeyThemeDataManager", "获取主题素材配置失败，Json：" + config);
            e.printStackTrace();
        }
    }

    /**
     * When the stored first-unlock time is not today, or was never stored (0), the day's
     * premium-unlock list is cleared; the stored time itself is not changed here.
     */
    private void resetDailyUnlockRecord() {
        AbTestStore prefStore = AppManager.getInstance().getPrefStore();
        long time = prefStore.getLong("key_first_record_unlock_premium_time_today", 0);
        final long curTime = System.currentTimeMillis();
        if (!TimeFormatter.isSameDay(curTime, time)) {
            prefStore.setString("key_unlock_premium_theme_today", "");
        }
    }

    /**
     * Stored only; this class reads it back through isAutoDownload and nowhere else.
     */
    public void setAutoDownload(boolean autoDownload) {
        this.autoDownload = autoDownload;
    }

    /**
     * Checks only indices 1 to 3, skipping slot 0, which holds the default theme after a matched
     * rebuild. Example: with 2 items only index 1 is checked.
     */
    public void autoDownloadThemes(boolean isInitMusic) {
        if (themeItems == null) {
            return;
        }

        int maxCheckTheme = Math.min(4, themeItems.size());

        // 只检查下标1到3的主题
        for (int i = 1; i < maxCheckTheme; i++) {
            OneKeyThemeDataBean theme = themeItems.get(i);

            DebugLog.info("OneKeyThemeDataManager", "foreach WowHttpDownloader name=" + theme.getThemeName());

            // A theme missing any music field means the cached list lacks config, so the file is
            // deleted and the list fetched again; with no file left, that fetch goes to the
            // network. The loop stops so the rebuilt list is checked afresh.
            if (TextUtils.isEmpty(theme.getMusicName()) || TextUtils.isEmpty(theme.getMusicId()) || TextUtils.isEmpty(theme.getMusicUrl())) {
                FileUtils.deleteFile(cacheDir + THEME_FILE_NAME);
                DebugLog.info("OneKeyThemeDataManager", theme.getThemeId() + "中没有音乐数据，请求音乐信息,删除本地sd卡缓存数据");

                fetchThemeList(isInitMusic);
                break;
            }

            if (theme.isMusicReady()) {
                DebugLog.error("OneKeyThemeDataManager", "WowHttpDownloader name=" + theme.getThemeName() + "主题的zip包图片和音乐已存在");
                theme.setDownloading(false);

            } else {
                DebugLog.error("OneKeyThemeDataManager", "WowHttpDownloader name=" + theme.getThemeName() + "主题的zip包图片和音乐还不存在");
                // Outside initial setup, a theme already downloading ends the loop, so later slots
                // are not checked in this pass; during setup the download is started again.
                if (theme.isDownloading() && !isInitMusic) {
                    DebugLog.info("OneKeyThemeDataManager", "WowHttpDownloader name=" + theme.getThemeName() + ", 已经在下载中，return");
                    break;
                } else {
                    if (shouldAutoDownload(themeItems.indexOf(theme))) {
                        DebugLog.error("OneKeyThemeDataManager", "开始下载主题 WowHttpDownloader name=" + theme.getThemeName());
                        // Marks the theme downloading and clears its progress before queueing, so
                        // the UI shows 0 until the first report arrives.
                        theme.setDownloading(true);
                        theme.setProgress(0);
                        downloadTheme(theme, false);

                    } else {
                        DebugLog.info("OneKeyThemeDataManager", "不满足条件，不自动加载音乐");
                    }
                }
            }
        }
    }

    /**
     * Allows an automatic download when any one of these holds: the country is in the unlimited
     * list, WiFi is connected, or the position is 1 to 3.
     */
    private boolean shouldAutoDownload(int position) {
        if (isNoDownloadLimitRegion()) {
            DebugLog.info("OneKeyThemeDataManager", "是无下载限制的国家");
            return true;
        } else {
            DebugLog.info("OneKeyThemeDataManager", "是有下载限制的国家");
        }

        if (NetworkUtils.isWifiConnected(WowApplication.getApp())) {
            DebugLog.info("OneKeyThemeDataManager", "当前是WiFi联网状态");
            return true;
        } else {
            DebugLog.info("OneKeyThemeDataManager", "当前是非WiFi状态");
        }

        // 自动加载音乐的规则：无限制国家 || wifi连着 || 前三个主题中的一个
        if (position >= 1 && position <= 3) {
            DebugLog.info("OneKeyThemeDataManager", "是本地主题列表中前三个主题中的一个");
            return true;
        }

        return false;
    }

    /**
     * Copies the theme's music and zip fields into a fresh MusicItemBean, which tracks both
     * downloads' progress, then starts them.
     */
    public void downloadTheme(OneKeyThemeDataBean theme, boolean isForegroundDownload) {
        MusicItemBean musicItem = new MusicItemBean();
        musicItem.setMusicId(theme.getMusicId());
        musicItem.setMusicName(theme.getMusicName());
        musicItem.setMusicUrl(theme.getMusicUrl());
        musicItem.setZipUrl(theme.getZipUrl());
        musicItem.setZipName(theme.getZipName());
        downloadThemeAssets(theme, musicItem, isForegroundDownload, false);
    }

    // 下载主题zip包和音乐
    private void downloadThemeAssets(final OneKeyThemeDataBean theme, final MusicItemBean music, final boolean isUserDownload, boolean isNeedCheck) {
        // musicOk and zipOk stay null until their download ends, so null means still running.
        // lastProgress only rises through Math.max, so late or out-of-order reports never move the
        // bar back.
        final DownloadCallback callback = new DownloadCallback() {
            public Boolean musicOk = null;
            private Boolean zipOk = null;

            private int lastProgress = 0;

            @Override
            public void reset() {  // 清零
                this.lastProgress = 0;
            }

            @Override
            public void onZipError(int errCode) {
                zipOk = false;
                reportDownloadState(theme.getMusicId(), lastProgress, musicOk, zipOk);
            }

            @Override
            public void onMusicError(int errCode) {
                musicOk = false;
                reportDownloadState(theme.getMusicId(), lastProgress, musicOk, zipOk);
            }

            @Override
            public void onMusicSuccess(int progress) {
                musicOk = true;
                // Progress 0 marks an asset already present: the flag is recorded but nothing is
                // reported, so a theme with both assets present sends no event at all.
                if (progress > 0) {
                    lastProgress = Math.max(progress, lastProgress);
                    reportDownloadState(theme.getMusicId(), lastProgress, musicOk, zipOk);
                }
            }

            @Override
            public void onZipSuccess(int progress) {
                zipOk = true;
                if (progress > 0) {
                    lastProgress = Math.max(progress, lastProgress);
                    reportDownloadState(theme.getMusicId(), lastProgress, musicOk, zipOk);
                }
            }

            @Override
            public void onProgress(int progress) {
                lastProgress = Math.max(progress, lastProgress);
                reportDownloadState(theme.getMusicId(), lastProgress, musicOk, zipOk);
            }
        };

        // Clears the shared progress before either download starts, because both listeners add
        // their share into music.getTotalProgress.
        music.setDownloadProgress(0);
        callback.reset();

        // 1.下载zip包
        if (!music.hasZip() || theme.isResourceReady()) {
            // No zip or resources already in place: zip counts as done right away, with no report.
            callback.onZipSuccess(0);
        } else {
            downloadThemeZip(music, callback, isUserDownload);
        }

        // 2.下载音乐
        String filename = MusicDataManager.getInstance().buildFileName(music);
        if (!theme.hasMusicFile()) {
            downloadMusic(filename, music, isUserDownload, false, callback);
        } else {
            // Music file already present counts as done at once; if the zip is still downloading,
            // its later reports carry musicOk true.
            callback.onMusicSuccess(0);
        }
    }

    /**
     * Maps the two flags to a state: either flag null gives DOWNLOADING, both true gives SUCCESS,
     * and any other mix gives FAIL. Example: musicOk true, zipOk null, progress 60 gives
     * DOWNLOADING at 60.
     */
    @SuppressLint("CheckResult")
    private void reportDownloadState(final String musicId, final int progress, final Boolean musicOk, final Boolean zipOk) {
        // The decision is run on the scheduler from Schedulers.computation() via a one-item chain.
        // This moves the state update off the download callback thread.
        Flowable.just("")
                .observeOn(io.reactivex.schedulers.Schedulers.computation())
                .subscribe((s) -> {
                    if (musicOk == null || zipOk == null) {
                        onDownloadEvent(new MusicDownloadEvent(musicId, DownloadState.STATE_DOWNLOADING, progress));
                    } else if (!musicOk && zipOk
                            || musicOk && !zipOk
                            || !musicOk && !zipOk) {
                        onDownloadEvent(new MusicDownloadEvent(musicId, DownloadState.STATE_FAIL, progress));
                    } else {
                        onDownloadEvent(new MusicDownloadEvent(musicId, DownloadState.STATE_SUCCESS, progress));
                    }
                });
    }

    /**
     * Queues the zip with unzipping on, and throttles progress reports through lastPercent.
     */
    private void downloadThemeZip(final MusicItemBean music, final DownloadCallback callback,
                                  final boolean isUserDownload) {
        DownloadListenerAdapter downloadListener = new DownloadListenerAdapter() {
            int lastPercent;

            @Override
            public void onStart() {
                super.onStart();
                lastPercent = 0;
            }

            // Sets the zip share to 100 and refreshes state before reporting, so the total sent
            // includes the finished zip.
            @Override
            public void onDownloaded(long totalBytes) {
                music.setDownZipProgress(100);
                music.refreshDownloadState();

                if (callback != null) {
                    callback.onZipSuccess(music.getTotalProgress());
                }

            }

            @Override
            public void onError(int errCode) {
                // -1 marks the item failed; the callback then records zipOk false, and
                // reportDownloadState turns that into FAIL.
                music.setDownloadProgress(-1);
                if (callback != null) {
                    callback.onZipError(errCode);
                }

                // Error code 1 is reported as "1"; every other code is reported as "2".
                if (errCode == 1) {
                    EditEventReporter.reportMusicDownloadFailed("1");
                } else {
                    EditEventReporter.reportMusicDownloadFailed("2");
                }
            }

            @Override
            public void onProgress(float progress) {
                int percent = (int) (progress * 100);

                // Reports only when the percent grows by more than 1, or reaches 100. Example:
                // lastPercent 10, progress 0.115 gives 11, a step of 1, so it is skipped; 0.12
                // gives 12 and is reported.
                if (percent - lastPercent > 1 || percent == 100) {
                    music.setDownZipProgress(percent);
                    int totalProgress = music.getTotalProgress();

                    if (callback != null) {
                        callback.onProgress(totalProgress);
                    }
                    lastPercent = percent;
                }
            }
        };

        WowHttpDownloadTask.Builder builder = new WowHttpDownloadTask.Builder();
        builder.setTaskUrl(music.getZipUrl());
        // The zip is stored in the theme directory and unzipped there. Music goes to the music
        // directory the theme reads it from.
        builder.setSaveFolder(StorageUtils.getThemeDir())
                .setFileName(music.getZipName())
                .setNeedUnzip(true)
                .setNeedAttachListener(true)
                .setUseClick(isUserDownload)
                .setFunction(WowFunction.Theme) // 主题功能
                .setGoDownloadListener(downloadListener);

        WowHttpDownloader.enqueueZip(builder.build());
    }

    /**
     * Same throttling as the zip listener. onlyWifi is passed through to the task builder and
     * downloadThemeAssets always passes false.
     */
    private void downloadMusic(String filename, final MusicItemBean music, boolean useClick, boolean onlyWifi,
                               final DownloadCallback callback) {
        com.video.master.wowhttp.DownloadCallback wowCallback = new com.video.master.wowhttp.DownloadCallback() {
            int lastPercent;

            @Override
            public void onStart() {
                lastPercent = 0;
            }

            @Override
            public void onDownloaded(long totalBytes) {
                music.setDownloadMusicProgress(100);
                music.refreshDownloadState();

                if (callback != null) {
                    callback.onMusicSuccess(music.getTotalProgress());
                }
                // Download analytics are sent only when the music id belongs to a known music
                // category.
                MusicCategoryBean category = MusicDataManager.getInstance().findCategoryByItemId(music.getMusicId());
                if (category != null) {
                    EditEventReporter.reportMusicDownloadSucceeded(totalBytes, music.getMusicName(),
                            category.getCategoryName(), category.getCategoryId());
                }
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onError(int errCode) {
                music.setDownloadProgress(-1);
                if (callback != null) {
                    callback.onMusicError(errCode);
                }

                if (errCode == 1) {
                    EditEventReporter.reportMusicDownloadFailed("1");
                } else {
                    EditEventReporter.reportMusicDownloadFailed("2");
                }
            }

            @Override
            public void onProgress(float progress) {
                int percent = (int) (progress * 100);
                if (percent - lastPercent > 1 || percent == 100) {
                    music.setDownloadMusicProgress(percent);
                    int totalProgress = music.getTotalProgress();
                    if (callback != null) {
                        callback.onProgress(totalProgress);
                    }
                    lastPercent = percent;
                    // Reaching 100 here already counts as music success, so onMusicSuccess can
                    // fire twice; the second call only repeats the same state.
                    if (percent == 100 && callback != null) {
                        music.refreshDownloadState();
                        callback.onMusicSuccess(music.getTotalProgress());
                    }
                }
            }
        };

        WowHttpDownloadTask.Builder builder = new WowHttpDownloadTask.Builder();
        builder.setTaskUrl(music.getMusicUrl())
                .setSaveFolder(StorageUtils.getMusicDir())
                .setFileName(filename)
                .setNeedUnzip(false)
                .setNeedAttachListener(true)
                .setUseClick(useClick)
                .setOnlyWifi(onlyWifi)
                .setFunction(WowFunction.Music) // 主题音乐功能
                .setGoDownloadListener(wowCallback);
        WowHttpDownloader.enqueueMp3(builder.build());
    }

    /**
     * Returns null when no theme is selected (-1). An id not found in the list resolves through
     * indexOfThemeKey to index 0.
     */
    public OneKeyThemeDataBean getSelectedTheme() {
        OneKeyThemeDataBean theme = null;
        int themeId = selection.getThemeId();
        if (themeId != -1) {
            int indexOfKey = indexOfThemeKey(themeId);
            theme = themeItems.get(indexOfKey);
        }
        return theme;
    }

    /**
     * Matches on theme id, not music id.
     */
    public String getMusicIdByKey(int key) {
        for (OneKeyThemeDataBean theme : themeItems) {
            if (theme.getThemeId() == key) {
                // Returns the music id of the first theme whose id matches, or an empty string
                // when none matches.
                return theme.getMusicId();
            }
        }
        return "";
    }

    public String getZipDirectoryByKey(int key) {
        for (OneKeyThemeDataBean theme : themeItems) {
            if (theme.getThemeId() == key) {
                // Returns the zip directory, or an empty string when no theme matches.
                return theme.getZipDirectory();
            }
        }
        return "";
    }

    /**
     * Returns 0 when no theme matches, the same value as a real match at index 0, so callers
     * cannot tell the two cases apart.
     */
    public int indexOfThemeKey(int themeId) {
        for (OneKeyThemeDataBean theme : themeItems) {
            if (theme.getThemeId() == themeId) {
                return themeItems.indexOf(theme);
            }
        }
        return 0;
    }

    /**
     * Reads the per-theme selected flag, not the selection object; returns the first selected
     * index, or -1.
     */
    public int getSelectedIndex() {
        for (OneKeyThemeDataBean theme : themeItems) {
            if (theme.isSelected()) {
                return themeItems.indexOf(theme);
            }
        }
        return -1;
    }

    /**
     * Returns the live selection object, so changes made by callers affect getSelectedTheme.
     */
    public OneKeyThemeManager getSelection() {
        return selection;
    }

    /**
     * Returns the live list; updateThemeList refills this same object, so holders see each
     * rebuild.
     */
    public List<OneKeyThemeDataBean> getThemeItems() {
        return themeItems;
    }

    public boolean isAutoDownload() {
        return autoDownload;
    }

    /**
     * Contract between the two download listeners and reportDownloadState. A success call with
     * progress 0 means the asset was already present and was not downloaded.
     */
    interface DownloadCallback {
        void reset();

        void onZipSuccess(int progress);

        void onMusicSuccess(int progress);

        void onZipError(int errCode);

        void onMusicError(int errCode);

        void onProgress(int progress);
    }
}
