package com.video.master.function.edit.sticker;

import android.content.Context;
import android.text.TextUtils;

import com.video.master.application.WowApplication;
import com.video.master.function.WowFunction;
import com.video.master.function.edit.text.bean.DynamicStickerBean;
import com.video.master.function.edit.text.bean.TextBean;
import com.video.master.function.edit.text.bean.TextStickerCategoryBean;
import com.video.master.function.materialstore.manager.StickerMaterialManager;
import com.video.master.function.materialstore.materialmodel.bean.StickerMaterialBean;
import com.video.master.utils.DensityUtils;
import com.video.master.utils.StorageUtils;
import com.video.master.utils.file.FileUtils;
import com.video.master.utils.logging.DebugLog;
import com.video.master.wowhttp.DownloadCallback;
import com.video.master.wowhttp.WowHttpDownloadTask;
import com.video.master.wowhttp.WowHttpDownloader;
import com.video.master.wowhttp.WowListDataLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/*
 * 动态贴纸和静态贴纸的管理
 */
public class TextStickerManager {
    /**
     * Single shared instance; getInstance creates it once, then every caller gets the same object
     * holding the category caches below.
     */
    private static volatile TextStickerManager instance;

    /**
     * Every category built from the last non-empty server result; refilled in place on each
     * successful load.
     */
    private List<TextStickerCategoryBean> allCategories = new ArrayList<>();
    /**
     * Either the same list object as allCategories after useAllCategories, or a separate list
     * built by selectCategory. While they are shared, clearing one clears both.
     */
    private List<TextStickerCategoryBean> filteredCategories = new ArrayList<>();
    private Context context;
    /**
     * Once set by selectCategory it is never reset, so later loads keep the selected list instead
     * of switching to all categories.
     */
    private boolean hasFiltered;
    private String stickerDir;
    /**
     * Guards against overlapping requests. It stays true after a cache hit, so a later
     * loadCategories call returns without a callback until setLoading(false) is called.
     */
    private boolean loading;

    /**
     * Creates the sticker root folder up front so downloads and listings can build paths under it.
     */
    private TextStickerManager() {
        context = WowApplication.getApp();
        stickerDir = StorageUtils.getTextStickerDir();

        File file = new File(stickerDir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    public static TextStickerManager getInstance() {
        // No second null check inside the lock, so two threads racing here can each build an
        // instance.
        if (instance == null) {
            synchronized (TextStickerManager.class) {
                instance = new TextStickerManager();
            }
        }

        return instance;
    }

    /**
     * A category counts as downloaded only if its folder stickerDir + saveDir/packetId passes both
     * file checks. A null item or a packetId of 0 is never downloaded.
     */
    public boolean isCategoryDownloaded(TextStickerCategoryBean item) {
        if (item == null) {
            return false;
        }

        if (item.getId() == 0) {
            return false;
        }

        String path = this.stickerDir + item.getSaveDir() + File.separator + item.getId();

        return FileUtils.isFileNonEmpty(path) && !FileUtils.isEmptyDirectory(path);
    }

    /**
     * Clears the lists in place. It does not reset hasFiltered or loading.
     */
    public void clearCategories() {
        allCategories.clear();
        filteredCategories.clear();
    }

    /**
     * Frames are read from a "dynamic" folder beside the icon, named by stickerId without ".png".
     * For example, icon .../a/heart.png gives frames from .../a/dynamic/heart. Files are added in
     * listFiles order, which the shown code does not sort.
     */
    public DynamicStickerBean createDynamicSticker(String packetName, String stickerId, String iconFile, long packetId) {
        DynamicStickerBean result = new DynamicStickerBean();

        // 设置基础值
        result.setWidth(DensityUtils.dpToPx(this.context, 90.0F));
        // Both static and dynamic stickers start at a 90dp square.
        result.setHeight(DensityUtils.dpToPx(this.context, 90.0F));
        result.setStickerId(stickerId);
        result.setPacketName(packetName);
        result.setPacketId(packetId);
        result.setIconPath(iconFile);

        // 将动态帧设置到结果中
        File icon = new File(iconFile);
        File parent = icon.getParentFile();
        String framePath = parent.getAbsolutePath() + File.separator + "dynamic"
                + File.separator + stickerId.replace(".png", "");
        File dynamicDir = new File(framePath);
        // If the frame folder is missing, or the path is a file, the bean has no frames.
        if (dynamicDir.exists() && !dynamicDir.isFile()) {
            for (File f : dynamicDir.listFiles()) {
                if (f.getName().endsWith("png")) {
                    result.addFramePath(f.getAbsolutePath());
                }
            }
        }

        return result;
    }

    /**
     * 创建静态贴纸的请求结果
     */
    public TextBean createTextBean(String packetName, String stickerId, String iconFile, long packetId) {
        TextBean result = new TextBean();

        // 设置基础值
        result.setWidth(DensityUtils.dpToPx(this.context, 90.0F));
        result.setHeight(DensityUtils.dpToPx(this.context, 90.0F));
        result.setIconPath(iconFile);
        result.setStickerId(stickerId);
        result.setPacketName(packetName);
        result.setPacketId(packetId);

        return result;
    }

    /**
     * Does nothing when the item is null or has an empty URL. The zip is saved as folderName.zip
     * under the category save folder and unzipped there; the result arrives through callback.
     */
    public void downloadCategory(TextStickerCategoryBean item, DownloadCallback callback) {
        if (item != null && !TextUtils.isEmpty(item.getDownloadUrl())) {
            WowHttpDownloadTask.Builder builder = new WowHttpDownloadTask.Builder();
            builder.setTaskUrl(item.getDownloadUrl());
            builder.setSaveFolder(this.stickerDir + item.getSaveDir());
            builder.setFileName(item.getFolderName() + ".zip");
            builder.setNeedUnzip(true);
            builder.setUseClick(true);
            builder.setFunction(WowFunction.Sticker);
            builder.setGoDownloadListener(callback);
            WowHttpDownloader.enqueue(builder.build());
        }
    }

    /**
     * Serves the in-memory list unless forceRefresh is set or nothing is cached; otherwise asks
     * StickerMaterialManager. The callback may be null.
     */
    public void loadCategories(boolean forceRefresh, final TextStickerCallback callback) {
        if (loading) {
            DebugLog.verbose("TextSticker", "正在请求数据，不再重复请求了");

            return;
        }

        // Set before the cache check, so the cached path also leaves loading true; see the loading
        // field.
        loading = true;
        if (!forceRefresh && !filteredCategories.isEmpty()) {
            DebugLog.verbose("TextSticker", "不用强制刷新，并且之前已经有请求到数据，直接使用内存缓存");
            if (callback != null) {
                callback.onLoaded(false, filteredCategories);
            }

            return;
        }

        StickerMaterialManager.getInstance().loadStickerList(forceRefresh, new WowListDataLoader.ModuleListCallback<StickerMaterialBean>() {
            @Override
            public void onResult(boolean hasMore, List<StickerMaterialBean> data) {
                loading = false;
                // An empty server list is reported as onFailure and leaves the old categories
                // untouched.
                if (data.size() > 0) {
                    if (!allCategories.isEmpty()) {
                        allCategories.clear();
                    }

                    for (StickerMaterialBean serverResult : data) {
                        // Each bean is parsed before the category is built from it.
                        serverResult.parseAll();
                        allCategories.add(new TextStickerCategoryBean(serverResult));
                    }

                    // Stickers are filled from files already on disk, so categories not yet
                    // downloaded keep no sticker list here.
                    for (TextStickerCategoryBean item : allCategories) {
                        TextStickerManager.this.loadCategoryBeans(item);
                        DebugLog.verbose("TextSticker", "服务器下发的数据bean：" + item.toString());
                    }

                    // Without a prior selection the filtered view becomes the full list itself.
                    if (!hasFiltered) {
                        useAllCategories();
                    }

                    if (callback != null) {
                        callback.onLoaded(hasMore, filteredCategories);
                    }
                } else if (callback != null) {
                    callback.onFailed();
                }
            }

            @Override
            public void onFailure() {
                loading = false;
                if (callback != null) {
                    callback.onFailed();
                }
            }
        });
    }

    /**
     * Linear search, first match wins; returns null if no packetId matches.
     */
    public TextStickerCategoryBean findCategoryInAll(long packetId) {
        for (TextStickerCategoryBean item : allCategories) {
            if (item.getId() == packetId) {
                return item;
            }
        }

        return null;
    }

    public List<TextStickerCategoryBean> getFilteredCategories() {
        return filteredCategories;
    }

    public TextStickerCategoryBean findFilteredCategory(long packetId) {
        for (TextStickerCategoryBean item : filteredCategories) {
            if (item.getId() == packetId) {
                return item;
            }
        }

        return null;
    }

    /**
     * Lists stickerDir + saveDir/folderName. For dynamic categories only plain files become
     * stickers, which skips the "dynamic" frame folder. Static categories turn every entry into a
     * sticker. Nothing happens if the folder is missing or cannot be listed.
     */
    public void loadCategoryBeans(TextStickerCategoryBean category) {
        File parent = new File(this.stickerDir + category.getSaveDir(), category.getFolderName());
        if (parent.exists() && parent.length() > 0) {
            File[] allFiles = parent.listFiles();
            if (allFiles == null) {
                return;
            }

            ArrayList<TextBean> categoryBeans = new ArrayList<>();
            if (category.isDynamic()) {
                // 动态贴纸逻辑
                for (File f : allFiles) {
                    if (f.isFile()) {
                        categoryBeans.add(createDynamicSticker(category.getName(), f.getName(), f.getPath(), category.getId()));
                    }
                }
            } else {
                for (File f : allFiles) {
                    categoryBeans.add(createTextBean(category.getName(), f.getName(), f.getPath(), category.getId()));
                }
            }

            category.setTextBeans(categoryBeans);
        }
    }

    /**
     * Appends to the filtered list without checking for duplicates. If filteredCategories
     * currently is allCategories, a separate list is started first so the full list is untouched.
     */
    public boolean selectCategory(long packetId) {
        TextStickerCategoryBean target = findCategoryInAll(packetId);
        if (target != null) {
            if (filteredCategories == allCategories) {
                filteredCategories = new ArrayList<>();
            }
            filteredCategories.add(target);
            hasFiltered = true;

            return true;
        }

        return false;
    }

    public void useAllCategories() {
        filteredCategories = allCategories;
    }

    /**
     * Lets callers release the loading guard, for example after a cache hit.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public interface TextStickerCallback {
        void onLoaded(boolean hasMore, List<TextStickerCategoryBean> categories);

        void onFailed();
    }
}
