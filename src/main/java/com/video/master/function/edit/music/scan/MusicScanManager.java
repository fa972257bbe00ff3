/*
 * Single process-wide scanner that finds local music and caches the result for the edit screens.
 * It loads the folders to scan from a JSON set in SharedPreferences, or from a listing of the
 * top-level external storage folders when none are saved. It builds a MusicScanLauncher that runs
 * on its own executor and receives the launcher's callbacks as a MusicScanCallback. Finish, error,
 * interruption and new-music counts are re-posted to the Android main thread and passed to the one
 * registered callback, which is swapped under mCallbackLock. preScan or fetchLocalAudio starts the
 * work, and later fetchLocalAudio calls return the cached list once nothing is running.
 */
package com.video.master.function.edit.music.scan;

import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.video.master.application.WowApplication;
import com.video.master.audio.AudioEntry;
import com.video.master.function.edit.EditEventReporter;
import com.video.master.function.edit.music.callback.MusicScanCallback;
import com.video.master.function.edit.music.executor.MusicScanExecutor;
import com.video.master.function.edit.music.scan2.MusicScanLauncher;
import com.video.master.utils.file.FileUtils;
import com.video.master.utils.logging.DebugLog;
import com.video.master.utils.time.TimeFormatter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

public class MusicScanManager implements MusicScanCallback {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile MusicScanManager scanManager;

    private ThreadPoolExecutor mExecutor;

    private SharedPreferences mPrefs;

    private Gson mGson;

    /**
     * Preference key under which the scanned folder set is stored as JSON.
     */
    private String mKey = "musicFolderJson";

    /**
     * Ends in a '%' wildcard, the form of a LIKE pattern.
     */
    private String scanPath;

    private List<String> mRootFolders;

    /**
     * True once folders are saved or a scan has finished. startScan passes its negation as the
     * media-store-disabled flag.
     */
    private boolean mIsFirstVisit = false;
    private boolean mPreScanDone = false;
    /**
     * Written from the scan threads' callbacks and read on the caller's thread, hence volatile.
     */
    private volatile boolean mScanRunning = false;

    private int mScanLevel = 4;

    private final Object mCallbackLock = new Object();

    private MusicScanCallback mCallback;

    private long scanStartTime;
    private long scanEndTime;

    private MusicScanLauncher mLauncher;

    /**
     * Starts as the shared immutable empty list until a scan delivers results.
     */
    private List<AudioEntry> localAudioEntries = Collections.EMPTY_LIST;

    private Set<String> savedFolders;

    private MusicScanManager() {
        // Set before loadSavedFolders, which may replace it with the set parsed from JSON.
        savedFolders = Collections.synchronizedSet(new HashSet<>());
        loadSavedFolders();
        mExecutor = MusicScanExecutor.INSTANCE.createExecutor();
    }

    public static MusicScanManager getInstance() {
        if (scanManager == null) {
            synchronized (MusicScanManager.class) {
                if (scanManager == null) {
                    scanManager = new MusicScanManager();
                }
            }
        }
        return scanManager;
    }

    private void loadSavedFolders() {
        scanPath = Environment.getExternalStorageDirectory() + File.separator + "WonderVideo%";
        mPrefs = WowApplication.getApp().getSharedPreferences("musicFolder", 0);
        String json = mPrefs.getString(mKey, null);
        if (TextUtils.isEmpty(json)) {
            // With no saved JSON, the folders come from the storage listing, and scans run with
            // the media store disabled.
            mIsFirstVisit = false;
            mRootFolders = listFolders();
        } else {
            if (mGson == null) {
                mGson = new Gson();
            }
            Type type = new TypeToken<HashSet<String>>(){}.getType();
            // The type token makes Gson build a HashSet of strings.
            savedFolders = mGson.fromJson(json, type);
            if (savedFolders != null && !savedFolders.isEmpty()) {
                mRootFolders = new ArrayList<String>();
                for (String folder : savedFolders) {
                    mRootFolders.add(folder);
                }
                // Only a non-empty saved set counts as a previous visit.
                mIsFirstVisit = true;
            } else {
                mIsFirstVisit = false;
                mRootFolders = listFolders();
            }
        }
    }

    private boolean hasRootFolders() {
        return (mRootFolders != null && !mRootFolders.isEmpty());
    }


    private void handleScanFinished(List<? extends AudioEntry> entries) {
        // The cache is replaced on the scan thread before the main-thread dispatch.
        this.localAudioEntries = (List<AudioEntry>) entries;
        mIsFirstVisit = true;

        // The external storage root is always added to the saved set, so the next start finds JSON
        // and counts as a later visit.
        saveFolders(savedFolders);
        dispatchFinish(localAudioEntries);

        EditEventReporter.reportMusicCount(localAudioEntries != null ? localAudioEntries.size() : 0);
    }

    private void dispatchFinish(final List<AudioEntry> list) {
        // Hops the result to the main thread, so the flags and callback are updated there.
        io.reactivex.Flowable.just(list)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<AudioEntry>>() {
                    @Override
                    public void accept(List<AudioEntry> fileEntries) throws Exception {
                        // Also set on finish, so fetchLocalAudio can return the cache even when
                        // only startScan was called.
                        mPreScanDone = true;
                        mScanRunning = false;
                        if (mCallback != null) {
                            mCallback.onFinish(fileEntries);
                        }
                        int size = fileEntries != null ? fileEntries.size() : 0;
                        scanEndTime = System.currentTimeMillis();
                        DebugLog.warn("MusicScanManager", "total scan cost time = " + (scanEndTime - scanStartTime) +
                                "  localAudioEntries.size=" + size);
                    }
                });
    }

    private void dispatchError(String msg) {
        io.reactivex.Flowable.just(msg)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String msg) throws Exception {
                        mScanRunning = false;
                        if (mCallback != null) {
                            mCallback.onError(msg);
                        }
                    }
                });
    }


    private void dispatchInterrupted(final List<AudioEntry> list) {
        io.reactivex.Flowable.just(list)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<AudioEntry>>() {
                    @Override
                    public void accept(List<AudioEntry> fileEntries) throws Exception {
                        mScanRunning = false;
                        if (mCallback != null) {
                            // An empty result is passed as null. The cache is replaced only by a
                            // non-empty result, and only while a callback is registered.
                            if (fileEntries == null || fileEntries.isEmpty()) {
                                mCallback.onInterrupted(null);
                            } else {
                                mCallback.onInterrupted(fileEntries);
                                localAudioEntries = fileEntries;
                            }
                            int size = fileEntries != null ? fileEntries.size() : 0;
                            scanEndTime = System.currentTimeMillis();
                            DebugLog.warn("MusicScanManager", "Interrupted scan cost time = " + (scanEndTime - scanStartTime) +
                                    "  localAudioEntries.size=" + size);
                            // A callback is cleared after an interruption, so later events do not
                            // reach it.
                            synchronized (mCallbackLock) {
                                mCallback = null;
                            }
                        }
                    }
                });
    }

    private void dispatchNewMusic(int num) {
        io.reactivex.Flowable.just(num)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer num) throws Exception {
                        if (mCallback != null) {
                            mCallback.onScanNewMusic(num);
                        }
                    }
                });
    }

    private void saveFolders(Set<String> folders) {
        if (mGson == null) {
            mGson = new Gson();
        }

        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        folders.add(root);
        String json = mGson.toJson(folders);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(mKey, json);
        // commit() writes synchronously on the calling thread.
        editor.commit();
    }

    @Override
    public void onFinish(List<? extends AudioEntry> list) {
        handleScanFinished(list);
    }

    @Override
    public void onInterrupted(List<? extends AudioEntry> list) {
        dispatchInterrupted((List<AudioEntry>) list);
    }

    @Override
    public void onScanNewMusic(int newCount) {
        dispatchNewMusic(newCount);
    }

    @Override
    public void onStart() {
        // do nothing
    }

    /**
     * Returns the cached list only when the pre-scan is done, no scan is pending and the executor
     * is idle. If a scan is still running, it returns null and the callback gets the result later.
     * If no scan has started, it starts one and returns null.
     */
    public List<AudioEntry> fetchLocalAudio(MusicScanCallback callback) {
        List<AudioEntry> result = null;
        if (mPreScanDone) {
            if (!mScanRunning && mExecutor.getActiveCount() == 0) {
                result = localAudioEntries;
                DebugLog.error("MusicScanManager", "预扫描完成 localAudioEntries size=" + (result != null ? result.size() : 0));
            } else {
                synchronized (mCallbackLock) {
                    mCallback = callback;
                }
                DebugLog.error("MusicScanManager", "预扫描已经开始，但没有完成");
            }
        } else {
            DebugLog.error("MusicScanManager", "预扫描还没开始 现在开始扫描");
            getInstance().startScan(callback, !mIsFirstVisit);
        }
        return result;
    }

    public List<String> listFolders() {
        FileFilter fileFilter = new FileFilter() {
            @Override
            public boolean accept(File file) {
                boolean file_status = file.isHidden();
                String[] key_FILTERS = new String[1];
                // Prefix match, so any path beginning with this string is rejected along with
                // hidden files.
                key_FILTERS[0] = Environment.getExternalStorageDirectory() + File.separator + "WonderVideo";
                for (int i = 0, len = key_FILTERS.length; i < len; i++) {
                    String dir = key_FILTERS[i];
                    if (file.getAbsolutePath().startsWith(dir)) {
                        file_status = true;
                    }
                }
                return !file_status;
            }
        };
        String p = Environment.getExternalStorageDirectory().getAbsolutePath();
        return FileUtils.listFolders(p, fileFilter);
    }

    @Override
    public void onError(String msg) {
        dispatchError(msg);
    }

    public void cancelScan() {
        if (mLauncher != null) {
            // Queued tasks are dropped, but a task already running on the executor is not stopped
            // here.
            mLauncher.cancel();
        }
        mExecutor.getQueue().clear();
        mScanRunning = false;
    }

    /**
     * Sets the flag before starting so it runs at most once. That also means fetchLocalAudio
     * treats the scan as done while it is still running, which is why it checks the running flag
     * and the executor.
     */
    public void preScan() {
        if (!mPreScanDone) {
            mPreScanDone = true;
            getInstance().startScan(null, !mIsFirstVisit);
        }
    }

    public void startScan(MusicScanCallback callback, boolean isMediaStoreDisabled) {
        // The new callback replaces any earlier one, even when the scan below is skipped.
        synchronized (mCallbackLock) {
            mCallback = callback;
        }

        if (callback != null) {
            // onStart is called on the caller's thread before any scan work.
            callback.onStart();
        }

        // When the executor is busy, no new scan starts, and the callback just set receives the
        // running scan's results.
        if (mExecutor.getActiveCount() == 0) {
            scanStartTime = System.currentTimeMillis();
            DebugLog.verbose("MusicScanManager", "start time = " + TimeFormatter.formatTime(scanStartTime));
            if (!hasRootFolders()) {
                // With no folders to scan, the cache is reset to empty and finish is dispatched at
                // once.
                dispatchFinish(localAudioEntries = Collections.EMPTY_LIST);
            } else {
                MusicScanLauncher.ScanLauncherBuilder builder = new MusicScanLauncher.ScanLauncherBuilder();
                builder.setMediaStoreDisabled(isMediaStoreDisabled);
                builder.setScanLevel(mScanLevel);
                builder.setExecutor(mExecutor);
                builder.setPath(scanPath);
                builder.setScannedFiles(savedFolders);
                builder.setFolderStrategy(mIsFirstVisit);
                builder.setListener(this);
                builder.setAllEntries(localAudioEntries);
                builder.setRootFolders(mRootFolders);
                mLauncher = builder.build();
                // Set before execute so fetchLocalAudio sees the scan as running before any task
                // becomes active.
                mScanRunning = true;
                mExecutor.execute(mLauncher);
            }
        } else {
            DebugLog.verbose("MusicScanManager", "musicListScan is running time = " + TimeFormatter.formatTime(scanStartTime));
        }
    }
}
