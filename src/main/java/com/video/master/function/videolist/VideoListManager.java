/*
 * Finds the device's videos and images and groups them into per-directory folders for a picker
 * screen, delivering the result to a ScanCallback on the main thread. searchVideos drives the flow
 * on a shared thread pool. It expands fixed root folders into subdirectories, queries MediaStore
 * for videos and images, and compares a total file count with the count behind the last result.
 * When the counts differ, it scans each directory on the pool, and the last directory to finish
 * merges, sorts and groups everything before dispatching. The singleton's lists, counters and
 * listener are shared across pool, RxJava io and main threads.
 */
package com.video.master.function.videolist;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.stats.StatReporter;
import app.stats.event.StatEvent;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.video.master.application.AppManager;
import com.video.master.application.WorkerThreads;
import com.video.master.application.WowApplication;
import com.video.master.function.home.ThumbnailBean;
import com.video.master.function.videolist.bean.VideoPhotoFolderBean;
import com.video.master.utils.FileMediaUtils;
import com.video.master.utils.MediaUtil;
import com.video.master.utils.file.FileUtils;
import com.video.master.utils.logging.DebugLog;
import com.video.master.utils.time.TimeFormatter;
import com.zalmevik.video.master.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class VideoListManager {
    private static final String TAG = "VideoListManager";
    private static volatile VideoListManager sInstance;
    /**
     * Example with 4 processors: CORE_POOL_SIZE = max(2, min(8, 8)) = 8 and MAX_POOL_SIZE = max(8,
     * 10) = 10; with 2 processors they are 6 and 6.
     */
    private static final int CORE_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CORE_COUNT + 4, 8));
    private static final int MAX_POOL_SIZE = Math.max(CORE_POOL_SIZE, CORE_COUNT * 2 + 2);
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger mThreadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "VideoListManager #" + mThreadNumber.getAndIncrement());
        }
    };
    /**
     * Unbounded, so tasks submitted while the core threads are busy wait here in order.
     */
    private static final BlockingQueue<Runnable> WORK_QUEUE = new LinkedBlockingQueue<>();
    private static final ThreadPoolExecutor EXECUTOR;

    static {
        EXECUTOR = new ThreadPoolExecutor(
                CORE_POOL_SIZE,
                MAX_POOL_SIZE,
                300,
                TimeUnit.MILLISECONDS,
                WORK_QUEUE,
                THREAD_FACTORY
        );
        // Core threads also end after 300 ms idle, so the pool holds no threads between searches
        // and getActiveCount drops back to 0.
        EXECUTOR.allowCoreThreadTimeOut(true);
    }

    private List<File> mScanFolders;
    /**
     * Starts as an immutable empty list; searchVideos replaces it with an ArrayList before
     * buildFolderList clears and refills it. After a build, index 0 is the all-media folder.
     */
    private List<VideoPhotoFolderBean> mFolderList = Collections.emptyList();
    /**
     * Replaced with a new ArrayList whenever a rescan starts; after the merge it holds MediaStore
     * videos plus scanned videos not found there by path.
     */
    private List<ThumbnailBean> mAllVideos = Collections.emptyList();
    private List<ThumbnailBean> mAllVideoPhotoList;
    private ScanCallback mListener;
    /**
     * Maps a parent directory's absolute path to its folder bean during buildFolderList only; it
     * is cleared before and after each build.
     */
    private HashMap<String, VideoPhotoFolderBean> mQueryMap = new HashMap<>();
    /**
     * A SQL LIKE pattern; the trailing % matches every path that starts with the WonderVideo
     * folder, so the MediaStore queries can exclude them.
     */
    private String mWonderVideoFolderPattern;
    /**
     * Guards the listener assignment in searchVideos and the read in the onUpdated callback of
     * reportStatistics.
     */
    private final Object mLock = new Object();
    /**
     * 最后一次统计的时间，用于减少数据上报的频率
     */
    private long mLastTime = 0;
    /**
     * Starts at -1; here it is only stored and returned by setCurrentIndex and getCurrentIndex.
     */
    private int mCurrentIndex = -1;
    /**
     * The file count behind the last dispatched list. searchVideos skips a rescan when a fresh
     * count equals it.
     */
    private int mStoreFileCount;
    /**
     * Reset to 0 before the per-directory tasks start; each of them increments it exactly once in
     * onFolderScanned.
     */
    private int mFinishCount;

    private long mStartTime;
    /**
     * Set when the listener receives a folder list. It starts at 0, so the first search always
     * passes the 20 s freshness test and rescans.
     */
    private long mEndTime;
    private long mUpdateEndTime;

    private VideoListManager() {
        // Loads the persisted time of the last daily report, so the once-per-day limit holds
        // across restarts.
        mLastTime = AppManager.getInstance().getPrefStore().getLong("KEY_VIDEO_LIST_LAST_STATISTICS_TIME", 0);
        initFolders();
    }

    /**
     * Called once per scanned folder from pool threads. synchronized serialises the appends to
     * mAllVideos and mAllVideoPhotoList and the mFinishCount increment. The merge, sort and
     * dispatch run only on the call whose count reaches allCount. A folder whose scan throws is
     * still counted here with a null folder, so the count reaches allCount.
     */
    private synchronized void onFolderScanned(VideoPhotoFolderBean folder, int allCount, List<ThumbnailBean> mediaList, List<ThumbnailBean> mediaStoreList) {
        // Relies on searchVideos having replaced both lists with new ArrayLists before submitting
        // the directory tasks.
        if (folder != null && folder.getVideos().size() > 0) {
            mAllVideos.addAll(folder.getVideos());
        }
        if (folder != null && folder.getPhotos().size() > 0) {
            mAllVideoPhotoList.addAll(folder.getPhotos());
        }
        mFinishCount++;
        DebugLog.warn(TAG, "finish count = " + mFinishCount + ", folder size = " + allCount);
        // allCount is the number of directory tasks submitted, so this branch runs once per
        // rescan, on whichever pool thread finishes last.
        if (mFinishCount == allCount) {

            // mediaList is the MediaStore video list and mediaStoreList the MediaStore image list;
            // each gains the scanned entries it lacks by path, and the grown list replaces the
            // field.
            mediaList = mergeLists(mAllVideos, mediaList);
            mAllVideos = mediaList;
            mediaStoreList = mergeLists(mAllVideoPhotoList, mediaStoreList);
            mAllVideoPhotoList = mediaStoreList;
            // Combined videos and images for the all-media folder, ordered by ThumbnailBean's own
            // comparison.
            List<ThumbnailBean> mAllList = new ArrayList<>();
            mAllList.addAll(mAllVideos);
            mAllList.addAll(mAllVideoPhotoList);
            Collections.sort(mAllList);
            DebugLog.error(TAG, "finish Collections.sort(mAllVideoPhotoList) size=" + mAllList.size());
            buildFolderList(mAllList);
            DebugLog.error(TAG, "finish sortFolderList mAllVideoPhotoList.size= " + mAllList.size());
            // Both calls hand their work to RxJava's io scheduler and return at once; each
            // delivers its listener callback on the main thread.
            reportStatistics();
            dispatchFolderList();
        }
    }

    /**
     * Appends to mMediaList every non-null bean of mScanList whose path matches no entry already
     * there, and returns mMediaList itself, mutated. Media entries that are null or have an empty
     * path never match. Each bean is compared linearly, so the cost is scan size times media size.
     * Example: scan [a, b] and media [b, c] give [b, c, a].
     */
    private List<ThumbnailBean> mergeLists(
            List<ThumbnailBean> mScanList,
            List<ThumbnailBean> mMediaList) {
        DebugLog.error(TAG, "before mScanList.size=" + mScanList.size() + "  mMediaList.size=" + mMediaList.size());
        boolean isContaint;
        for (ThumbnailBean bean : mScanList) {
            if (bean != null) {
                isContaint = false;
                for (int i = 0; i < mMediaList.size(); i++) {
                    ThumbnailBean mediaBean = mMediaList.get(i);
                    if (mediaBean != null &&
                            !TextUtils.isEmpty(mediaBean.getPath())
                            && mediaBean.getPath().equals(bean.getPath())) {
                        isContaint = true;
                        break;
                    }
                }
                if (!isContaint) {
                    mMediaList.add(bean);
                    DebugLog.verbose(TAG, "mScanList isContaint=false add to list bean.getPath()=" + bean.getPath());
                }
            }
        }
        DebugLog.error(TAG, "after mScanList.size=" + (mAllVideoPhotoList).size() + "  mMediaStorePhotoList.size=" + mMediaList.size());
        return mMediaList;
    }

    /**
     * Double-checked locking on the volatile field, so only one instance is built even when
     * several threads call this first.
     */
    public static VideoListManager getInstance() {
        if (sInstance == null) {
            synchronized (VideoListManager.class) {
                if (sInstance == null) {
                    sInstance = new VideoListManager();
                }
            }
        }

        return sInstance;
    }

    //获取mediastore的视频
    private ArrayList<ThumbnailBean> scanMediaStoreVideos(Activity activity) {
        // Returns readable, non-empty MP4 videos from MediaStore, newest modified first. Without
        // the read permission it asks the activity for it and returns an empty list straight away,
        // without waiting for the answer.
        ArrayList<ThumbnailBean> mMediaStoreList = new ArrayList<>();
        String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE};
        if ((ContextCompat.checkSelfPermission(WowApplication.getApp(), PERMISSIONS[0]) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS,
                    0);
            return mMediaStoreList;
        }

        // Keeps video/mp4 rows with a positive duration whose path is outside the WonderVideo
        // folder, using the LIKE pattern as the second argument.
        final String selection = MediaStore.MediaColumns.MIME_TYPE + "=? and " + MediaStore.MediaColumns.DATA + " not like ? and " + MediaStore.Video.Media.DURATION + " > 0";
        final String[] selectionArgs = new String[]{"video/mp4", mWonderVideoFolderPattern};
        final String sortOrder = MediaStore.MediaColumns.DATE_MODIFIED + " desc";

        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        final String[] projection = {
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.DATE_MODIFIED,
        };
        Cursor query = WowApplication.getApp().getContentResolver().query(uri, projection,
                selection, selectionArgs, sortOrder);
        if (query != null) {
            while (query.moveToNext()) {
                String path = query.getString(query.getColumnIndex(MediaStore.Video.Media.DATA));
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    // A row is kept only if its file still exists, is a readable regular file,
                    // passes the MP4 check and has a non-zero length.
                    if (file.exists() && file.isFile() && file.canRead() && FileMediaUtils.isMp4File(file) && file.length() != 0) {
                        ThumbnailBean bean = new ThumbnailBean();
                        bean.setPath(file.getAbsolutePath());
                        bean.setUri(Uri.fromFile(file));

                        // Type 4 marks a video; buildFolderList sorts beans into videos or photos
                        // by this value.
                        bean.setType(4);
                        // The date comes from the file itself in milliseconds, not from the
                        // MediaStore column.
                        bean.setDate(file.lastModified());
                        bean.setVideoDuration(query.getInt(query.getColumnIndex(MediaStore.Video.Media.DURATION)));
                        // Skips a bean that equals one already collected, by ThumbnailBean's
                        // equals.
                        if (!mMediaStoreList.contains(bean))
                            mMediaStoreList.add(bean);
                    }
                }
            }
            DebugLog.verbose(TAG, "mMediaStoreList.size()=" + mMediaStoreList.size());

            query.close();
        }

        return mMediaStoreList;
    }

    /**
     * Expands each root folder into directory paths with one FolderScanTask per root on the shared
     * pool; count is the depth passed to each task. It returns the shared synchronized list, which
     * holds whatever the tasks have added when the wait ends.
     */
    private List<String> collectPaths(final List<File> paths, final int count) {
        // filled concurrently by the scan tasks
        final List<String> result = Collections.synchronizedList(new ArrayList<String>());
        CountDownLatch latch = new CountDownLatch(paths.size());
        for (int i = 0; i < paths.size(); i++) {
            EXECUTOR.execute(new FolderScanTask(paths.get(i), result, latch, count));
        }

        try {
            // Waits at most 4000 ms for every task to count down; after a timeout or an interrupt
            // the partial list is returned, and late tasks may still append to it.
            latch.await(4000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Throwable e) {

        }

        return result;
    }

    /**
     * Fixed scan roots under external storage; a root that does not exist adds no paths.
     */
    private void initFolders() {
        mScanFolders = new ArrayList<>();
        mScanFolders.add(new File(Environment.getExternalStorageDirectory() + File.separator + "DCIM"));
        mScanFolders.add(new File(Environment.getExternalStorageDirectory() + File.separator + "Tumblr"));
        mScanFolders.add(new File(Environment.getExternalStorageDirectory() + File.separator + "inshort"));
        mScanFolders.add(new File(Environment.getExternalStorageDirectory() + File.separator + "AzRecorderFree"));
        mScanFolders.add(new File(Environment.getExternalStorageDirectory() + File.separator + "recordmaster"));
        mScanFolders.add(new File(Environment.getExternalStorageDirectory() + File.separator + "Mobizen"));
        mScanFolders.add(new File(Environment.getExternalStorageDirectory() + File.separator + "PowerDirector" + File.separator + "projects"));
        mScanFolders.add(new File(Environment.getExternalStorageDirectory() + File.separator + "Movies"));
        mScanFolders.add(new File(Environment.getExternalStorageDirectory() + File.separator + "Snapchat"));
        mWonderVideoFolderPattern = Environment.getExternalStorageDirectory() + File.separator + "WonderVideo%";
    }

    /**
     * True as soon as one root exists; with none, searchVideos dispatches the current list without
     * scanning.
     */
    private boolean hasExistingFolder() {
        boolean hasFolder = false;
        for (int i = 0; i < mScanFolders.size(); i++) {
            if (mScanFolders.get(i).exists()) {
                hasFolder = true;
                break;
            }
        }

        return hasFolder;
    }

    /**
     * On an io thread, clears the multi-select flag on every thumbnail of the all-media folder and
     * drops empty or hidden folders. It then records the file count and hands mFolderList to the
     * listener on the main thread. The work reads the mFolderList field rather than the emitted
     * value.
     */
    private void dispatchFolderList() {
        io.reactivex.Flowable.just(mFolderList)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(new Function<List<VideoPhotoFolderBean>, List<VideoPhotoFolderBean>>() {
                    @Override
                    public List<VideoPhotoFolderBean> apply(List<VideoPhotoFolderBean> folderList) throws Exception {
                        try {
                            if (mFolderList != null && !mFolderList.isEmpty()) {
                                // Index 0 is the all-media folder that buildFolderList inserts.
                                ArrayList<ThumbnailBean> allVideoPhotoBeans = mFolderList.get(0).getAllThumbnails();
                                if (allVideoPhotoBeans != null && !allVideoPhotoBeans.isEmpty()) {
                                    for (ThumbnailBean thumbnailBean : allVideoPhotoBeans) {
                                        if (thumbnailBean != null) {
                                            thumbnailBean.setMultiSelected(false);
                                        }
                                    }
                                }
                                // Starts at 1 because the all-media folder has a null path, which
                                // new File would reject.
                                for (int i = 1; i < mFolderList.size(); i++) {
                                    VideoPhotoFolderBean folderBean = mFolderList.get(i);
                                    if (folderBean == null) {
                                        mFolderList.remove(i);
                                        // Stepping back keeps the index on the element that moved
                                        // into the removed slot, e.g. removing index 2 of 5 brings
                                        // the old index 3 to index 2.
                                        i--;
                                        continue;
                                    }
                                    File file = new File(folderBean.getPath());
                                    if (folderBean.getAllThumbnails().isEmpty() || file.isHidden()) {
                                        mFolderList.remove(i);
                                        i--;
                                    }
                                }
                            }

                        } catch (Exception e) {
                            DebugLog.error(TAG, e.toString());
                            e.printStackTrace();
                        }

                        // Records the count this list came from; a later search with the same
                        // count dispatches this list instead of rescanning.
                        mStoreFileCount = mNewFileCount;
                        return mFolderList;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<VideoPhotoFolderBean>>() {
                    @Override
                    public void accept(List<VideoPhotoFolderBean> list) throws Exception {
                        if (mListener != null) {
                            mListener.onFolderListLoaded(mFolderList);
                            // mEndTime is set only when a listener is present; it is the start of
                            // the 20 s window in searchVideos.
                            mEndTime = System.currentTimeMillis();
                            DebugLog.warn(TAG, "scan cost time = " + (mEndTime - mStartTime));
                        }
                    }
                });
    }

    /**
     * Groups the beans by parent directory into mFolderList, sorts the groups by NAME_COMPARATOR,
     * then puts an all-media folder first. Example: /DCIM/Camera/a.mp4 (type 4) and
     * /DCIM/Camera/b.jpg give one Camera folder with 1 video and 1 photo. The all-media folder
     * lists both as well.
     */
    private void buildFolderList(List<ThumbnailBean> mAllList) {
        mFolderList.clear();
        if (mQueryMap == null) {
            mQueryMap = new HashMap<>();
        }
        mQueryMap.clear();
        // The all-media folder has a null path; dispatchFolderList depends on that by skipping
        // index 0.
        VideoPhotoFolderBean mPhotoFolderBean =
                new VideoPhotoFolderBean(
                        WowApplication.getApp().getString(R.string.video_list_title_all),
                        null);
        mPhotoFolderBean.getAllThumbnails().addAll(mAllList);
        DebugLog.error(TAG, "start ***for sortFolderList mAllVideoPhotoList.size= " + mAllList.size() + "  mFolderList.size=" + mFolderList.size());
        for (ThumbnailBean bean : mAllList) {
            if (bean == null) {
                return;
            }
            File file = new File(bean.getPath());
            // The parent directory's absolute path is the grouping key; folders take the
            // directory's own name as their title.
            String key = file.getParentFile().getAbsolutePath();
            if (!TextUtils.isEmpty(key)) {
                if (bean.getType() == 4) {
                    mPhotoFolderBean.getVideos().add(bean);
                } else {
                    mPhotoFolderBean.getPhotos().add(bean);
                }
                // The map lookup finds an existing folder in constant time instead of searching
                // mFolderList for each bean.
                VideoPhotoFolderBean photoFolderBean = mQueryMap.get(key);
                if (photoFolderBean != null) {
                    if (bean.getType() == 4) {
                        photoFolderBean.getVideos().add(bean);
                    } else {
                        photoFolderBean.getPhotos().add(bean);
                    }
                    photoFolderBean.getAllThumbnails().add(bean);
                } else {
                    VideoPhotoFolderBean mFolder = new VideoPhotoFolderBean(file.getParentFile().getName(), key);
                    if (bean.getType() == 4) {
                        mFolder.getVideos().add(bean);
                    } else {
                        mFolder.getPhotos().add(bean);
                    }
                    mFolder.getAllThumbnails().add(bean);
                    mFolderList.add(mFolder);
                    mQueryMap.put(key, mFolder);
                }
            }
        }
        DebugLog.error(TAG, "end ***for sortFolderList mFolderList.size= " + mFolderList.size());
        Collections.sort(mFolderList, VideoPhotoFolderBean.NAME_COMPARATOR);
        DebugLog.error(TAG, "finish Collections sortFolderList mFolderList.size= " + mFolderList.size());
        // Inserted after sorting, so the all-media folder stays first whatever the names are.
        mFolderList.add(0, mPhotoFolderBean);
        mQueryMap.clear();
    }

    /**
     * On an io thread, rereads the duration of each video from its file and overwrites the stored
     * value. At most once per day it uploads counts and the average duration, then calls onUpdated
     * on the main thread.
     */
    private void reportStatistics() {
        io.reactivex.Flowable.just(mFolderList)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(new Function<List<VideoPhotoFolderBean>, List<VideoPhotoFolderBean>>() {
                    @Override
                    public List<VideoPhotoFolderBean> apply(List<VideoPhotoFolderBean> folderList) throws Exception {
                        try {
                            if (mAllVideos != null && mAllVideos.size() > 0) {
                                float durationSecond = 0;
                                ThumbnailBean bean;
                                for (int i = 0; i < mAllVideos.size(); i++) {
                                    bean = mAllVideos.get(i);
                                    // Videos marked -1 are not reread and add nothing to the sum.
                                    if (bean.getVideoDuration() != -1) {
                                        int duration = MediaUtil.getDurationMs(
                                                bean.getPath());
                                        bean.setVideoDuration(duration);
                                        // Integer division truncates to whole seconds before
                                        // summing, e.g. 2500 ms adds 2.
                                        durationSecond += duration / 1000;
                                    }
                                }
                                //每天最多统计一次
                                if (mLastTime == 0 || (System.currentTimeMillis() - mLastTime) > 86400000L) {
                                    long time = System.currentTimeMillis();
                                    AppManager.getInstance().getPrefStore().putLong("KEY_VIDEO_LIST_LAST_STATISTICS_TIME", time);
                                    mLastTime = time;
                                    final StatEvent event = new StatEvent("c000_edit_video_num");
                                    // Video and image counts joined by an underscore, e.g. 12
                                    // videos and 30 images give "12_30".
                                    event.label = mAllVideos.size() + "_" + mAllVideoPhotoList.size();
                                    // 平均时长
                                    event.value = durationSecond / mAllVideos.size() + "";
                                    StatReporter.uploadEvent(event);
                                }
                            }
                        } catch (Exception e) {
                            DebugLog.error(TAG, e.toString());
                            e.printStackTrace();
                        }

                        return mFolderList;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<VideoPhotoFolderBean>>() {
                    @Override
                    public void accept(List<VideoPhotoFolderBean> list) throws Exception {
                        synchronized (mLock) {
                            if (mListener != null) {
                                mListener.onUpdated();
                            }
                        }

                        mUpdateEndTime = System.currentTimeMillis();
                        DebugLog.warn(TAG, "update time = " + (mUpdateEndTime - mEndTime));
                    }
                });
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    /**
     * Returns existing JPEG and PNG images of at least 1024 bytes from MediaStore, newest modified
     * first. When isLocal is true, images under the WonderVideo folder are also excluded. Files
     * that no longer exist are skipped.
     */
    public ArrayList<ThumbnailBean> queryImages(boolean isLocal) {
        ArrayList<ThumbnailBean> photoList = new ArrayList<>();

        String selection;
        String[] selectionArgs;
        String sortOrder;

        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        final String[] projection = {
                MediaStore.Images.Media.DATA,
                MediaStore.MediaColumns.DATE_MODIFIED,
                MediaStore.Images.Media.SIZE,
        };
        Cursor query;
        if (isLocal) {
            selection = "(" + MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? ) and "
                    + MediaStore.Images.Media.SIZE + ">= " + 1024 + " and "
                    + MediaStore.MediaColumns.DATA + " not like ?";
            selectionArgs = new String[]{"image/jpg", "image/jpeg", "image/png", mWonderVideoFolderPattern};
            sortOrder = MediaStore.MediaColumns.DATE_MODIFIED + " desc";

            query = WowApplication.getApp().getContentResolver().query(uri, projection,
                    selection, selectionArgs, sortOrder);
        } else {
            selection = "(" + MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? ) and "
                    + MediaStore.Images.Media.SIZE + ">= " + 1024;
            selectionArgs = new String[]{"image/jpg", "image/jpeg", "image/png"};
            sortOrder = MediaStore.MediaColumns.DATE_MODIFIED + " desc";

            query = WowApplication.getApp().getContentResolver().query(uri, projection,
                    selection, selectionArgs, sortOrder);
        }
        if (query != null) {
            while (query.moveToNext()) {
                String path = query.getString(query.getColumnIndex(MediaStore.Images.Media.DATA));
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    if (!file.exists())
                        continue;
                    ThumbnailBean bean = new ThumbnailBean();
                    bean.setPath(path);
                    bean.setUri(Uri.fromFile(file));
                    bean.setType(0);
                    // DATE_MODIFIED is in seconds, so it is scaled to milliseconds, e.g. 1500
                    // becomes 1500000.
                    bean.setDate(query.getLong(query.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED)) * 1000);
                    photoList.add(bean);
                }
            }
            DebugLog.verbose(TAG, "mMediaStorePhotoList.size()=" + photoList.size());

            query.close();
        }

        return photoList;
    }

    public void setCurrentIndex(int curIndex) {
        mCurrentIndex = curIndex;
    }

    /**
     * File count of the rescan in progress; dispatchFolderList copies it into mStoreFileCount.
     */
    private int mNewFileCount;

    /**
     * Starts a search unless one is already running, or delivers the cached list when it is
     * recent. flush forces a rescan. activity is used only to request the storage permission.
     */
    public void searchVideos(final ScanCallback listener, boolean flush, final Activity activity) {
        synchronized (mLock) {
            // The newest listener replaces any earlier one, so an earlier caller stops receiving
            // results.
            mListener = listener;
        }

        if (listener != null) {
            // Called on the caller's thread before any scanning, even when the search is then
            // skipped as already running.
            listener.onStart();
        }

        // A new search starts only while no pool thread is busy; otherwise the call just logs, and
        // the new listener receives the running search's result.
        if (EXECUTOR.getActiveCount() == 0) {
            if (!hasExistingFolder()) {
                dispatchFolderList();
                return;
            }

            mStartTime = System.currentTimeMillis();
            mFinishCount = 0;
            DebugLog.verbose(TAG, "start time = " + TimeFormatter.formatTime(mStartTime));
            // rescan unless the last result is recent, not forced and not empty
            if (20000L <= System.currentTimeMillis() - mEndTime || flush || mAllVideos.isEmpty()) {
                EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            long mScanFolderStartTime = System.currentTimeMillis();
                            DebugLog.warn(TAG, "start mScanFolders time = " + TimeFormatter.formatTime(mScanFolderStartTime));
                            List<String> folderList = new ArrayList<>();
                            // Depth 3 collects each existing root plus its subdirectories up to
                            // three levels below it.
                            folderList.addAll(collectPaths(mScanFolders, 3));
                            long mScanFolderEndTime = System.currentTimeMillis();
                            DebugLog.warn(TAG, "end mScanFoldersEnd time = " + TimeFormatter.formatTime(mScanFolderEndTime) + " cost = " + (mScanFolderEndTime - mScanFolderStartTime));
                            //统计文件数量

                            int memFileCount = 0;
                            // Counts the direct entries of each collected directory; an unlistable
                            // directory adds 0, and a null path is removed, stepping back so the
                            // next path is not skipped.
                            for (int i = 0; i < folderList.size(); i++) {
                                String path = folderList.get(i);
                                if (path != null) {
                                    File file = new File(path);
                                    File[] files = file.listFiles();
                                    if (null == files) {
                                        memFileCount += 0;
                                    } else {
                                        memFileCount += files.length;
                                    }
                                } else {
                                    folderList.remove(i);
                                    i--;
                                }
                            }

                            DebugLog.warn(TAG, "newFileCount size = " + memFileCount);
                            long mScanMediaStoreListStartTime = System.currentTimeMillis();
                            DebugLog.warn(TAG, "start mScanMediaStoreList time = " + TimeFormatter.formatTime(mScanMediaStoreListStartTime));
                            List<ThumbnailBean> mediaStoreList = scanMediaStoreVideos(activity);
                            long mScanMediaStoreListEndTime = System.currentTimeMillis();
                            DebugLog.warn(TAG, "end mScanMediaStoreListEnd time = " + TimeFormatter.formatTime(mScanMediaStoreListEndTime) + " cost = " + (mScanMediaStoreListEndTime - mScanMediaStoreListStartTime));

                            //扫描MediaStore中的图片
                            long mScanMediaStorePhotoListStartTime = System.currentTimeMillis();
                            DebugLog.warn(TAG, "start mMediaStorePhotoList time = " + TimeFormatter.formatTime(mScanMediaStorePhotoListStartTime));
                            List<ThumbnailBean> mediaStorePhotoList = queryImages(true);
                            long mScanMediaStorePhotoListEndTime = System.currentTimeMillis();
                            DebugLog.warn(TAG, "end mMediaStorePhotoList time = " + TimeFormatter.formatTime(mScanMediaStorePhotoListEndTime) + " cost = " + (mScanMediaStorePhotoListEndTime - mScanMediaStorePhotoListStartTime));

                            // Directory entries plus MediaStore videos and images; any change in
                            // this sum, such as an added or deleted file, triggers a full rescan.
                            int fileCount = memFileCount + mediaStoreList.size() + mediaStorePhotoList.size();
                            DebugLog.warn(TAG, "文件数量:" + fileCount + ",记录的数量:" + mStoreFileCount);
                            if (fileCount != mStoreFileCount) {
                                // Fresh mutable lists, which onFolderScanned appends to and
                                // buildFolderList clears.
                                mAllVideos = new ArrayList<>();
                                mAllVideoPhotoList = new ArrayList<>();
                                mFolderList = new ArrayList<>();
                                mNewFileCount = fileCount;
                                mAllVideos.clear();
                                mFinishCount = 0;
                                // One task per directory; each completion is counted against
                                // folderList.size(), so that list must not change after this
                                // point.
                                for (String path : folderList) {
                                    EXECUTOR.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            VideoPhotoFolderBean folder = null;
                                            try {
                                                try {
                                                    folder = FileMediaUtils.scanMediaFolder(path);
                                                } finally {
                                                    // Runs in finally, so a directory whose scan throws
                                                    // still counts with a null folder and the last task
                                                    // still reaches allCount.
                                                    onFolderScanned(folder, folderList.size(), mediaStoreList, mediaStorePhotoList);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                try {
                                                    // An IllegalStateException from the Crashlytics call
                                                    // is caught too, so it does not escape the pool
                                                    // task.
                                                    FirebaseCrashlytics.getInstance().recordException(e);
                                                } catch (IllegalStateException ie){
                                                    ie.printStackTrace();
                                                }
                                            }
                                        }
                                    });
                                }

                            } else {
                                // Same count as the last result, so the cached folder list is
                                // redelivered without scanning directories.
                                dispatchFolderList();
                            }

                        } catch (Exception e) {
                            DebugLog.warn(TAG, e.toString());
                            FirebaseCrashlytics.getInstance().recordException(e);
                            e.printStackTrace();
                            // Failures during setup are reported to the listener on the main
                            // thread through WorkerThreads.runOnMain.
                            if (listener != null) {
                                WorkerThreads.runOnMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onError(e.toString());
                                    }
                                });
                            }
                        }
                    }
                });
            } else {
                dispatchFolderList();
            }
        } else {
            DebugLog.verbose(TAG, "videoListSearch is running time = " + TimeFormatter.formatTime(mStartTime));
        }
    }

    /**
     * onStart runs on the caller's thread; onFolderListLoaded, onUpdated and onError run on the
     * main thread.
     */
    public interface ScanCallback {

        void onFolderListLoaded(List<VideoPhotoFolderBean> list);

        void onUpdated();

        void onError(String error);

        void onStart();
    }

    /**
     * Adds a root folder and its subdirectories, down to count levels, to a shared list, then
     * counts down the latch that collectPaths waits on.
     */
    static class FolderScanTask implements Runnable {
        final List<String> paths;
        final CountDownLatch latch;
        final File file;
        final int count;

        public FolderScanTask(final File f, final List<String> list, final CountDownLatch l, final int c) {
            paths = list;
            latch = l;
            file = f;
            count = c;
        }

        @Override
        public void run() {
            try {
                if (file.exists()) {
                    final String folder = file.getAbsolutePath();
                    // The first level below the root. src holds the level being expanded next, and
                    // the root is added to the result after src is copied.
                    final List<String> list = FileUtils.listVisibleSubDirectories(folder, true);
                    final List<String> src = new ArrayList<>();
                    final List<String> dst = new ArrayList<>();
                    src.addAll(list);
                    list.add(folder);

                    // count minus one more passes, each listing the subdirectories of the previous
                    // level, e.g. count 3 adds levels two and three below the root.
                    for (int i = 0; i < count - 1; i++) {
                        dst.clear();
                        for (String path : src) {
                            dst.addAll(FileUtils.listVisibleSubDirectories(path, true));
                        }
                        list.addAll(dst);
                        src.clear();
                        src.addAll(dst);
                    }
                    paths.addAll(list);
                }
            } catch (final Exception e) {
                e.printStackTrace();
            } finally {
                // Counted down in finally, so a missing root or a failed listing still ends the
                // wait in collectPaths early.
                latch.countDown();
            }
        }
    }
}
