/*
 * Tracks which magic video theme is selected, and downloads a theme before switching to it when
 * its files aren't ready. switchTheme looks up the id and lets the handler chain veto the switch.
 * It then either applies the theme at once, or stores it as pendingData and observes the download
 * LiveData, and downloadObserver applies pendingData once a status with state 0 arrives.
 * applySelection hides the old theme, remembers its id and posts the new one. onCleared detaches
 * the observer, drops the chain and resets the download repository.
 */
package com.video.master.function.magicvideo.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.video.master.function.magicvideo.entity.ArtDownloadStatus;
import com.video.master.function.magicvideo.entity.MagicVideoListData;
import com.video.master.function.magicvideo.filter.MagicVideoHandler;
import com.video.master.function.magicvideo.manager.MagicVideoDownloadRepository;
import com.video.master.function.magicvideo.manager.MagicVideoListRepository;
import com.video.master.utils.logging.DebugLog;

public class MagicVideoThemeViewModel extends AndroidViewModel {
    /**
     * Stays -1 until a second theme replaces a first one.
     */
    private int previousMagicId = -1;
    private MagicVideoListData pendingData; // 正在下载的主题

    /**
     * Kept so that stopDownloadObserving can detach downloadObserver from the same LiveData it was
     * attached to.
     */
    private LiveData<ArtDownloadStatus> observedStatus;

    private MutableLiveData<MagicVideoListData> selectedData = new MutableLiveData<>();

    /**
     * 主题处理
     */
    private MagicVideoHandler themeFilter = new MagicVideoHandler() {
        @Override
        public boolean handle(MagicVideoListData data) {
            // This is the head of the handler chain. Reselecting the current theme is swallowed
            // here, and anything else goes to the interceptor set by setInterceptor.
            MagicVideoListData selected = selectedData.getValue();
            if (selected != null && selected.sameMagicId(data)) {
                return true;
            }
            return delegateToNext(data);
        }
    };

    private Observer<ArtDownloadStatus> downloadObserver = status -> {
        // Because applySelection clears pendingData, later state-0 updates on the same LiveData do
        // nothing.
        if (status != null && status.getState() == 0) {
            MagicVideoListData pending = pendingData;
            if (pending != null) {
                applySelection(pending);
            }
        }
    };

    public MagicVideoThemeViewModel(@NonNull Application application) {
        super(application);
    }

    private MagicVideoListData loadMagicData(int magicId) {
        return MagicVideoListRepository.getInstance().findById(magicId);
    }

    /**
     * 实际应用选中的主题
     */
    private void applySelection(MagicVideoListData data) {
        // Cleared first so that a download still being observed cannot override this selection
        // when it finishes later.
        pendingData = null;
        MagicVideoListData current = selectedData.getValue();
        if (current != null) {
            current.getViewStatus().setVisible(false);
            previousMagicId = current.getMagicId();
        }
        data.getViewStatus().setVisible(true);
        // postValue delivers on the main thread, so getValue can still return the old theme right
        // after this call.
        selectedData.postValue(data);
    }

    /**
     * 取消对待下载主题下载状态的订阅
     */
    private void stopDownloadObserving() {
        // Removes the observer from the status returned by download for the pending theme.
        if (observedStatus == null) {
            return;
        }
        observedStatus.removeObserver(downloadObserver);
        observedStatus = null;
    }

    /**
     * 获取上一个选中的主题Id
     */
    public int getPreviousMagicId() {
        return previousMagicId;
    }

    public MutableLiveData<MagicVideoListData> getSelectedData() {
        return selectedData;
    }

    public void setInterceptor(MagicVideoHandler interceptor) {
        themeFilter.setNext(interceptor);
    }

    /**
     * 1. 选择一个主题时会检查是否已下载，如果已经下载则直接切换。
     * 2. 如果没有下载，会尝试开始下载并尝试订阅下载状态，在下载完成后回调。
     */
    public void switchTheme(int magicId) {
        MagicVideoListData data = loadMagicData(magicId);
        if (data == null) {
            DebugLog.verbose("MagicVideoTheme", "主题列表数据异常或Id不正确");
            return;
        }

        if (themeFilter.handle(data)) {
            DebugLog.verbose("MagicVideoTheme", "主题切换被拦截, 不作响应");
            return;
        }

        if (data.getFilePathData().isFileReady()) {
            DebugLog.verbose("MagicVideoTheme", "切换主题:" + magicId);
            applySelection(data);
            return;
        }
        // The observer reads pendingData, so it is detached from the previous download first.
        // Otherwise that download finishing would apply this new theme before the new theme's own
        // files are ready.
        stopDownloadObserving();
        pendingData = data;
        DebugLog.verbose("MagicVideoTheme", "切换主题, 该主题需要下载:" + magicId);
        LiveData<ArtDownloadStatus> downloadLiveData = MagicVideoDownloadRepository.getInstance().download(magicId);
        observedStatus = downloadLiveData;
        downloadLiveData.observeForever(downloadObserver);
    }

    /**
     * 关闭下载状态的监听，清除拦截器并重置下载状态
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        stopDownloadObserving();
        themeFilter.clearNext();
        MagicVideoDownloadRepository.getInstance().reset();
    }
}
