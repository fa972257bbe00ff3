/*
 * Singleton that downloads resource zips for magic video items and reports each item's progress
 * through a LiveData keyed by magic id. download looks the item up in MagicVideoListRepository and
 * attaches a ResourceObserver. That observer copies every status into the item's view status and
 * publishes the id on updatedIds. download then pauses any other running download and enqueues
 * this one, so only the newest request keeps transferring. cancelActiveDownloads gives each paused
 * entry a loading status. When a download finishes, resumePendingDownload restarts one entry whose
 * state is 3. reset pauses everything, forgets all status LiveData and disposes every observer.
 */
package com.video.master.function.magicvideo.manager;

import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import app.stats.StatReporter;
import com.video.master.function.WowFunction;
import com.video.master.function.joke.model.DownloadCallbackRegistry;
import com.video.master.function.magicvideo.entity.ArtDownloadStatus;
import com.video.master.function.magicvideo.entity.MagicConfig;
import com.video.master.function.magicvideo.entity.MagicVideoListData;
import com.video.master.utils.StorageUtils;
import com.video.master.utils.file.FileUtils;
import com.video.master.utils.logging.DebugLog;
import com.video.master.wowhttp.DownloadCallback;
import com.video.master.wowhttp.WowHttpDownloadTask;
import com.video.master.wowhttp.WowHttpDownloader;

import java.util.ArrayList;
import java.util.List;

public class MagicVideoDownloadRepository {
    private static MagicVideoDownloadRepository instance = new MagicVideoDownloadRepository();
    /**
     * Carries the magic id of the last item whose status changed; listeners read the item's view
     * status to redraw it.
     */
    private MutableLiveData<Integer> updatedIds = new MutableLiveData<>();
    /**
     * Created lazily by getStatusLiveData and removed once a download finishes. SparseArray keeps
     * keys sorted, which resumePendingDownload relies on when it scans from the end.
     */
    private SparseArray<MutableLiveData<ArtDownloadStatus>> statusByMagicId = new SparseArray<>();
    private List<ResourceObserver> observers = new ArrayList<>();


    public static MagicVideoDownloadRepository getInstance() {
        return instance;
    }

    /**
     * Matches by object identity, so each MagicVideoListData instance has exactly one observer.
     * Reusing it lets download detach and reattach it without stacking duplicates.
     */
    private synchronized ResourceObserver findOrCreateObserver(MagicVideoListData data) {
        ResourceObserver observer = null;
        for (ResourceObserver item : observers) {
            if (item.data == data) {
                observer = item;
                break;
            }
        }
        if (observer == null) {
            observer = new ResourceObserver(data);
            observers.add(observer);
        }
        return observer;
    }

    /*** 重置 */
    public synchronized void reset() {
        //停止所有的下载任务,清空状态
        cancelActiveDownloads();
        // Cleared only after cancelActiveDownloads, which needs the entries to find the URLs to
        // pause.
        statusByMagicId.clear();
        for (ResourceObserver observer : observers) {
            // The dropped LiveData objects may still hold these observers through observeForever;
            // disposing them keeps stale updates away from the items.
            observer.dispose();
        }
        observers.clear();
    }


    /*** 下载 */
    public MutableLiveData<ArtDownloadStatus> download(int id) {
        // Every exit returns this same LiveData, so callers observe one object per id whether or
        // not a download actually starts. setValue requires download to be called on the main
        // thread.
        MutableLiveData<ArtDownloadStatus> liveData = getStatusLiveData(id);
        final MagicVideoListData data = MagicVideoListRepository.getInstance().findById(id);
        if (data == null) {
            liveData.setValue(ArtDownloadStatus.empty());
            DebugLog.verbose("MagicVideoConst", "没有找到相应资源，无法下载");
            return liveData;
        }

        String url = data.getResourceUrl();
        if (TextUtils.isEmpty(url)) {
            liveData.setValue(ArtDownloadStatus.empty());
            DebugLog.verbose("MagicVideoConst", "下载链接为空，无法下载");
            return liveData;
        }

        // A repeated request while this entry's state is 1 leaves the running download untouched.
        if (liveData.getValue() != null && liveData.getValue().getState() == 1) {
            DebugLog.verbose("MagicVideoConst", "资源正在下载中");
            return liveData;
        }

        ResourceObserver observer = findOrCreateObserver(data);
        // Removing first guarantees a single registration even when the same item is downloaded
        // again.
        liveData.removeObserver(observer);
        liveData.observeForever(observer);
        // Runs before this entry's status is changed. The check above ensures this entry is not in
        // state 1, so only other downloads get paused.
        cancelActiveDownloads();
        ArtDownloadStatus oldStatus = liveData.getValue();
        // Keeps earlier progress, so a download paused at 40 shows 40 rather than 0 when it
        // resumes.
        liveData.setValue(ArtDownloadStatus.downloading(oldStatus == null ? 0 : oldStatus.getProgress()));
        DebugLog.verbose("MagicVideoConst", "资源:" + id + "开始下载");
        downloadResource(url, data.getMagicId(), new DownloadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public synchronized void onDownloaded(long fileSize) {
                // 完成下载
                // 校验文件是否下载完整
                if (data.getFilePathData().isFileReady()) {
                    DebugLog.verbose("MagicVideoConst", "资源:" + id + "下载完成");
                    liveData.setValue(ArtDownloadStatus.completed());
                } else {
                    deleteTempFile(data);
                    liveData.setValue(ArtDownloadStatus.empty());
                    DebugLog.verbose("MagicVideoConst", "资源:" + id + "文件校验失败");
                }
                // Removing the entry means the next getStatusLiveData(id) creates a fresh
                // LiveData, while current holders keep the final value. It also keeps this id out
                // of the resume scan below.
                statusByMagicId.remove(id);
                StatReporter.reportEvent("a000_funny_dlff_suc", MagicConfig.getThemeName(data.getMagicId()), "2");
                // A resume is only attempted after onDownloaded; onError marks the entry empty and
                // does not resume anything.
                resumePendingDownload();
            }

            @Override
            public void onProgress(float count) {
                // 更新下载进度
                int progress = (int) (count * 100.0f);
                liveData.setValue(ArtDownloadStatus.downloading(progress));
                DebugLog.verbose("MagicVideoConst", "资源:" + id + ", 下载进度:" + progress);
            }

            @Override
            public void onError(int i) {
                // 下载失败了
                liveData.setValue(ArtDownloadStatus.empty());
                DebugLog.verbose("MagicVideoConst", "资源:" + id + "下载失败");
            }

            @Override
            public void onFinish() {
            }
        });
        return liveData;
    }

    /*** 获取请求的下来资源Id */
    public MutableLiveData<Integer> getUpdatedIds() {
        return updatedIds;
    }

    /*** 获取下载状态 */
    public synchronized MutableLiveData<ArtDownloadStatus> getStatusLiveData(int id) {
        MutableLiveData<ArtDownloadStatus> data = statusByMagicId.get(id);
        if (data == null) {
            data = new MutableLiveData<>();
            statusByMagicId.put(id, data);
        }
        return data;
    }

    /*** 取消所有的下载任务 */
    public synchronized void cancelActiveDownloads() {
        int size = statusByMagicId.size();
        for (int i = 0; i < size; i++) {
            MutableLiveData<ArtDownloadStatus> liveData = statusByMagicId.valueAt(i);
            if (liveData != null) {
                ArtDownloadStatus status = liveData.getValue();
                if (status != null && status.getState() == 1) {
                    int magicId = statusByMagicId.keyAt(i);
                    MagicVideoListData data = MagicVideoListRepository.getInstance().findById(magicId);
                    // Entries whose item or URL can no longer be found keep their state-1 status,
                    // because nothing is paused for them.
                    if (data == null
                            || TextUtils.isEmpty(data.getResourceUrl())){
                        continue;
                    }
                    String url = data.getResourceUrl();
                    WowHttpDownloader.pause(url);
                    DownloadCallbackRegistry.clearListeners(url);
                    // The loading status keeps the progress reached, which download later reuses
                    // as the starting value.
                    status = ArtDownloadStatus.loading(status.getProgress());
                    liveData.setValue(status);
                }
            }
        }
    }

    //继续处理没有下载完的资源
    private synchronized void resumePendingDownload() {
        // Scans from the highest magic id down and stops after the first match, so only one paused
        // download restarts per completion. Calling download here re-enters synchronized methods
        // on the same lock, which Java allows.
        for (int i = statusByMagicId.size() - 1; i >= 0; i--) {
            MutableLiveData<ArtDownloadStatus> liveData = statusByMagicId.valueAt(i);
            if (liveData != null) {
                ArtDownloadStatus status = liveData.getValue();
                if (status != null && status.getState() == 3) {
                    int id = statusByMagicId.keyAt(i);
                    DebugLog.verbose("MagicVideoConst", "继续下载资源:" + id);
                    download(id);
                    break;
                }
            }
        }
    }

    private void deleteTempFile(MagicVideoListData item) {
        String path = MagicConfig.getMagicDir();
        // The temporary zip is named from the magic id, for example "temp_5.zip" for id 5.
        String name = "temp_" + item.getMagicId() + ".zip";
        try {
            FileUtils.deleteFile(path + name);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void downloadResource(String url, int magicId, DownloadCallback callback) {
        WowHttpDownloadTask.Builder builder = new WowHttpDownloadTask.Builder();
        builder.setTaskUrl(url);
        builder.setSaveFolder(MagicConfig.getMagicDir());
        // The resource is saved under its bare magic id, for example "15", and unpacked after
        // download.
        builder.setFileName(String.valueOf(magicId));
        builder.setNeedAttachListener(true);
        builder.setNeedUnzip(true);
        builder.setUseClick(true);
        builder.setFunction(WowFunction.MagicVideo);
        // Registering under the URL lets cancelActiveDownloads detach this callback with
        // clearListeners(url) when it pauses the task.
        DownloadCallback worker = DownloadCallbackRegistry.addListener(url, callback);
        builder.setGoDownloadListener(worker);
        WowHttpDownloader.enqueueZip(builder.build());
    }

    /**
     * Bridges one item's status LiveData to the item's view status and the shared updatedIds
     * stream until reset disposes it.
     */
    private class ResourceObserver implements Observer<ArtDownloadStatus> {
        private MagicVideoListData data;

        private boolean disposed;

        ResourceObserver(MagicVideoListData data) {
            this.data = data;
        }

        @Override
        public void onChanged(@Nullable ArtDownloadStatus status) {
            if (disposed) {
                return;
            }
            data.getViewStatus().setStatus(status);
            updatedIds.setValue(data.getMagicId());
        }

        private void dispose() {
            disposed = true;
        }
    }
}
