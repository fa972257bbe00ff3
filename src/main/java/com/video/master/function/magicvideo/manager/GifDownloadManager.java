/*
 * Singleton that fetches gif zip archives for magic video items whose local gif file is missing or
 * empty. refresh rebuilds the pending list and starts one download per item that has a gif URL.
 * Each download's callback checks the unpacked gif file. If the file is there, the callback posts
 * a GifDownloadedEvent on the event bus and removes the item from the pending list; otherwise it
 * deletes the item's temporary zip. cancelDownloads pauses every pending URL and drops the
 * listeners registered for it, so a later callback no longer reaches this class.
 */
package com.video.master.function.magicvideo.manager;

import android.text.TextUtils;

import app.stats.StatReporter;
import com.video.master.application.EventBusHelper;
import com.video.master.function.WowFunction;
import com.video.master.function.joke.model.DownloadCallbackRegistry;
import com.video.master.function.magicvideo.entity.MagicConfig;
import com.video.master.function.magicvideo.entity.MagicVideoListData;
import com.video.master.utils.StorageUtils;
import com.video.master.utils.file.FileUtils;
import com.video.master.utils.logging.DebugLog;
import com.video.master.wowhttp.DownloadCallback;
import com.video.master.wowhttp.WowHttpDownloadTask;
import com.video.master.wowhttp.WowHttpDownloader;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class GifDownloadManager {
    private static GifDownloadManager instance = new GifDownloadManager();
    private AtomicInteger counter = new AtomicInteger();
    /**
     * Copy-on-write, so download callbacks can remove finished items while downloadAllGifs or
     * cancelDownloads is iterating; each iterator walks a snapshot taken when the loop began.
     */
    private List<MagicVideoListData> pendingItems = new CopyOnWriteArrayList<>();
    //下载完成的事件通知
    public class GifDownloadedEvent {
        public int magicId;

        public GifDownloadedEvent(int id) {
            magicId = id;
        }
    }


    public static GifDownloadManager getInstance() {
        return instance;
    }

    private void downloadAllGifs() {
        if (pendingItems.isEmpty()) {
            return;
        }
        // Items with an empty gif URL are skipped here but stay in the pending list.
        for (final MagicVideoListData item : pendingItems) {
            String url = item.getGifZipUrl();
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            // The callback is registered in DownloadCallbackRegistry under the URL, and the
            // callback returned by addListener is the one handed to the downloader;
            // cancelDownloads clears it by the same URL.
            downloadGif(url, item.getMagicId(), DownloadCallbackRegistry.addListener(url, new DownloadCallback() {
                    @Override
                    public void onProgress(float count) {

                    }

                    @Override
                    public void onStart() {

                    }


                    @Override
                    public void onDownloaded(long fileSize) {
                        String log = "onDownloadSuccess: Gif路径==" + item.getGifLocalPath();
                        // Success is judged by the item's local gif path holding a non-empty file,
                        // not by the reported fileSize.
                        if (FileUtils.isFileNonEmpty(item.getGifLocalPath())) {
                            //下载成功
                            DebugLog.verbose("MagicVideoConst", "下载Gif完成:" + item.getMagicId());
                            EventBusHelper.post(new GifDownloadedEvent(item.getMagicId()));
                            pendingItems.remove(item);
                            //埋点
                            StatReporter.reportEvent("a000_funny_dlvideo_suc", MagicConfig.getThemeName(item.getMagicId()), "2");

                        } else {
                            // On failure, the item remains pending, and the zip named from its id
                            // is removed from the magic directory; id 12 gives "temp_12.zip".
                            deleteTempFile(item);
                        }
                    }

                    @Override
                    public void onError(int i) {

                    }

                    @Override
                    public void onFinish() {

                    }
                }));
        }
    }

    public void cancelDownloads() {
        if (pendingItems.isEmpty()) {
            return;
        }
        for (MagicVideoListData data : pendingItems) {
            // Null entries are skipped because cancelDownloads may run on a list it did not build.
            if (data == null) {
                continue;
            }
            String url = data.getGifZipUrl();
            if (!TextUtils.isEmpty(url)) {
                WowHttpDownloader.pause(url);
                DownloadCallbackRegistry.clearListeners(url);
            }
        }
    }

    public void refresh(List<MagicVideoListData> items) {
        // Cleared first, so items from an earlier refresh are not downloaded again unless they
        // appear in the new list.
        pendingItems.clear();
        for (MagicVideoListData item : items) {
            if (item == null) {
                continue;
            }
            // An item whose gif file already exists with content is never queued.
            if (FileUtils.isFileNonEmpty(item.getGifLocalPath())) {  //检查是否存在
                continue;
            }
            pendingItems.add(item);
        }
        counter.set(0);
        downloadAllGifs();
    }


    private void downloadGif(String url, int magicId, DownloadCallback callback) {
        WowHttpDownloadTask.Builder builder = new WowHttpDownloadTask.Builder();
        builder.setTaskUrl(url);
        builder.setSaveFolder(MagicConfig.getMagicDir());
        // The archive is saved as "<magicId>_gif" in the magic directory and unpacked after
        // download; magic id 7 gives "7_gif".
        builder.setFileName(magicId + "_gif");
        builder.setNeedAttachListener(true);
        builder.setNeedUnzip(true);
        builder.setUseClick(true);
        builder.setFunction(WowFunction.MagicVideo);
        builder.setGoDownloadListener(callback);
        WowHttpDownloader.enqueueZip(builder.build());
    }

    private void deleteTempFile(MagicVideoListData item) {
        String path = MagicConfig.getMagicDir();
        String name = "temp_" + item.getMagicId() + ".zip";
        try {
            FileUtils.deleteFile(path + name);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
