/*
 * Keeps the magic pen material list as a lazily created singleton. It loads the list from memory,
 * from a text file cached in the material directory, or from the network, and announces the
 * outcome by posting ListLoadedEvent or ListFailedEvent with true. loadMaterials is the entry
 * point: it blocks overlapping loads with the loading flag, then loadMaterialList picks a source,
 * and readMaterialListFromFile or fetchMaterialListFromNetwork delivers the data that fills the
 * shared materials list. Single material downloads report through DownloadEvent posts. Clicked and
 * seen ids are kept apart from the list, as '#'-joined strings in the app preference store.
 */
package com.video.master.function.materialstore.manager;

import android.annotation.SuppressLint;
import android.content.Context;

import com.video.master.application.AppManager;
import com.video.master.application.EventBusHelper;
import com.video.master.application.WorkerThreads;
import com.video.master.application.WowApplication;
import com.video.master.function.WowFunction;
import com.video.master.function.edit.EditEventReporter;
import com.video.master.function.materialstore.event.DownloadEvent;
import com.video.master.function.materialstore.event.ListFailedEvent;
import com.video.master.function.materialstore.event.ListLoadedEvent;
import com.video.master.function.materialstore.materialmodel.bean.LoadMaterialBannerBean;
import com.video.master.function.materialstore.materialmodel.bean.MagicMaterialBean;
import com.video.master.function.template.repo.ServerConfigs;
import com.video.master.utils.StorageUtils;
import com.video.master.utils.ZipUtils;
import com.video.master.utils.file.FileUtils;
import com.video.master.utils.network.NetworkUtils;
import com.video.master.utils.logging.DebugLog;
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
import java.util.regex.Pattern;

public class MagicMaterialManager {
    /**
     * Shared list of parsed materials. setMaterials and the file reader replace it by assignment,
     * and getMaterials hands out this same reference, so callers also see a later clearLists.
     */
    private List<MagicMaterialBean> materials = new ArrayList<>();
    /**
     * Banner resources searched by findResourcePath. This class only clears and reads it, and
     * getResourceList returns it by reference.
     */
    private List<LoadMaterialBannerBean> resourceList = new ArrayList<>();
    private Context context;
    /**
     * Root folder for the cached list file and downloaded materials. It comes from the same
     * StorageUtils call that isMaterialDownloaded and extractBuiltInResources use, so all three
     * work in one directory.
     */
    private String cacheDir;

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile MagicMaterialManager instance;

    /**
     * Set by loadMaterials and cleared in both of its callbacks; while it is true, further
     * loadMaterials calls return at once. It is a plain field read and written without a lock.
     */
    private boolean loading; //正在加载

    /**
     * Resolved once, when the class is initialised, from the server configuration.
     */
    private static final String magicListUrl = ServerConfigs.Module.MagicPen.url();


    private MagicMaterialManager() {
        // The application context is used here only for the network availability checks in
        // loadMaterialList.
        this.context = WowApplication.getApp();
        this.cacheDir = StorageUtils.getMagicMaterialDir();
        // 确保存在缓存文件夹
        File file = new File(cacheDir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }


    public static MagicMaterialManager getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both passed the outer check from each building one.
        if (instance == null) {
            synchronized (MagicMaterialManager.class) {
                if (instance == null) {
                    instance = new MagicMaterialManager();
                }
            }
        }
        return instance;
    }

    /**
     * 判断某个新魔术笔素材是否已经被点击过
     */
    public boolean isNewClicked(long id) {
        // Ids are stored as one string in which each id is followed by '#', written by
        // markNewClicked; the test is a plain substring search for the decimal id.
        String clickedStickers = AppManager.getInstance().getPrefStore().getString(
                "new_clicked_magic_paint", "");
        if (clickedStickers.contains(String.valueOf(id))) {
            return true;
        }
        return false;
    }

    /**
     * 是否有未浏览过的新素材
     */
    public boolean hasUnseenMaterial() {
        String seenStickers = AppManager.getInstance().getPrefStore().getString(
                "ever_magic_paint_ids", "");
        // Returns true at the first material whose id is missing from the string written by
        // markMaterialsSeen; an empty list gives false.
        for (MagicMaterialBean material : materials) {
            if (!seenStickers.contains(String.valueOf(material.getId()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检查列表是否过期，超过8h则认为过期
     */
    public boolean isListExpired() {
        // When no time was ever stored, the default is the current time, so the difference is
        // about zero and the list counts as fresh until a network load stores a stamp.
        long last_update_time = AppManager.getInstance().getPrefStore().getLong("magic_material_list_last_update_time", System.currentTimeMillis());
        // 28800000 ms is 8 × 3600 × 1000, the eight hours named above.
        return System.currentTimeMillis() - last_update_time > 28800000L;
    }

    /**
     * 检查某个素材是否下载
     */
    public boolean isMaterialDownloaded(MagicMaterialBean item){
        boolean downloaded = false;
        // cacheDir is joined with no separator of its own, so for id 42 this path is cacheDir
        // followed by "42/42".
        String savePath = cacheDir + item.getIdString() + File.separator + item.getId();
        String builtinPath = "";
        File internalDir = new File(StorageUtils.getMagicMaterialDir()); // 获取内置资源的文件夹
        if (internalDir.exists()) {
            String[] fileNames = internalDir.list();
            for (String name : fileNames) {
                // The first entry whose name starts with the old id is taken as the built-in
                // folder, and the text after its first underscore names the file inside it: entry
                // "7_fire" gives dir/7_fire/fire. Without an underscore, indexOf gives -1 and the
                // whole name is reused as the file name.
                if (name.startsWith(String.valueOf(item.getOldId()))) {
                    int index = name.indexOf("_");
                    builtinPath = internalDir.getPath() + File.separator + name + File.separator + name.substring(index + 1);
                    break;
                }
            }
        }
        // Either location being non-empty counts as downloaded; builtinPath stays empty when no
        // entry matched.
        if (FileUtils.isFileNonEmpty(savePath) || FileUtils.isFileNonEmpty(builtinPath)) {
            downloaded = true;
        }
        return downloaded;
    }


    /** 清空列表、资源文件列表 */
    public void clearLists() {
        materials.clear();
        resourceList.clear();
    }

    public List<MagicMaterialBean> getMaterials() {
        return materials;
    }

    public MagicMaterialBean findMaterialById(long id) {
        for (MagicMaterialBean material : materials) {
            if (material.getId() == id) {
                return material;
            }
        }
        return null;
    }


    public List<LoadMaterialBannerBean> getResourceList() {
        return resourceList;
    }

    public String findResourcePath(long materialId, String defaultResourcePath) {
        String resourceDir = null;
        // Returns null when the list is empty or when no finished resource matches.
        if (resourceList == null || resourceList.size() == 0) {
            return resourceDir;
        }
        for (LoadMaterialBannerBean resource : resourceList) {
            // 判断该资源是否下载过
            if (resource.isDownloadFinish() && Pattern.compile("(^|\\D)" + materialId + "(\\D|$)").matcher(resource.getBannerSavePath()).find()) {
                return resource.getBannerSavePath() + File.separator + resource.getBannerName();
            }
        }
        return resourceDir;
    }

    /**
     * 加载魔术笔素材
     *
     * @param forceRefresh 是否强制从网络刷新
     */
    public void loadMaterials(boolean forceRefresh) {
        // A call made while a load is pending is dropped, not queued, and posts no event.
        if (loading) {
            return;
        }
        loading = true;
        loadMaterialList(forceRefresh, new WowListDataLoader.ModuleListCallback<MagicMaterialBean>() {
            @Override
            public void onResult(boolean isFromNetwork, List<MagicMaterialBean> data) {
                DebugLog.verbose("material_store_magic_load", "获取列表数据成功...");
                if (isFromNetwork) { // 从网络中获取到的最新数据，需要更新时间
                    // Only network results refresh the stamp, so data from memory or the file does
                    // not push back the eight-hour expiry.
                    AppManager.getInstance().getPrefStore().putLong("magic_material_list_last_update_time", System.currentTimeMillis());
                }
                for (MagicMaterialBean magicMaterialBean : data) {
                    // Every bean is parsed before the list is stored and the event posted, so
                    // listeners of ListLoadedEvent receive parsed beans.
                    magicMaterialBean.parseAll();
                    DebugLog.verbose("material_store_magic_load", "解析得到魔术笔素材数据bean：" + magicMaterialBean.getIdString() +" "+ magicMaterialBean.toString());
                }
                setMaterials(data);
                onMaterialsLoaded();
                // loading is cleared before the event is posted, so a listener may start a new
                // load from its handler.
                loading = false;
                // true marks the magic list, as the event's field comment defines.
                EventBusHelper.post(new ListLoadedEvent(true));
            }

            @Override
            public void onFailure() {
                DebugLog.verbose("material_store_magic_load", "获取列表数据失败...");
                // Cleared on failure as well, otherwise every later loadMaterials call would
                // return without loading.
                loading = false;
                EventBusHelper.post(new ListFailedEvent(true));
            }
        });
    }

    /** 列表数据加载完毕后的回调，空实现 */
    public void onMaterialsLoaded() {}


    /**
     * 加载素材列表数据
     *
     * @param forceRefresh false：不强制从网络刷新，有sd缓存数据用缓存数据 有网络且在有效期内获取内存缓存或sd缓存 无网络时获取内存缓存或sd缓存
     *                     true： 强制从网络刷新，无论有无缓存
     * @param callback     回调交给外部接口处理
     */
    public void loadMaterialList(boolean forceRefresh, final WowListDataLoader.ModuleListCallback callback) {
        // A forced refresh or an expired list goes to the network only when a connection is
        // available; otherwise, even when forced, the code tries the memory list, then the cached
        // file, then the network. For example, a forced refresh while offline, with 5 materials in
        // memory, returns those 5 with isFromNetwork false.
        if (forceRefresh && NetworkUtils.isNetworkAvailable(context)) {
            DebugLog.verbose("material_store_magic_load", "强制网络刷新获取列表数据...");
            fetchMaterialListFromNetwork(callback);
        } else if (isListExpired() && NetworkUtils.isNetworkAvailable(context)) {
            DebugLog.verbose("material_store_magic_load", "超时，从网络更新列表数据...");
            fetchMaterialListFromNetwork(callback);
        } else {
            if (materials.size() > 0) {
                DebugLog.verbose("material_store_magic_load", "从内存缓存中获取列表数据...");
                // The memory path calls the callback directly on the caller's thread, unlike the
                // file path, which answers from inside the worker runnable.
                callback.onResult(false, materials);
            } else {
                // 先获取缓存
                File file = new File(cacheDir, "MagicMaterialList.txt");
                if (file.exists()) { // 有直接读取
                    readMaterialListFromFile(file, callback); // 读取完毕后返回结果
                    DebugLog.verbose("material_store_magic_load", "从sd卡缓存中获取数据...");
                } else { // 没有直接从网络获取
                    fetchMaterialListFromNetwork(callback);
                    DebugLog.verbose("material_store_magic_load", "sd卡没有缓存，直接从网络加载...");
                }
            }
        }
    }


    /**
     * Same first-match linear search as findMaterialById; returns null when the id is absent.
     */
    public MagicMaterialBean getMaterialById(long id) {
        for (MagicMaterialBean material : materials) {
            if (material.getId() == id) {
                return material;
            }
        }
        return null;
    }


    @SuppressLint("CheckResult")
    public void extractBuiltInResources() {
        // 解压内置的魔术笔火焰图片
        String dir = StorageUtils.getMagicMaterialDir();
        // A folder named 6004 inside the material directory; if FileUtils reports it as non-empty,
        // the extraction is skipped.
        final File certainDir = new File(dir, "6004");
        if (FileUtils.isFileNonEmpty(certainDir.getPath())) {
            DebugLog.verbose("material_store_magic_load", "内置魔术笔相关资源已经存在，不再解压");
            return;
        }
        // Created before the asynchronous work so the folder exists when the worker writes the zip
        // into it.
        if (!certainDir.exists()) {
            certainDir.mkdirs();
        }
        // A single empty-string item is emitted only to move the work onto the io scheduler
        // through observeOn; the caller returns without waiting for the extraction.
        io.reactivex.Flowable.just("")
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(str -> {
                    DebugLog.verbose("material_store_magic_load", "内置魔术笔相关资源不存在，开始解压...");
                    long startTime = System.currentTimeMillis();

                    // Each step runs only if the one before succeeded: copy image.zip from the
                    // assets, unzip it into 6004, delete the zip, then copy the fireball asset as
                    // boom.zip.
                    File imageFile = FileUtils.getFileIn(certainDir.getPath(), "image.zip", true);
                    boolean copied = FileUtils.copyAssetToFile("magic/image.zip", imageFile); // 复制到文件
                    if (copied) {
                        boolean uncompressed = ZipUtils.unzip(imageFile, certainDir.getPath());
                        if (uncompressed) {
                            imageFile.delete(); // 删除image.zip
                            File boomFile = FileUtils.getFileIn(certainDir.getPath(), "boom.zip", true);
                            boolean boomCopied = FileUtils.copyAssetToFile("magic/fireball.zip", boomFile); // 复制到文件
                            if (boomCopied) {
                                // The fireball contents go into a nested 6004/6004 folder, apart
                                // from the images; the result of this unzip is not checked, and
                                // boom.zip is deleted either way.
                                File boomDir = new File(certainDir.getPath(), "6004");
                                if (!boomDir.exists()) {
                                    boomDir.mkdirs();
                                }
                                ZipUtils.unzip(boomFile, boomDir.getPath());
                                boomFile.delete(); // 删除boom.zip
                            }
                        }
                    }
                    DebugLog.verbose("material_store_magic_load", "解压内置魔术笔花时：" + (System.currentTimeMillis() - startTime));
                });
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * 从网络获取列表数据
     */
    public void fetchMaterialListFromNetwork(final WowListDataLoader.ModuleListCallback<MagicMaterialBean> callback) {
        // The URL, bean classes, cacheDir and file name are handed to WowListDataLoader, and
        // loadMaterialList later reads that same file.
        WowListDataLoader.getInstance().loadModuleList(MagicMaterialBean.class, WowHttpResourceBean.class, magicListUrl, cacheDir, "MagicMaterialList.txt", callback);
    }


    /**
     * 下载指定素材
     */
    public void downloadMaterial(String url, String dir, String fileName, final long id, final String name, final String resourceDir) {
        // The callback captures id, name and resourceDir, so every event and report it sends
        // refers to this one download.
        DownloadCallback callback = new DownloadCallback(){
            // Last progress posted for this download, starting at 0; each call builds its own
            // callback and so keeps its own value.
            private float lastProgress;

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onDownloaded(final long downloadedLength) {
                // 通知列表刷新显示为应用
                EventBusHelper.post(new DownloadEvent(id, MaterialDownloadState.DOWNLOAD_FINISH, 1));

                // The downloaded size is passed to the reporter as a decimal string.
                EditEventReporter.reportMagicDownloadSucceeded(String.valueOf(id), name, String.valueOf(downloadedLength), resourceDir);
            }

            @Override
            public void onError(final int code) {
                // A failure posts progress 0 together with the failed state.
                EventBusHelper.post(new DownloadEvent(id, MaterialDownloadState.DOWNLOAD_FAILED, 0));
            }

            @Override
            public void onProgress(final float progressValue) {
                // 只在进度变化超过1%的时候刷新列表
                if (progressValue - lastProgress > 0.01F || progressValue == 1) {
                    EventBusHelper.post(new DownloadEvent(id, MaterialDownloadState.DOWNLOADING, progressValue));
                    lastProgress = progressValue;
                }
            }
        };

        DebugLog.verbose("material_store_magic_load", "WowHttpDownloader loadMagicMaterial");
        WowHttpDownloadTask.Builder builder = new WowHttpDownloadTask.Builder();
        builder.setTaskUrl(url);
        builder.setSaveFolder(dir);
        builder.setFileName(fileName);
        // The downloaded zip is unpacked into dir; enqueue only queues the task, and the callback
        // fires later.
        builder.setNeedUnzip(true);
        builder.setFunction(WowFunction.Magic);
        builder.setGoDownloadListener(callback);
        WowHttpDownloader.enqueue(builder.build());
    }

    /** 在sd卡中读取列表文件数据 */
    public void readMaterialListFromFile(final File file, final WowListDataLoader.ModuleListCallback<MagicMaterialBean> callback) {
        // Reading and parsing run inside the runnable given to WorkerThreads.runOnWorker, so this
        // method returns before the callback fires.
        WorkerThreads.runOnWorker(new Runnable() {
            @Override
            public void run() {
                StringBuilder buffer = new StringBuilder("");
                String line;
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                    // Lines are appended with no separator, so the file's line breaks are dropped
                    // before parsing.
                    while ((line = reader.readLine()) != null) {
                        buffer.append(line);
                    }
                    DebugLog.verbose("material_store_magic_load", "从sd卡读取列表文件结果：" + buffer.toString());
                    try {
                        WowHttpModuleModuleBean magicMaterialModule = WowHttpModuleModuleBean.parse(buffer.toString(), MagicMaterialBean.class, WowHttpResourceBean.class);
                        if (magicMaterialModule.getContents() != null && !magicMaterialModule.getContents().isEmpty()) {
                            // Assigns the shared list directly; the loadMaterials callback then
                            // stores the same list again through setMaterials.
                            materials = magicMaterialModule.getContents();
                            if (callback != null) {
                                callback.onResult(false, materials);
                            }
                        } else {
                            // 读取失败，从网络加载
                            DebugLog.verbose("material_store_magic_load", "sd卡读取失败，改为从网络加载");
                            // Missing or empty contents fall back to the network with the same
                            // callback, so the caller still receives one result or failure.
                            fetchMaterialListFromNetwork(callback);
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
                } catch (IOException ioEx) {
                    // A read error falls back to the network, like empty contents.
                    ioEx.printStackTrace();
                    DebugLog.verbose("material_store_magic_load", "从SD卡获取列表数据失败,改为从网络加载...");
                    fetchMaterialListFromNetwork(callback);
                } finally {
                    // The reader is closed in finally, on every path through the try block.
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /** 标记某个新魔术笔素材为点击状态 */
    public void markNewClicked(long id) {
        String clickedStickers = AppManager.getInstance().getPrefStore().getString("new_clicked_magic_paint", "");
        if (clickedStickers.contains(String.valueOf(id))) {
            return;
        }
        // The id is appended followed by '#'; the check above keeps each id from being added
        // twice.
        AppManager.getInstance().getPrefStore().putString("new_clicked_magic_paint", clickedStickers + String.valueOf(id) + "#");
    }

    /** 标记当前所有魔术笔数据为已看过状态 */
    public void markMaterialsSeen() {
        String seenStickers = AppManager.getInstance().getPrefStore().getString("ever_magic_paint_ids", "");
        StringBuilder stringBuilder = new StringBuilder(seenStickers);
        for (MagicMaterialBean material : materials) {
            // Only ids not already present are appended, so repeated calls for the same list leave
            // the string unchanged.
            if (!seenStickers.contains(String.valueOf(material.getId()))) {
                stringBuilder.append(String.valueOf(material.getId()));
                stringBuilder.append("#");
            }
        }
        AppManager.getInstance().getPrefStore().putString("ever_magic_paint_ids", stringBuilder.toString());
    }

    public void setMaterials(List<MagicMaterialBean> materials) {
        // Replaces the reference; the loading flag is not touched.
        this.materials = materials;
    }
}
