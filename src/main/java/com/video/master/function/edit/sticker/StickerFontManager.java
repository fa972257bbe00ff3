/*
 * Keeps a singleton in-memory list of sticker font beans and downloads font files into a cache
 * directory. refreshFonts asks loadFontList for a source, trying in turn: the network when forced,
 * memory, the network when the list is more than 8 hours old, the cached file StickerText.txt, and
 * finally the network. Each result arrives through a callback that replaces fonts and prepares
 * each bean. downloadFont enqueues an unzipping download, reports each stage as a
 * DownloadProgressEvent on EventBus, and tracks in-flight ids so a second request for the same id
 * is skipped. Font files are located by joining cacheDir, the id and a suffix.
 */
package com.video.master.function.edit.sticker;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.video.master.application.AppManager;
import com.video.master.application.WowApplication;
import com.video.master.function.WowFunction;
import com.video.master.function.edit.text.bean.DownloadProgressEvent;
import com.video.master.function.edit.text.bean.StickerFontBean;
import com.video.master.function.edit.text.bean.TextBean;
import com.video.master.function.template.repo.ServerConfigs;
import com.video.master.utils.file.FileUtils;
import com.video.master.utils.network.NetworkUtils;
import com.video.master.utils.logging.DebugLog;
import com.video.master.utils.StorageUtils;
import com.video.master.application.WorkerThreads;
import com.video.master.wowhttp.DownloadCallback;
import com.video.master.wowhttp.DownloadState;
import com.video.master.wowhttp.WowHttpDownloadTask;
import com.video.master.wowhttp.WowHttpDownloader;
import com.video.master.wowhttp.WowListDataLoader;
import com.video.master.wowhttp.bean.WowHttpModuleModuleBean;
import com.video.master.wowhttp.bean.WowHttpResourceBean;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class StickerFontManager {
    private static final String fontListUrl = ServerConfigs.Module.Font.url();
    private static final String logTag = StickerFontManager.class.getSimpleName();

    /**
     * Blocks overlapping refreshFonts calls; both callback paths clear it again.
     */
    private boolean loading;
    private List<StickerFontBean> fonts = new ArrayList<>();
    private Context context;
    private String cacheDir; // 缓存字体列表文件及字体文件的目录
    /**
     * Ids are stored as strings. An id is added in onStart and removed in onDownloaded, onFinish
     * or onError.
     */
    private List<String> downloadingIds = new ArrayList<>(); // 正在下载的id集合


    private static final class SingletonHolder {
        private static final StickerFontManager instance = new StickerFontManager();
    }

    private boolean isListExpired() {
        // 28800000 ms is 8 hours: a time stored 9 hours ago gives 32400000 > 28800000, so the list
        // counts as expired. When no time is stored, the default is now, so the difference is
        // about 0 and the list counts as fresh.
        long lastUpdateTime = AppManager.getInstance().getPrefStore().getLong("sticker_font_list_last_update_time", System.currentTimeMillis());
        return (System.currentTimeMillis() - lastUpdateTime) > 28800000L;
    }

    public static StickerFontManager getInstance() {
        return StickerFontManager.SingletonHolder.instance;
    }

    private void loadFontList(boolean forceRefresh, WowListDataLoader.ModuleListCallback<StickerFontBean> callback) {
        // Without a network, a forced refresh falls through to the memory, file and expiry checks
        // below.
        if (forceRefresh && NetworkUtils.isNetworkAvailable(context)) {
            DebugLog.verbose(logTag, "强制网络刷新获取列表数据......");
            fetchFontListFromNetwork(callback);
        } else {
            if (fonts.size() > 0) {
                DebugLog.verbose(logTag, "从内存缓存中获取列表数据......");
                if (callback != null) {
                    // A copy is passed because refreshFonts' callback clears fonts before adding
                    // the received list; passing fonts itself would leave it empty. dataChanged is
                    // false, so the stored update time stays as it is.
                    callback.onResult(false, new ArrayList<>(fonts));
                }
            } else if (isListExpired() && NetworkUtils.isNetworkAvailable(context)) {
                DebugLog.verbose(logTag, "超时，从网络刷新列表数据......");
                fetchFontListFromNetwork(callback);
            } else {
                // The same file name that fetchFontListFromNetwork gives the loader, together with
                // the same cacheDir.
                File cacheFile = new File(cacheDir, "StickerText.txt");
                if (cacheFile.exists()) {
                    DebugLog.verbose(logTag, "从sd卡缓存中获取列表数据.....");
                    loadFontListFromFile(cacheFile, callback);
                } else {
                    DebugLog.verbose(logTag, "sd卡没有缓存数据，从网络获取......");
                    fetchFontListFromNetwork(callback);
                }
            }
        }
    }

    private void fetchFontListFromNetwork(WowListDataLoader.ModuleListCallback<StickerFontBean> callback) {
        // Delegates to WowListDataLoader with the bean and resource classes used to parse the
        // module list, plus the cache directory and file name.
        WowListDataLoader.getInstance().loadModuleList(StickerFontBean.class,
                WowHttpResourceBean.class, fontListUrl, cacheDir, "StickerText.txt",
                callback);
    }

    /**
     * The file is read and parsed on a worker thread, and a parsed result is delivered on the main thread. A read
     * error falls back to the network, while a parse error is reported as a failure.
     */
    private void loadFontListFromFile(File file, WowListDataLoader.ModuleListCallback<StickerFontBean> callback) {
        WorkerThreads.runOnWorker(() -> {
            BufferedReader reader = null;
            StringBuilder builder = new StringBuilder();
            try {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined without separators, so the whole file is parsed as one
                    // string.
                    builder.append(line);
                }
                DebugLog.verbose(logTag, "从sd卡读取列表文件结果：" + builder.toString());
                try {
                    WowHttpModuleModuleBean<StickerFontBean> moduleModule = WowHttpModuleModuleBean.parse(builder.toString(),
                            StickerFontBean.class, WowHttpResourceBean.class);
                    List<StickerFontBean> fonts = moduleModule.getContents();
                    DebugLog.verbose(logTag, "从sd卡中获取贴图素材列表数据成功......");
                    if (callback != null) {
                        // Results from the file report dataChanged as false. onFailure below,
                        // unlike onResult, is called on the worker thread.
                        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(false, fonts));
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
                DebugLog.verbose(logTag, "从sd卡获取数据失败，改为网络加载......");
                // This network fallback is started from the worker thread.
                fetchFontListFromNetwork(callback);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private StickerFontManager() {
        // sd卡缓存rootPath
        String rootPath = StorageUtils.getCacheRootDir();
        // The application context is used, so the singleton holds no reference to an activity.
        this.context = WowApplication.getApp();
        this.cacheDir = rootPath;
        File dir = new File(cacheDir);
        // The cache directory is created up front so that list files and font downloads have
        // somewhere to go.
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public boolean fontFileExists(long id, String fileSuffix) {
        // Id 0 is never treated as having a file.
        if (id == 0) {
            return false;
        }
        // No separator is inserted: with id 12 and suffix ".ttf", the path is cacheDir + "12.ttf",
        // the same path that fontFilePath builds.
        return FileUtils.isFileNonEmpty(cacheDir + id + fileSuffix);
    }

    public void downloadFont(TextBean bean, final int position) {
        // Beans that are null or have no download URL are ignored without any event.
        if (bean != null && !TextUtils.isEmpty(bean.getDownloadUrl())) {
            // An id already in flight is only logged, so no second task or callback is created.
            if (downloadingIds.contains(String.valueOf(bean.getId()))) {
                DebugLog.info(logTag, "任务正在下载中id：" + bean.getId());
                return;
            }
            final TextBean fontBean = bean;
            DownloadCallback callback = new DownloadCallback() {

                @Override
                public void onStart() {
                    downloadingIds.add(String.valueOf(fontBean.getId()));
                    EventBus.getDefault().post(new DownloadProgressEvent(fontBean.getId(), position, DownloadState.STATE_INITIAL));
                }

                @Override
                public void onDownloaded(long costTime) {
                    EventBus.getDefault().post(new DownloadProgressEvent(fontBean.getId(), position, DownloadState.STATE_SUCCESS));
                    downloadingIds.remove(String.valueOf(fontBean.getId()));
                }

                @Override
                public void onFinish() {
                    // onFinish is reported as STATE_PAUSE and also frees the id for a new
                    // download.
                    EventBus.getDefault().post(new DownloadProgressEvent(fontBean.getId(), position, DownloadState.STATE_PAUSE));
                    downloadingIds.remove(String.valueOf(fontBean.getId()));
                }

                @Override
                public void onError(int action) {
                    EventBus.getDefault().post(new DownloadProgressEvent(fontBean.getId(), position, DownloadState.STATE_FAIL));
                    downloadingIds.remove(String.valueOf(fontBean.getId()));
                }

                @Override
                public void onProgress(float pr) {
                    DownloadProgressEvent event = new DownloadProgressEvent(fontBean.getId(), position, DownloadState.STATE_DOWNLOADING);
                    // Progress is scaled to a percent and truncated: 0.257 becomes 25.
                    event.setProgress((int) (pr * 100));
                    EventBus.getDefault().post(event);
                }
            };

            WowHttpDownloadTask.Builder tb = new WowHttpDownloadTask.Builder();
            tb.setTaskUrl(bean.getDownloadUrl());
            tb.setSaveFolder(cacheDir);
            // The saved name is the id followed by the bean's font file name, and the download is
            // unzipped into cacheDir.
            tb.setFileName(bean.getId() + bean.getFontFileName());
            tb.setNeedUnzip(true);
            tb.setUseClick(true);
            tb.setFunction(WowFunction.StickerFont);
            tb.setGoDownloadListener(callback);
            WowHttpDownloadTask task = tb.build();
            WowHttpDownloader.enqueue(task);
        }
    }

    public String fontFilePath(long id, String fileSuffix) {
        return cacheDir + id + fileSuffix;
    }

    public List<StickerFontBean> getFonts() {
        // Returns the live list, not a copy; refreshFonts empties and refills this same list.
        return fonts;
    }

    public void refreshFonts(boolean forceRefresh) {
        if (loading) {
            return;
        }
        loading = true;
        loadFontList(forceRefresh, new WowListDataLoader.ModuleListCallback<StickerFontBean>() {
            @Override
            public void onResult(boolean dataChanged, List<StickerFontBean> fontBeans) {
                // Cleared before the new beans are added, so the list never holds both old and new
                // entries.
                fonts.clear();
                DebugLog.verbose(logTag, "获取列表数据成功......");
                if (dataChanged) {
                    // Only a changed list resets the 8-hour expiry window that isListExpired
                    // checks.
                    AppManager.getInstance().getPrefStore().putLong("sticker_font_list_last_update_time", System.currentTimeMillis());
                }
                fonts.addAll(fontBeans);
                for (StickerFontBean bean : fonts) {
                    // Every bean is prepared right after it is added, before loading is cleared.
                    bean.prepare();
                }

                loading = false;
            }

            @Override
            public void onFailure() {
                DebugLog.verbose(logTag, "获取列表数据失败......");
                loading = false;
            }
        });
    }
}
