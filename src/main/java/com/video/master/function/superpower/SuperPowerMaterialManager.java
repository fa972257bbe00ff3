/*
 * Keeps the list of super power materials and their files under the material root folder, and
 * drives their downloads. loadMaterialList uses the loading flag to turn away overlapping requests
 * and hands off to requestMaterialList. That method picks the network, the in-memory list or the
 * cached list file, and loadListFromFile parses the file on a worker thread. Download callbacks
 * write state codes onto each bean and into SuperPowerBean.stateMap, then post
 * MaterialProgressEvent on the event bus. Every path helper builds on cacheDir plus the bean's id
 * string, so downloads and lookups must agree on that layout.
 */
package com.video.master.function.superpower;

import android.text.TextUtils;

import com.video.master.application.AppManager;
import com.video.master.application.EventBusHelper;
import com.video.master.application.WorkerThreads;
import com.video.master.application.WowApplication;
import com.video.master.function.WowFunction;
import com.video.master.function.shot.supershot.SuperShotPathBean;
import com.video.master.function.superpower.bean.SuperPowerBean;
import com.video.master.function.superpower.e.MaterialProgressEvent;
import com.video.master.function.superpower.e.ResultEvent;
import com.video.master.function.template.repo.ServerConfigs;
import com.video.master.utils.StorageUtils;
import com.video.master.utils.file.FileUtils;
import com.video.master.utils.logging.DebugLog;
import com.video.master.utils.network.NetworkUtils;
import com.video.master.wowhttp.DownloadCallback;
import com.video.master.wowhttp.MaterialDownloadState;
import com.video.master.wowhttp.WowHttpDownloadTask;
import com.video.master.wowhttp.WowHttpDownloader;
import com.video.master.wowhttp.WowListDataLoader;
import com.video.master.wowhttp.bean.WowHttpModuleModuleBean;
import com.video.master.wowhttp.bean.WowHttpResourceBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class SuperPowerMaterialManager {
    private static volatile SuperPowerMaterialManager instance;
    private static final String superPowerUrl = ServerConfigs.Module.SuperPower.url();

    static {
        String onepieceZip = "super" + File.separator + "onepiece.zip";
        String imageZip = "super" + File.separator + "image.zip";
        String coverPath = StorageUtils.getMaterialRootPath() + "9666" + File.separator + "cover.jpg";
    }

    /**
     * Root folder for all material files; each bean gets a subfolder named by getIdString().
     */
    private String cacheDir;

    /**
     * Memory cache that requestMaterialList answers from when it is non-empty; replaced by
     * setMaterials or by a successful file load.
     */
    private List<SuperPowerBean> materials;
    /**
     * True while a loadMaterialList request is in flight; cleared by that request's callbacks or
     * by resetLoading.
     */
    private boolean loading = false;

    private SuperPowerMaterialManager() {
        cacheDir = StorageUtils.getMaterialRootPath();
        materials = new ArrayList<>();

        File file = new File(cacheDir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Creates the shared manager lazily on first call, which also creates the material root folder
     * if it is missing.
     */
    public static SuperPowerMaterialManager getInstance() {
        if (instance == null) {
            synchronized (SuperPowerMaterialManager.class) {
                instance = new SuperPowerMaterialManager();
            }
        }
        return instance;
    }

    /**
     * The stored time is written only after a network result in loadMaterialList. When it is
     * missing, the default is now, so delta is about 0 and the list counts as fresh. Expiry needs
     * more than 28,800,000 ms (eight hours): saved at 10:00, a check at 17:59 is fresh and one at
     * 18:01 is expired.
     */
    public boolean isListExpired() {
        long updateTime = AppManager.getInstance().getPrefStore().getLong("super_power_material_list_last_update_time", System.currentTimeMillis());
        long delta = System.currentTimeMillis() - updateTime;
        return delta > 28800000L;
    }

    /**
     * A material counts as downloaded when cacheDir/<idString>/<id> exists and is non-empty,
     * inside the same folder downloadMaterial saves into; a null bean gives false.
     */
    public boolean isDownloaded(SuperPowerBean bean) {
        String filename = null;
        if (bean != null) {
            filename = cacheDir + bean.getIdString() + File.separator + bean.getId();
        }
        return !TextUtils.isEmpty(filename) && FileUtils.isFileNonEmpty(filename);
    }

    /**
     * Removes the same path isDownloaded checks; a null bean is ignored.
     */
    public void deleteMaterial(SuperPowerBean bean) {
        if (bean != null) {
            FileUtils.deleteRecursively(cacheDir + bean.getIdString() + File.separator + bean.getId());
        }
    }

    /**
     * Returns the held list itself, not a copy; a later setMaterials swaps in a new list that
     * earlier callers don't see.
     */
    public List<SuperPowerBean> getMaterials() {
        return materials;
    }

    /**
     * Matches the file downloadVideo writes: cacheDir/<idString>/<id>.mp4.
     */
    public String getVideoPath(SuperPowerBean bean) {
        if (bean != null) {
            return cacheDir + bean.getIdString() + File.separator + bean.getId() + ".mp4";
        }
        return null;
    }

    /**
     * Each entry of cacheDir/<idString>/<idString>/ becomes one shot if FileUtils.isFileNonEmpty
     * accepts its path. The entry's animBg, music and holder.png become the original, preview and
     * cover paths, while the id and name fill the thumbnail and final fields. It returns an empty
     * list, never null, for a null bean or an empty folder, which shootOrDownload treats as not
     * downloaded.
     */
    public List<SuperShotPathBean> getShotPaths(SuperPowerBean bean) {
        List<SuperShotPathBean> stringList = new ArrayList<>();
        if (bean != null) {
            String filePath = cacheDir + bean.getIdString() + File.separator + bean.getIdString() + File.separator;
            List<String> items = FileUtils.listDirectoryNames(filePath);
            if (items != null && items.size() > 0) {
                List<String> paths = new ArrayList<>();
                for (String item : items) {
                    paths.add(filePath + item);
                }
                for (String path : paths) {
                    if (!TextUtils.isEmpty(path) && FileUtils.isFileNonEmpty(path)) {
                        SuperShotPathBean pathBean = new SuperShotPathBean();
                        pathBean.setOriginalPath(path + File.separator + "animBg");
                        pathBean.setPreviewPath(path+ File.separator+"music");
                        pathBean.setCoverPath(path + File.separator + "holder.png");
                        pathBean.setThumbnailPath(String.valueOf(bean.getId()));
                        pathBean.setFinalPath(bean.getName());
                        stringList.add(pathBean);
                    }
                }
            }
        }
        return stringList;
    }

    /**
     * Lets callers clear a stuck loading flag so the next loadMaterialList call goes through.
     */
    public void resetLoading() {
        this.loading = false;
    }

    /**
     * Delegates to WowListDataLoader with the module URL, cacheDir and the same list file name
     * that requestMaterialList looks for.
     */
    public void fetchListFromNetwork(WowListDataLoader.ModuleListCallback<SuperPowerBean> callback) {
        WowListDataLoader.getInstance().loadModuleList(SuperPowerBean.class,
                WowHttpResourceBean.class, superPowerUrl, cacheDir, "SuperPowerMaterialList.txt", callback);
    }

    /**
     * The callback maps states onto the bean: -100 on start, 1 to 100 while downloading, 100 when
     * done and -200 on error. Only done, error and progress steps also go into
     * SuperPowerBean.stateMap and into a MaterialProgressEvent carrying position. The zip is saved
     * as <id>.zip in cacheDir/<idString>, with unzipping requested.
     */
    public void downloadMaterial(SuperPowerBean bean, final long id, final int position) {
        DownloadCallback callback = new DownloadCallback() {
            // Last reported fraction; starts at 0 for each download, so a first event at 0.005 is
            // skipped because it is not more than 0.01 ahead.
            float lastProgress;
            @Override
            public void onStart() {
                bean.setDownloadState(-100);
            }

            @Override
            public void onDownloaded(long flowSize) {
                bean.setDownloadState(100);
                SuperPowerBean.stateMap.put(id, 100);
                EventBusHelper.post(new MaterialProgressEvent(bean.getName(), id, MaterialDownloadState.DOWNLOAD_FINISH, 100, flowSize, position));
            }

            @Override
            public void onError(int errorCode) {
                bean.setDownloadState(-200);
                SuperPowerBean.stateMap.put(id, -200);
                EventBusHelper.post(new MaterialProgressEvent(bean.getName(), id, MaterialDownloadState.DOWNLOAD_FAILED, 0, position));
            }

            @Override
            public void onProgress(float progress) {
                // report only steps above 1% or the final one
                if (progress - lastProgress > 0.01f || progress == 1.0f) {
                    int downloadProgress;
                    // Clamped to 1..100 so a reported step never shows as 0%: progress 0.011 gives
                    // (int) 1.1 = 1, and anything past 1.0 caps at 100.
                    downloadProgress = (int) (progress * 100);
                    downloadProgress = Math.max(downloadProgress, 1);
                    downloadProgress = Math.min(downloadProgress, 100);

                    bean.setDownloadState(downloadProgress);
                    SuperPowerBean.stateMap.put(id, downloadProgress);
                    EventBusHelper.post(new MaterialProgressEvent(bean.getName(), id, MaterialDownloadState.DOWNLOADING, downloadProgress, position));
                    lastProgress = progress;
                }
            }

            @Override
            public void onFinish() {
            }
        };

        WowHttpDownloadTask.Builder task = new WowHttpDownloadTask.Builder();
        task.setTaskUrl(bean.getZipUrl());
        task.setSaveFolder(cacheDir + bean.getIdString());
        task.setFileName(bean.getId() + ".zip");
        task.setNeedUnzip(true);
        task.setUseClick(true);
        task.setFunction(WowFunction.FXCamera);
        task.setGoDownloadListener(callback);
        WowHttpDownloader.enqueue(task.build());
    }

    /**
     * Returns without calling back when the bean, its id string or the URL is empty. A download
     * already paused for this URL is resumed with the given callback. Otherwise a new task writes
     * <id>.mp4 into cacheDir/<idString>, the path getVideoPath returns, without unzipping.
     */
    public void downloadVideo(String url, SuperPowerBean superPowerBean, DownloadCallback callback) {
        if (superPowerBean == null || TextUtils.isEmpty(superPowerBean.getIdString())) {
            return;
        }

        if (TextUtils.isEmpty(url)) {
            return;
        }

        if(WowHttpDownloader.isPaused(url)) {
            DebugLog.warn("material_store_magic_load", "continue download video");
            WowHttpDownloader.resume(url, false, callback);
        } else {
            DebugLog.warn("material_store_magic_load", "start download video");

            WowHttpDownloadTask.Builder task = new WowHttpDownloadTask.Builder();
            task.setTaskUrl(url);
            task.setSaveFolder(cacheDir + superPowerBean.getIdString());
            task.setFileName(superPowerBean.getId() + ".mp4");
            task.setNeedUnzip(false);
            task.setUseClick(true);
            task.setFunction(WowFunction.FXCamera);
            task.setGoDownloadListener(callback);
            WowHttpDownloader.enqueueMp4(task.build());
        }
    }

    /**
     * Runs on a worker thread, so the callback methods fire on that thread too.
     */
    public void loadListFromFile(final File file, final WowListDataLoader.ModuleListCallback<SuperPowerBean> callback) {
        WorkerThreads.runOnWorker(new Runnable() {

            @Override
            public void run() {
                BufferedReader reader = null;
                StringBuilder moduleBeanStr = new StringBuilder("");
                try {
                    reader = new BufferedReader(new InputStreamReader(
                            new FileInputStream(file)));
                    String line = null;
                    // Lines are joined without separators, and the parser receives them as one
                    // string.
                    while ((line = reader.readLine()) != null) {
                        moduleBeanStr.append(line);
                    }
                    DebugLog.verbose("material_store_magic_load", "从sd卡读取列表文件结果：" + moduleBeanStr.toString());
                    WowHttpModuleModuleBean moduleBean = null;
                    try {
                        moduleBean = WowHttpModuleModuleBean.parse(moduleBeanStr.toString(),
                                SuperPowerBean.class, WowHttpResourceBean.class);
                        // An empty or missing contents list is treated like a missing cache and
                        // falls back to the network, rather than reporting an empty result.
                        if (moduleBean.getContents() != null && !moduleBean.getContents().isEmpty()) {
                            // Replaces the memory cache before the callback runs; loadMaterialList
                            // then stores the same list again after initFields.
                            materials = moduleBean.getContents();
                            if (callback != null) {
                                callback.onResult(false, materials);
                            }
                        } else {
                            DebugLog.verbose("material_store_magic_load", "sd卡读取失败，改为从网络加载");
                            fetchListFromNetwork(callback);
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

                    DebugLog.verbose("material_store_magic_load", "从SD卡获取列表数据成功...");
                } catch (IOException e) {
                    e.printStackTrace();
                    DebugLog.verbose("material_store_magic_load", "从SD卡获取列表数据失败,改为从网络加载...");
                    fetchListFromNetwork(callback);
                } finally {
                    // Closed in finally so the file handle is released whether reading succeeded
                    // or failed.
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }

            }
        });
    }

    /**
     * The loading flag drops repeat calls until onResult or onFailure clears it. Callers learn the
     * outcome only from the ResultEvent posted on the event bus.
     */
    public void loadMaterialList(boolean firstLoad) {
        if (loading) {
            return;
        }
        loading = true;
        requestMaterialList(firstLoad, new WowListDataLoader.ModuleListCallback<SuperPowerBean>() {
            @Override
            public void onResult(boolean fromNetwork, List<SuperPowerBean> newBeans) {
                DebugLog.verbose("material_store_magic_load", "获取列表数据成功...");
                if (fromNetwork) {
                    // Only network results refresh the timestamp that isListExpired reads, so
                    // memory and file hits don't extend the list's lifetime.
                    AppManager.getInstance().getPrefStore().putLong("super_power_material_list_last_update_time", System.currentTimeMillis());
                }

                // initFields runs on every bean before it is stored, including memory hits that
                // hand back the same beans again.
                for (SuperPowerBean bean : newBeans) {
                    bean.initFields();
                    DebugLog.verbose("material_store_magic_load", "解析得到超能界素材数据bean："+ bean.getName() + " " + bean.toString());
                }

                setMaterials(newBeans);
                loading = false;
                EventBusHelper.post(new ResultEvent(true));
            }

            @Override
            public void onFailure() {
                DebugLog.verbose("material_store_magic_load", "获取超能界列表数据失败...");
                loading = false;
                EventBusHelper.post(new ResultEvent(false));
            }
        });
    }

    /**
     * Order of choice: a first load with network always refetches; next, an expired list with
     * network refetches; next, a non-empty memory list answers at once on the caller's thread;
     * next, the list file is read in the background; otherwise the network is used. With firstLoad
     * true but no network, the flow falls through to the memory and file caches.
     */
    public void requestMaterialList(boolean firstLoad, WowListDataLoader.ModuleListCallback callback) {
        if (firstLoad && NetworkUtils.isNetworkAvailable(WowApplication.getApp())) {
            DebugLog.verbose("material_store_magic_load", "强制网络刷新获取列表数据...");
            fetchListFromNetwork(callback);
            return;
        }

        if (isListExpired() && NetworkUtils.isNetworkAvailable(WowApplication.getApp())) {
            DebugLog.verbose("material_store_magic_load", "超时，从网络更新列表数据...");
            fetchListFromNetwork(callback);
        } else if (materials.size() > 0) {
            DebugLog.verbose("material_store_magic_load", "从内存缓存中获取列表数据...");
            callback.onResult(false, materials);
        } else {
            File file = new File(cacheDir, "SuperPowerMaterialList.txt");
            if (file.exists()) {
                loadListFromFile(file, callback);
                DebugLog.verbose("material_store_magic_load", "从sd卡缓存中获取数据...");
            } else {
                fetchListFromNetwork(callback);
                DebugLog.verbose("material_store_magic_load", "sd卡没有缓存，直接从网络加载...");
            }
        }
    }

    /**
     * Stores the given reference without copying, so the caller's list becomes the memory cache.
     */
    public void setMaterials(List<SuperPowerBean> beans) {
        materials = beans;
    }

    public void release() {
    }
}
