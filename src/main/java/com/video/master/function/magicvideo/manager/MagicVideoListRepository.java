/*
 * Singleton holding the magic video item list and a LiveData with its load status. Each
 * getListStatus call runs refreshList on a worker thread. refreshList keeps a valid in-memory
 * list. Otherwise it loads the cached JSON file when the list has not expired and the cache is
 * valid, and falls back to a server fetch. A fetch parses the beans, writes the cache file, stores
 * the fetch time and replaces the list. Status updates use postValue because they happen off the
 * main thread. findById answers id 0 with a fixed "none" item whose path is the magic directory.
 */
package com.video.master.function.magicvideo.manager;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.reflect.TypeToken;
import com.video.master.application.WorkerThreads;
import com.video.master.function.magicvideo.entity.ArtDownloadStatus;
import com.video.master.function.magicvideo.entity.MagicConfig;
import com.video.master.function.magicvideo.entity.MagicVideoListData;
import com.video.master.utils.JsonUtils;
import com.video.master.utils.ListUtils;
import com.video.master.utils.StoreUtils;
import com.video.master.utils.StorageUtils;
import com.video.master.utils.file.FileUtils;
import com.video.master.utils.logging.DebugLog;
import com.video.master.wowhttp.WowListDataLoader;
import com.video.master.wowhttp.bean.WowHttpModuleResBean;
import com.video.master.wowhttp.bean.WowHttpResourceBean;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Des：特效仓库
 */
public class MagicVideoListRepository {
    private static MagicVideoListRepository instance = new MagicVideoListRepository();
    //无特效
    private MagicVideoListData noneItem;
    //特效的列表
    private List<MagicVideoListData> items = new CopyOnWriteArrayList<>();
    //获取列表的状态
    private MutableLiveData<ArtDownloadStatus> listStatus = new MutableLiveData<>();

    private MagicVideoListRepository() {
        noneItem = new MagicVideoListData();
        // Id 0 is reserved for this item; isListValid rejects any list that contains id 0.
        noneItem.setMagicId(0);
        noneItem.getFilePathData().setPath(MagicConfig.getMagicDir());
    }

    private void refreshInBackground() {
        WorkerThreads.runOnWorker(() -> refreshList());
    }

    private void refreshList() {
        DebugLog.verbose("MagicVideoConst", "开始检查列表数据");
        // With an empty memory list, an expired list goes straight to the server. Otherwise the
        // cache file is tried first, and an unreadable or invalid cache also falls back to the
        // server.
        if (items.isEmpty()) {
            if (MagicConfig.isListExpired()) { //是否刷新数据
                fetchListFromServer();
            } else {
                List<MagicVideoListData> list = JsonUtils.fromJson(
                        FileUtils.readFileText(MagicConfig.getMagicJsonPath()),
                        new TypeToken<List<MagicVideoListData>>() { }.getType());
                if (isListValid(list)) {
                    DebugLog.verbose("MagicVideoConst", "列表数据使用本地缓存");
                    items.addAll(list);
                    listStatus.postValue(ArtDownloadStatus.completed());
                } else {
                    fetchListFromServer();
                }
            }
        } else {
            //1. 内存的数据
            if (isListValid(items)) {
                DebugLog.verbose("MagicVideoConst", "列表数据使用内存缓存");
                // Posts completed only when there is no status yet or the current state is not 0,
                // so observers are not notified again with the same result.
                if (listStatus.getValue() == null
                    || listStatus.getValue().getState() != 0) {
                    listStatus.postValue(ArtDownloadStatus.completed());
                }
            } else {
                items.clear();
                fetchListFromServer();
            }
        }
    }


    public static MagicVideoListRepository getInstance() {
        return instance;
    }

    private void fetchListFromServer() {
        // A fetch is skipped while the status is in state 1, so repeated getListStatus calls do
        // not start overlapping requests.
        if (listStatus.getValue() != null) {
            ArtDownloadStatus status = listStatus.getValue();
            if (status.getState() == 1) {
                DebugLog.verbose("MagicVideoConst", "列表数据已经正在加载中");
                return;
            }
        }

        DebugLog.verbose("MagicVideoConst", "开始拉取特效视频列表数据");
        listStatus.postValue(ArtDownloadStatus.downloading(0));

        final WowListDataLoader.ModuleListCallback<WowHttpModuleResBean> callback = new WowListDataLoader.ModuleListCallback<WowHttpModuleResBean>() {
            @Override
            public void onResult(boolean success, List<WowHttpModuleResBean> resBeans) {
                List<MagicVideoListData> list = MagicVideoListParser.parse(resBeans);

                //保存数据到本地
                FileUtils.writeText(MagicConfig.getMagicJsonPath(), JsonUtils.toJson(list));
                //更新计时器
                StoreUtils.putLong("key_last_get_list_time_magic", System.currentTimeMillis());

                items.clear();
                items.addAll(list);

                listStatus.postValue(ArtDownloadStatus.completed());
                if (DebugLog.enabled) {
                    DebugLog.verbose("MagicVideoConst", "获取特效视频列表成功:" + items);
                }
            }

            @Override
            public void onFailure() {
                // 失败了
                DebugLog.verbose("MagicVideoConst", "获取特效视频列表失败");
                // A failure leaves whatever items are already held and only reports an empty
                // status.
                listStatus.postValue(ArtDownloadStatus.empty());
            }
        };

        WowListDataLoader.getInstance().loadModuleList(WowHttpModuleResBean.class, WowHttpResourceBean.class,
            MagicConfig.VANISH_URL,
            StorageUtils.getDownloadDir(),
            "RawJson.json",
            callback);
    }

    /**
     * A list is valid only if it is non-empty and has no null entry and no id 0; for example, ids
     * [3, 0] make the whole list invalid.
     */
    private boolean isListValid(List<MagicVideoListData> list) {
        if (ListUtils.isEmpty(list)) {
            return false;
        }

        for (MagicVideoListData item : list) {
            if (item == null) {
                return false;
            }

            if (item.getMagicId() == 0) {
                return false;
            }
        }

        return true;
    }
    //====================================对外接口===============================

    /*** 根据Id查找特效资源 */
    public MagicVideoListData findById(int magicId) {
        //0 为无特效
        if (magicId == 0) {
            return noneItem;
        }
        for (MagicVideoListData item : items) {
            if (item.getMagicId() == magicId) {
                return item;
            }
        }
        return null;
    }

    /*** 获取列表的数据 */
    public List<MagicVideoListData> getItems() {
        // Returns the backing list itself, so callers see later refreshes without calling again.
        return items;
    }

    /*** 获取列表状态 */
    public MutableLiveData<ArtDownloadStatus> getListStatus() {
        // Every call schedules a refresh, which is how the list gets loaded in the first place.
        refreshInBackground();
        return listStatus;
    }

    public void resetViewStatuses() {
        if (ListUtils.isEmpty(items)) {
            return;
        }

        for (MagicVideoListData item: items) {
            if (item == null) {
                continue;
            }

            // Only view statuses are reset; download files and status LiveData are left untouched.
            item.getViewStatus().reset();
        }
    }

    /*** 获取无特效原始数据 */
    public MagicVideoListData getNoneItem() {
        // The none item's view status is reset on each request, so every caller starts from a
        // fresh state.
        noneItem.getViewStatus().reset();
        return noneItem;
    }
}
