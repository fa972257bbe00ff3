/*
 * Keeps the list of magic-pen paints for the editor and starts their material downloads.
 * loadPaints fills the shared list once from MagicMaterialManager by turning each material bean
 * into a MagicPaintBean, and later calls serve that list from memory. When the fetch fails or
 * returns nothing, callers get a newly built default list and the shared list is left as it was.
 * findPaint and selectPaint search the shared list first and then the lazily built default paint,
 * and selectPaint records that a choice was made. downloadAndStart and downloadOnly check their
 * arguments and pass a configured task to WowHttpDownloader.
 */
package com.video.master.function.edit.magic;

import android.text.TextUtils;

import com.video.master.function.WowFunction;
import com.video.master.function.materialstore.manager.MagicMaterialManager;
import com.video.master.function.materialstore.materialmodel.bean.MagicMaterialBean;
import com.video.master.utils.StorageUtils;
import com.video.master.utils.logging.DebugLog;
import com.video.master.wowhttp.DownloadCallback;
import com.video.master.wowhttp.WowHttpDownloadTask;
import com.video.master.wowhttp.WowHttpDownloader;
import com.video.master.wowhttp.WowListDataLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MagicEffectManager {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built manager
     * to other threads.
     */
    private static volatile MagicEffectManager instance;

    /**
     * Set by selectPaint or setHasSelection; while it is false, a successful fetch in loadPaints
     * calls the onLoadStart hook.
     */
    private boolean mHasSelection;
    /**
     * Stops loadPaints from running fetches that overlap; a call made while this is true returns
     * without ever invoking its callback.
     */
    private boolean mLoading;
    /**
     * Set once a default list has been handed out; nothing in this class clears it.
     */
    private boolean mIsUsingDefault = false;
    private List<MagicPaintBean> mPaints = new ArrayList<>();
    private String mCacheDir;
    /**
     * Shared first entry of every default list, created by the first createDefaultPaints call with
     * a positive count.
     */
    private MagicPaintBean mDefaultPaint;

    /**
     * Creates the material directory up front so that later path setup and downloads have a folder
     * to write into.
     */
    private MagicEffectManager() {
        mCacheDir = StorageUtils.getMagicMaterialDir();
        File dir = new File(mCacheDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static MagicEffectManager getInstance() {
        if (instance == null) {
            synchronized (MagicEffectManager.class) {
                if (instance == null) {
                    instance = new MagicEffectManager();
                }
            }
        }
        return instance;
    }

    public void clearPaints() {
        mPaints.clear();
    }

    /**
     * Bad arguments are only logged and the listener is never called, so a caller waiting on it
     * gets no signal. A valid request is queued as a zip task that is unpacked after the download.
     */
    public void downloadAndStart(String url, String savePath, String saveName, DownloadCallback listener) {
        if (TextUtils.isEmpty(url)) {
            DebugLog.verbose("MagicEffect", "url为空");
            return;
        }
        if (TextUtils.isEmpty(savePath) || TextUtils.isEmpty(saveName)) {
            DebugLog.verbose("MagicEffect", "save path 为空");
            return;
        }

        WowHttpDownloadTask.Builder builder = new WowHttpDownloadTask.Builder();
        builder.setTaskUrl(url);
        builder.setSaveFolder(savePath);
        builder.setFileName(saveName);
        builder.setNeedUnzip(true);
        builder.setUseClick(true);
        builder.setFunction(WowFunction.Magic);
        builder.setGoDownloadListener(listener);
        WowHttpDownloader.enqueueZip(builder.build());
    }

    /**
     * Same checks as downloadAndStart, but the file is kept as downloaded with no unzip step and
     * goes through the gif queue.
     */
    public void downloadOnly(String url, String savePath, String saveName, DownloadCallback listener) {

        if (TextUtils.isEmpty(url)) {
            DebugLog.verbose("MagicEffect", "url为空");
            return;
        }

        if (TextUtils.isEmpty(savePath) || TextUtils.isEmpty(saveName)) {
            DebugLog.verbose("MagicEffect", "save path 为空");
            return;
        }

        WowHttpDownloadTask.Builder builder = new WowHttpDownloadTask.Builder();
        builder.setTaskUrl(url);
        builder.setSaveFolder(savePath);
        builder.setFileName(saveName);
        builder.setNeedUnzip(false);
        builder.setUseClick(true);
        builder.setFunction(WowFunction.Magic);
        builder.setGoDownloadListener(listener);
        WowHttpDownloader.enqueueGif(builder.build());
    }

    /**
     * Returns the first list entry whose id matches, else the default paint if its id matches,
     * else null; findPaintById does the same lookup.
     */
    public MagicPaintBean findPaint(String id) {
        for (MagicPaintBean paint : mPaints) {
            if (paint.getPaintId().equals(id)) {
                return paint;
            }
        }
        if (mDefaultPaint != null && mDefaultPaint.getPaintId().equals(id)) {
            return mDefaultPaint;
        }
        return null;
    }

    /**
     * Returns the live list, so changes made by the caller change the manager's state; loadPaints
     * may later swap in a new list object.
     */
    public List<MagicPaintBean> getPaints() {
        return mPaints;
    }

    public void loadPaints(final PaintsCallback callback) {
        if (mLoading) {
            DebugLog.verbose("MagicEffect", "正在加载数据中,不再加载啦");
            return;
        }
        mLoading = true;

        // Cache hit: download status is refreshed only when there is a callback to report it to.
        if (!mPaints.isEmpty()) {
            DebugLog.verbose("MagicEffect", "之前有请求到数据，直接使用内存缓存...");
            mLoading = false;
            if (callback != null) {
                for (MagicPaintBean paint : mPaints) {
                    paint.checkDownloaded();
                }
                callback.onLoaded(mPaints);
            }
            return;
        }

        MagicMaterialManager.getInstance().loadMaterialList(false, new WowListDataLoader.ModuleListCallback<MagicMaterialBean>() {
            @Override
            public void onResult(boolean success, List<MagicMaterialBean> list) {

                // Cleared first so that a callback which calls loadPaints again starts a new fetch
                // instead of being dropped.
                mLoading = false;

                List<MagicPaintBean> paints = new ArrayList<>();
                // The default list is not stored in mPaints, so the next loadPaints call asks the
                // material manager again.
                if (list.size() == 0) {
                    DebugLog.verbose("MagicEffect", "生成默认的列表数据返回...");
                    if (callback != null) {
                        mIsUsingDefault = true;
                        callback.onLoaded(createDefaultPaints(8));
                    }
                    return;
                }
                MagicMaterialBean[] bean = new MagicMaterialBean[list.size()];
                list.toArray(bean);

                // parseAll runs before the conversion because the MagicPaintBean constructor reads
                // the bean's fields and then sets up paths, download status and function
                // registration.
                for (MagicMaterialBean pen : bean) {
                    pen.parseAll();
                    paints.add(new MagicPaintBean(pen));
                }
                mPaints = paints;
                if (!mHasSelection) {
                    onLoadStart();
                }
                DebugLog.verbose("MagicEffect", "成功获取到魔术笔列表数据...");
                if (callback != null) {
                    callback.onLoaded(mPaints);
                }
            }

            @Override
            public void onFailure() {
                mLoading = false;
                if (callback != null) {
                    mIsUsingDefault = true;
                    callback.onLoaded(createDefaultPaints(8));
                }
                DebugLog.verbose("MagicEffect", "生成默认的列表数据返回...");
            }
        });
    }

    public MagicPaintBean findPaintById(String id) {
        for (MagicPaintBean paint : mPaints) {
            if (paint.getPaintId().equals(id)) {
                return paint;
            }
        }
        if (mDefaultPaint != null && mDefaultPaint.getPaintId().equals(id)) {
            return mDefaultPaint;
        }
        return null;
    }

    /**
     * Adds the found paint to the list only if it is not already there.
     */
    public boolean selectPaint(String id) {
        // findPaint searches mPaints first, so only the default paint can be missing from the
        // list; selecting it appends it, and it stays there afterwards.
        MagicPaintBean paint = findPaint(id);
        if (paint != null) {
            paint.checkDownloaded();
            if (!mPaints.contains(paint)) {
                mPaints.add(paint);
            }
            mHasSelection = true;
            return true;
        }

        return false;
    }

    public boolean isUsingDefault() {
        return mIsUsingDefault;
    }

    public boolean hasSelection() {
        return mHasSelection;
    }

    /**
     * Example with count 8: entry 0 is the shared default paint with id 6004, its paths set and
     * its download status checked; entries 1 to 7 are new beans from the two-string constructor
     * with no paths set. A count of 0 returns an empty list and leaves the default paint unbuilt.
     */
    public List<MagicPaintBean> createDefaultPaints(int count) {
        List<MagicPaintBean> paints = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            MagicPaintBean paint;
            if (i == 0) {
                if (mDefaultPaint == null) {
                    mDefaultPaint = new MagicPaintBean("6004", "Fire Ball");
                    mDefaultPaint.initPaths();
                    mDefaultPaint.checkDownloaded();
                }
                paint = mDefaultPaint;
            } else {
                paint = new MagicPaintBean("", "");
            }
            paints.add(paint);
        }
        return paints;
    }

    public void onLoadStart() {
    }

    /**
     * Works only through loadPaints, so nothing happens while a fetch is in progress. It downloads
     * the first entry with id 6008, unzips it and names the file after the id, with no listener.
     * With a default list no entry carries that id, so nothing is downloaded.
     */
    public void downloadDefaultPack() {
        getInstance().loadPaints(new PaintsCallback() {
            @Override
            public void onLoaded(List<MagicPaintBean> paints) {
                for (MagicPaintBean mBean:paints){
                    if (TextUtils.equals("6008",mBean.getPaintId())){
                        getInstance().downloadAndStart(
                                mBean.getPaintFrameUrl(),
                                mBean.getSaveFolder(), mBean.getPaintId() + ".zip",
                                null
                        );
                        break;
                    }
                }
            }
        });
    }

    /**
     * Clears the flag only on beans in mPaints; the default paint keeps its flag unless it was
     * added to the list.
     */
    public void deselectAll() {
        for (MagicPaintBean paint:mPaints){
            paint.setSelected(false);
        }
    }

    public void setHasSelection(boolean selection) {
        mHasSelection = selection;
    }

    /**
     * Receives either the shared paint list or a default list built on the spot.
     */
    public interface PaintsCallback {
        void onLoaded(List<MagicPaintBean> list);
    }
}
