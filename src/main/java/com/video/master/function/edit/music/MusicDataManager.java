/*
 * Keeps the app-wide list of music categories and drives downloads of their tracks for the video
 * editor. fetchCategories picks its source in a fixed order: the network when forced or when the
 * saved list is stale, then the in-memory list, then the cached list file, and the network as a
 * last resort. Each result rebuilds the shared categories list with the local "My Music" entry at
 * index 0. The selection, lookup and preload methods read that list under one shared lock.
 * downloadMusic queues a file per track and reports its progress and outcome through EventBus
 * events.
 */
package com.video.master.function.edit.music;

import android.content.Context;
import android.text.TextUtils;

import com.video.master.application.WowApplication;
import com.video.master.application.AppManager;
import com.video.master.application.EventBusHelper;
import com.video.master.application.WorkerThreads;
import com.video.master.audio.AudioEntry;
import com.video.master.function.WowFunction;
import com.video.master.function.edit.EditEventReporter;
import com.video.master.function.edit.music.bean.MusicCategoryBean;
import com.video.master.function.edit.music.bean.MusicItemBean;
import com.video.master.function.edit.music.event.MusicCategoryDeselectedEvent;
import com.video.master.function.edit.music.event.MusicCategoryFinishedEvent;
import com.video.master.function.edit.music.event.MusicCategorySelectedEvent;
import com.video.master.function.edit.music.event.MusicDownloadEvent;
import com.video.master.function.edit.music.event.MusicDownloadFailedEvent;
import com.video.master.function.template.repo.ServerConfigs;
import com.video.master.ui.MusicEditInfo;
import com.video.master.utils.ListUtils;
import com.video.master.utils.StorageUtils;
import com.video.master.utils.file.FileUtils;
import com.video.master.utils.network.NetworkUtils;
import com.video.master.utils.logging.DebugLog;
import com.video.master.wowhttp.DownloadCallback;
import com.video.master.wowhttp.DownloadState;
import com.video.master.wowhttp.WowHttpDownloadTask;
import com.video.master.wowhttp.WowHttpDownloader;
import com.video.master.wowhttp.WowListDataLoader;
import com.video.master.wowhttp.bean.WowHttpModuleModuleBean;
import com.video.master.wowhttp.bean.WowHttpModuleResBean;
import com.video.master.wowhttp.bean.WowHttpResourceBean;
import com.zalmevik.video.master.R;
import app.stats.StatReporter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MusicDataManager {
    private static volatile MusicDataManager instance;
    /**
     * Every method here that reads or writes this list locks on categories.getClass(), which is
     * the ArrayList class object, so they all share one monitor.
     */
    private List<MusicCategoryBean> categories = new ArrayList();
    /**
     * Created once in the constructor and re-added at index 0 each time the list is rebuilt, so it
     * keeps its flags across refreshes.
     */
    private MusicCategoryBean myMusicCategory;
    /**
     * Only set by setLoaded and reset; nothing else in this class reads it.
     */
    private boolean loaded;
    private Context context;
    private List<AudioEntry> localAudioList = new ArrayList();
    private String musicDir;//下载到sd卡的音乐的目录

    public final static String musicUrl  = ServerConfigs.Module.Music.url();
    public final static String[] audioMimeTypes = {"audio/mpeg", "audio/x-ms-wma", "audio/mp4a-latm", "audio/x-wav"};
    private boolean hasFailedDownload;

    /**
     * Overwritten with the track's url each time any download's onStart fires.
     */
    private String lastDownloadUrl;
    // 音乐下载任务数缓存
    private Set<String> downloadingFileNames = new HashSet<>();
    // 是否有多个下载任务同时执行
    private boolean isDownloading = false;

    /**
     * Results from an in-memory hit or the cached file report fromNetwork as false. A null or
     * empty server list ends in onFailed.
     */
    public interface MusicListCallback {
        void onLoaded(boolean fromNetwork, List<MusicCategoryBean> list);
        void onFailed();
    }

    /**
     * The field is volatile, so a thread that skips the lock after the first null check still sees
     * a fully built instance.
     */
    public static MusicDataManager getInstance() {
        if (instance == null) {
            synchronized (MusicDataManager.class) {
                if (instance == null) {
                    instance = new MusicDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * Uses the application context, so the singleton does not keep an Activity alive. It creates
     * the music folder here so later downloads and the cached list file have a place to go.
     */
    private MusicDataManager() {
        this.context = WowApplication.getApp();
        initMyMusicCategory();
        musicDir = StorageUtils.getMusicDir();
        File file = new File(musicDir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    // whether the item is the first item of any category
    private boolean containsItemId(MusicItemBean musicItemBean){
        boolean isContainsItemId = false;
        // The loop only checks the first item of each category, so a match on a second or third
        // track returns false.
        synchronized (categories.getClass()) {
            for (MusicCategoryBean musicCategoryBean : categories){
                if (musicCategoryBean != null && musicCategoryBean.getItemBeans() != null
                        && !musicCategoryBean.getItemBeans().isEmpty() && !musicCategoryBean.getItemBeans().isEmpty()
                        && musicCategoryBean.getItemBeans().get(0) != null
                        && TextUtils.equals(musicCategoryBean.getItemBeans().get(0).getMusicId(), musicItemBean.getMusicId())) {

                    isContainsItemId = true;
                    break;
                }
            }
        }
        return isContainsItemId;
    }


    /**
     * Fixed id "000", flagged local, with no new or hot badge. It is always put at index 0 of the
     * category list, which is why preloading starts at 1. It has nothing to download, so it is
     * ready from the start and a tap on it opens the local music screen.
     */
    private void initMyMusicCategory() {
        myMusicCategory = new MusicCategoryBean();
        myMusicCategory.setCategoryId("000");
        myMusicCategory.setCategoryName(context.getString(R.string.my_music_title));

        myMusicCategory.setLocal(true);
        myMusicCategory.setPreLoadFinished(true);
        myMusicCategory.setShowNew(false);
        myMusicCategory.setShowHot(false);
    }

    /**
     * For example, "/a/b/song.mp3" gives "song" and "/a/b/song" gives "song". A null or empty
     * input gives "". A name whose only dot is at the start, such as ".mp3", gives "".
     */
    public String getFileNameWithoutExtension(String src) {
        if (TextUtils.isEmpty(src)) {
            return "";
        }
        File file = new File(src);
        String fileName = file.getName();
        int dotIndex = fileName.lastIndexOf(".");
        if (dotIndex < 0) {
            return fileName;
        }
        return fileName.substring(0, dotIndex);
    }

    /**
     * Joins the ids, not the names, of the non-local categories with "_". For example, ids 12 and
     * 15 plus My Music give "12_15". If there are no remote categories the result is "".
     */
    public String getCategoryNames() {
        StringBuilder sb = new StringBuilder();
        synchronized (categories.getClass()) {
            for (MusicCategoryBean category : categories) {
                if (!category.isLocal()) {
                    if (sb.length() == 0) {
                        sb.append(category.getCategoryId());
                    } else {
                        sb.append("_");
                        sb.append(category.getCategoryId());
                    }
                }
            }
        }
        return sb.toString();
    }

    public void fetchCategories(boolean refresh) {
        this.fetchCategories(refresh, null);
    }

    /**
     * The callback below is shared by the network and file paths. Only the in-memory branch calls
     * the listener directly, passing the live categories list rather than a copy.
     */
    public void fetchCategories(final boolean refresh, final MusicListCallback listener) {
        WowListDataLoader.ModuleListCallback<WowHttpModuleResBean> callback =
                new WowListDataLoader.ModuleListCallback<WowHttpModuleResBean>() {

                    @Override
                    public void onResult(boolean isFromNetwork, List<WowHttpModuleResBean> list) { // data comes from the network or the sd card cache
                        // An empty result is reported as a failure and leaves the current
                        // categories untouched.
                        if(list == null||list.size() == 0){
                            if (listener != null) {
                                listener.onFailed();
                            }
                            return;
                        }

                        // Only a network result updates the timestamp that isRefreshExpired reads.
                        // A list read back from the file does not restart the expiry clock.
                        if (isFromNetwork) {
                            AppManager.getInstance().getPrefStore().putLong("key_online_music_list_last_update_time", System.currentTimeMillis());
                        }

                        synchronized (categories.getClass()) {
                            // The list is cleared and refilled in one locked block, so readers
                            // never see it half built, and My Music always ends up at index 0.
                            categories.clear();
                            categories.add(myMusicCategory);
                            for (WowHttpModuleResBean categoryData : list) {
                                MusicCategoryBean category = new MusicCategoryBean(categoryData);
                                categories.add(category);
                                DebugLog.verbose("Video_Edit_music", category.toString());
                            }
                        }

                        if (listener != null) {
                            listener.onLoaded(isFromNetwork, categories);
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (listener != null) {
                            listener.onFailed();
                        }
                    }
                };
        // The order of these checks matters. Without a network, even a forced refresh falls
        // through to the memory or file cache.
        if (refresh && NetworkUtils.isNetworkAvailable(context)) { // force refresh from the network
            DebugLog.verbose("Video_Edit_music", "强制网络刷新列表数据...");
            requestCategoryList(callback);
        } else if (isRefreshExpired() && NetworkUtils.isNetworkAvailable(context)) {
            DebugLog.verbose("Video_Edit_music", "超时，刷新列表数据...");
            requestCategoryList(callback);
        } else if (!categories.isEmpty()) { // get the music list data from the memory cache
            DebugLog.verbose("Video_Edit_music", "从内存缓存中获取列表数据...");
            if (listener != null) {
                listener.onLoaded(false, categories);
            }
        } else {
            // The same file name is given to loadModuleList in requestCategoryList, so the
            // downloader is expected to save the server response there.
            final String musicListFile = musicDir + "music_category_list.txt";
            if (FileUtils.fileExists(musicListFile)) {
                DebugLog.verbose("Video_Edit_music", "sd卡有缓存,从sd卡中获取列表数据...");
                loadCategoryListFromFile(musicListFile, callback);
            } else {
                DebugLog.verbose("Video_Edit_music", "sd卡无缓存，从网络加载...");
                requestCategoryList(callback);
            }
        }
    }

    private void requestCategoryList(WowListDataLoader.ModuleListCallback callback) {
        WowListDataLoader dataLoader = WowListDataLoader.getInstance();
        dataLoader.loadModuleList(WowHttpModuleResBean.class, WowHttpResourceBean.class, musicUrl, musicDir, "music_category_list.txt", callback);
    }

    /**
     * Runs on a worker thread, so the callback, and any listener it calls, also runs off the main
     * thread. The lines are joined without newlines before parsing. Of the caught exceptions, only
     * an IOException also reports onFailure to the callback.
     */
    private void loadCategoryListFromFile(final String filePath, final WowListDataLoader.ModuleListCallback<WowHttpModuleResBean> callback) {
        WorkerThreads.runOnWorker(new Runnable() {
            @Override
            public void run() {
                StringBuilder json = new StringBuilder("");
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new InputStreamReader(new FileInputStream(filePath)));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        json.append(line);
                    }
                    WowHttpModuleModuleBean moduleBean = WowHttpModuleModuleBean.parse(json.toString(), WowHttpModuleResBean.class, WowHttpResourceBean.class);
                    List<WowHttpModuleResBean> list = moduleBean.getContents();
                    if (callback != null) {
                        if (list != null && list.size() > 0) {
                            callback.onResult(false, list);
                        } else {
                            callback.onFailure();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailure();
                    }
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } finally {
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

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void clearSelectedStates() {
        synchronized (categories.getClass()) {
            for (MusicCategoryBean category : categories) {
                if (category.isSelected()) {
                    category.setSelected(false);
                }
                if (category.getItemBeans() != null) {
                    for (MusicItemBean item : category.getItemBeans()) {
                        if (item.isSelected()) {
                            item.setSelected(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds three "_"-joined strings in step, one entry per edit. For example, two edits give
     * "A_B" for names and "Pop_My Music" when the second source id matches no category. A null
     * source name is written as 0.
     */
    public void reportEditBack(List<MusicEditInfo> musicEditInfoList) {
        if (!ListUtils.isEmpty(musicEditInfoList)) {
            StringBuilder musicName = new StringBuilder();
            StringBuilder musicId = new StringBuilder();
            StringBuilder category = new StringBuilder();

            int size = musicEditInfoList.size();
            for (int i = 0; i < size; i++) {
                MusicEditInfo musicEditInfo = musicEditInfoList.get(i);

                musicName.append(musicEditInfo.getTitle());

                musicId.append(musicEditInfo.getSourceName() == null ? 0 : musicEditInfo.getSourceName());

                // The source name is looked up as a category id. Anything not found is reported as
                // "My Music".
                MusicCategoryBean musicCategoryBean = MusicDataManager.getInstance().findCategoryById(musicEditInfo.getSourceName());
                if (musicCategoryBean != null) {
                    category.append(musicCategoryBean.getCategoryName());
                } else {
                    category.append("My Music");
                }

                if (i != size - 1) {
                    musicName.append("_");
                    musicId.append("_");
                    category.append("_");
                }
            }
            StatReporter.reportEvent("c000_edit_music_edit_back", musicName.toString(), category.toString(), musicId.toString(), String.valueOf(size));
        }
    }

    public void onNetworkChanged(boolean isWifi) {
    }

    /**
     * Skips index 0 because My Music has nothing to download.
     */
    public void preloadCategories() {
        MusicDataManager.getInstance().fetchCategories(false, new MusicListCallback() {
            @Override
            public void onLoaded(boolean fromNetwork, List<MusicCategoryBean> categories) {
                // With a list of 5, this calls preloadRange(1, 4).
                MusicDataManager.getInstance().preloadRange(1, categories.size() - 1);
            }

            @Override
            public void onFailed() {
                //ignore.
            }
        });
    }

    /**
     * Clamps the range to the remote part of the list. For example, with size 5, preloadRange(0,
     * 10) becomes 1..4. The first pass queues each category's first track on any network. The
     * second pass queues its second and third tracks with the only-WiFi flag.
     */
    public void preloadRange(int from, int to) {
        synchronized (categories.getClass()) {
            int size = categories.size();
            if (size > 0) {
                from = from < 1 ? 1 : from;
                to = to >= size ? size - 1 : to;

                // 预加载每个音乐分类的第一首。
                DebugLog.verbose("Video_Edit_music", "预加载每个音乐分类的第一首：from: " + from + " to: " + to);
                for (int i = from; i <= to; i++) {
                    MusicCategoryBean category = categories.get(i);
                    // This assumes getItemBeans() is non-null for indices 1 and up, unlike the
                    // second pass, which checks for null.
                    if (category != null && !category.getItemBeans().isEmpty()){
                        MusicItemBean musicItem = category.getItemBeans().get(0);
                        if (!musicItem.checkHasDownload()) {
                            downloadMusic(musicItem, false, false);
                        }
                    }
                }

                // 在WiFi下预加载每个音乐分类的第2、3首。
                DebugLog.verbose("Video_Edit_music", "WiFi下预加载每个音乐分类的第2、3首：from: " + from + " to: " + to);
                for (int i = from; i <= to; i++) {
                    MusicItemBean musicItem;
                    MusicCategoryBean category = null;
                    // This is a re-entrant lock on the same monitor.
                    synchronized (categories.getClass()) {
                        if (categories.size() > i) {
                            category = categories.get(i);
                        }
                    }
                    if (category != null && category.getItemBeans() != null && category.getItemBeans().size() > 1) {
                        int listSize = category.getItemBeans().size();
                        // Caps the inner loop at 3, so j takes only the values 1 and 2 (the second
                        // and third tracks).
                        listSize = listSize > 3 ? 3 : listSize;
                        for (int j = 1; j < listSize; j++) {
                            musicItem = category.getItemBeans().get(j);
                            if (!musicItem.checkHasDownload()) {
                                downloadMusic(musicItem, false, true);
                            }
                        }
                    }
                }
            }
        }
    }

    // the cached list expires after 8 hours
    public boolean isRefreshExpired() {
        // If no time was ever stored, the default is now, so the list counts as fresh. For
        // example, a time stored 9 hours ago gives 32400000 > 28800000, which means expired.
        long lastUpdateTime = AppManager.getInstance().getPrefStore().getLong("key_online_music_list_last_update_time", System.currentTimeMillis());
        return (System.currentTimeMillis() - lastUpdateTime) > 28800000;
    }

    /**
     * Returns true for an empty list and for a list that holds only My Music.
     */
    public boolean isAllLocal() {
        synchronized (categories.getClass()) {
            for (MusicCategoryBean category : categories) {
                if (!category.isLocal()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The next fetchCategories with no forced or expired refresh will go to the cached file,
     * because the in-memory list is now empty.
     */
    public void reset() {
        synchronized (categories.getClass()) {
            categories.clear();
        }
        localAudioList.clear();
        loaded = false;
    }

    /**
     * For example, sourceNum 3 gives My Music plus two empty beans. A sourceNum of 1 or less gives
     * only My Music.
     */
    public List<MusicCategoryBean> createPlaceholderCategories(int sourceNum) {
        List<MusicCategoryBean> placeHolder = new ArrayList<>();
        placeHolder.add(myMusicCategory);
        for (int i = 1; i < sourceNum; i++) {
            MusicCategoryBean musicCategoryUI = new MusicCategoryBean();
            placeHolder.add(musicCategoryUI);
        }
        return placeHolder;
    }

    /**
     * Returns silently for a null item, a track already on disk, or no network. useClick marks a
     * user-started download that is counted in downloadingFileNames. The third argument is passed
     * on as the only-WiFi flag of the task.
     */
    public void downloadMusic(final MusicItemBean item, boolean useClick, boolean notifyListener) {
        if (item == null) {
            return;
        }

        if (item.checkHasDownload()) {
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(WowApplication.getApp())) {
            DebugLog.verbose("Video_Edit_music", "网络不可用");
            return;
        }

        // The same name is used for the saved file and as the key in downloadingFileNames, so
        // start and finish match up.
        final String fileName = buildFileName(item);

        DebugLog.error("VideoEditMusicDataManager", "WowHttpDownloader downloadMusic " + " fileName=" + fileName + "  isUseClick=" + useClick);
        DownloadCallback downloadCallback = new DownloadCallback() {
            int lastProgress;

            @Override
            public void onStart() {
                if (useClick) {
                    onDownloadStarted(fileName);
                }
                lastDownloadUrl = item.getMusicUrl();

                // A track whose last attempt failed has progress -1. It is reset to 0 so the first
                // event shows an empty bar.
                if (item.getDownloadProgress() < 0) {
                    item.setDownloadProgress(0);
                }
                EventBusHelper.post(new MusicDownloadEvent(item.getMusicId(), DownloadState.STATE_DOWNLOADING, item.getDownloadProgress()));
            }

            @Override
            public void onDownloaded(long fileSize) {
                item.setDownloadProgress(100);
                // Called again so the item refreshes its downloaded flag from the file that now
                // exists.
                item.checkHasDownload();
                DebugLog.verbose("VideoEditMusicDataManager", "WowHttpDownloader onDownloadSuccess" + " fileName=" + fileName + "  checkHasDownload=" + item.hasDownload());
                if (isDownloading) {
                    item.setDownloadFail(false);
                }
                onDownloadFinished(fileName);
                EventBusHelper.post(new MusicDownloadEvent(item.getMusicId(), DownloadState.STATE_SUCCESS, 100));

                // The category finished event fires only while the category is marked as
                // downloading and the track is the first item of some category. The success report
                // still goes out in either case.
                MusicCategoryBean category = findCategoryByItemId(item.getMusicId());
                if (category != null) {
                    if (category.isDownloading() && containsItemId(item)) {
                        EventBusHelper.post(new MusicCategoryFinishedEvent(item.getCategoryTypeId()));
                        DebugLog.verbose("VideoEditMusicDataManager", "WowHttpDownloader onDownloadSuccess " + " fileName=" + fileName + " finish");
                    }
                    EditEventReporter.reportMusicDownloadSucceeded(fileSize, item.getMusicName(), category.getCategoryName(), category.getCategoryId());
                }
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onError(int errorType) {
                onDownloadFinished(fileName);
                item.setDownloadFail(true);
                item.setDownloadProgress(-1);
                EventBusHelper.post(new MusicDownloadEvent(item.getMusicId(), DownloadState.STATE_FAIL, -1));
                // Error type 1 is reported as "1" and every other type as "2".
                if (errorType == 1) {
                    EditEventReporter.reportMusicDownloadFailed("1");
                } else {
                    EditEventReporter.reportMusicDownloadFailed("2");
                }
                hasFailedDownload = true;
                EventBusHelper.post(new MusicDownloadFailedEvent());
            }

            @Override
            public void onProgress(float progress) {
                // Progress arrives as a fraction and is scaled to 0..100. An event is posted only
                // when it rises by 2 or more points. For example, with lastProgress at 10, the
                // value 11 is skipped and 12 is posted.
                int downloadProgress = (int) (100 * progress);
                if (downloadProgress - lastProgress > 1) {
                    downloadProgress = Math.min(downloadProgress, 100);
                    item.setDownloadProgress(downloadProgress);
                    EventBusHelper.post(new MusicDownloadEvent(item.getMusicId(), DownloadState.STATE_DOWNLOADING, item.getDownloadProgress()));
                    lastProgress = downloadProgress;
                }
            }
        };

        WowHttpDownloadTask.Builder builder = new WowHttpDownloadTask.Builder();
        // The file goes to musicDir as-is, without unzipping, and is tagged as a Music function
        // task.
        builder.setTaskUrl(item.getMusicUrl())
                .setSaveFolder(musicDir)
                .setFileName(fileName)
                .setNeedUnzip(false)
                .setNeedAttachListener(true)
                .setUseClick(useClick)
                .setOnlyWifi(notifyListener)
                .setFunction(WowFunction.Music)
                .setGoDownloadListener(downloadCallback);
        WowHttpDownloader.enqueueMp3(builder.build());
    }

    /**
     * @param id categoryId
     * @return {@link MusicCategoryBean}
     */
    public MusicCategoryBean findCategoryById(String id) {
        // Matches on exact id. A null id matches nothing, and My Music can be found with "000".
        synchronized (categories.getClass()) {
            for (MusicCategoryBean category : categories) {
                if (category.getCategoryId().equals(id)) {
                    return category;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first category holding a track with this id. Null categories are skipped, but
     * each category's item list must be non-null.
     */
    public MusicCategoryBean findCategoryByItemId(String itemId) {
        synchronized (categories.getClass()) {
            for (MusicCategoryBean category : categories) {
                if (category == null) {
                    continue;
                }
                for (MusicItemBean item : category.getItemBeans()) {
                    if (item.getMusicId().equals(itemId)) {
                        return category;
                    }
                }
            }
        }
        return null;
    }


    /**
     * An unknown category gives an empty list here, so the result is null rather than an
     * exception.
     */
    public MusicItemBean findItem(String categoryId, String itemId) {
        List<MusicItemBean> items = getItemsByCategory(categoryId);
        for (MusicItemBean item : items) {
            if (item.getMusicId().equals(itemId)) {
                return item;
            }
        }
        return null;
    }

    public MusicCategoryBean getSelectedCategory() {
        synchronized (categories.getClass()) {
            for (MusicCategoryBean category : categories) {
                if (category.isSelected()) {
                    return category;
                }
            }
        }
        return null;
    }

    /**
     * Clears the selected flag of every category, then marks the owning category and only the
     * matching track in it. Tracks in other categories keep their own flags.
     */
    public void selectMusic(String musicId) {
        if (TextUtils.isEmpty(musicId)) {
            return;
        }
        MusicCategoryBean category = findCategoryByItemId(musicId);
        if (category != null) {
            synchronized (categories.getClass()) {
                for (MusicCategoryBean item : categories) {
                    if (item != null) {
                        item.setSelected(false);
                    }
                }
            }
            // This runs outside the lock and relies on the category still being the one found
            // above.
            category.setSelected(true);
            for (MusicItemBean musicItem : category.getItemBeans()) {
                if (musicItem.getMusicId().equals(musicId)) {
                    musicItem.setSelected(true);
                } else {
                    musicItem.setSelected(false);
                }
            }
            EventBusHelper.post(new MusicCategorySelectedEvent(category));
        }
    }

    /**
     * Returns the first selected track, or null if there is none. The category must not be null.
     */
    public MusicItemBean getSelectedItem(MusicCategoryBean selectedCategory) {
        List<MusicItemBean> allItems = selectedCategory.getItemBeans();
        for (MusicItemBean item : allItems) {
            if (item.isSelected()) {
                return item;
            }
        }
        return null;
    }

    /**
     * Unlike clearSelectedStates, this clears only the first selected category and its tracks, and
     * it posts one deselected event. If nothing is selected, it posts no event.
     */
    public void clearSelection() {
        synchronized (categories.getClass()) {
            for (MusicCategoryBean category : categories) {
                if (category.isSelected()) {
                    category.setSelected(false);
                    for (MusicItemBean item : category.getItemBeans()) {
                        item.setSelected(false);
                    }
                    EventBusHelper.post(new MusicCategoryDeselectedEvent());
                    break;
                }
            }
        }
    }

    /**
     * Any id that is not in the list, including null, reads as "My Music".
     */
    public String getCategoryName(String categoryId) {
        MusicCategoryBean category = MusicDataManager.getInstance().findCategoryById(categoryId);
        if (category == null) {
            return "My Music";
        } else {
            return category.getCategoryName();
        }
    }

    /**
     * Builds the local file name as name_id plus the extension of the url, ".mp3" by default.
     *
     * @param item MusicItemBean
     * @return File Name
     */
    public String buildFileName(MusicItemBean item) {
        // The extension is everything from the last dot of the whole url, and ".mp3" is used if
        // there is none. For example, name "Rain", id "12" and a url ending "a.mp3" give
        // "Rain_12.mp3". Slashes and backslashes become "_" so the result stays a single file
        // name.
        int index = item.getMusicUrl().lastIndexOf(".");
        String ext = (index >= 0 ? item.getMusicUrl().substring(index) : ".mp3");
        String fileName = item.getMusicName() + "_" + item.getMusicId() + ext;
        return fileName.replace('/', '_').replace('\\', '_');
    }

    public MusicCategoryBean getMyMusicCategory() {
        return myMusicCategory;
    }

    /**
     * categoryId must not be null, because equals is called on it. An unknown id returns a new
     * empty list. A known id returns the category's own list, not a copy.
     */
    public List<MusicItemBean> getItemsByCategory(String categoryId) {
        synchronized (categories.getClass()) {
            for (MusicCategoryBean category : categories) {
                if (categoryId.equals(category.getCategoryId())) {
                    return category.getItemBeans();
                }
            }
        }
        return new ArrayList<>();
    }

    // tracks a download started by the user
    private void onDownloadStarted(String fileName) {
        DebugLog.verbose("VideoEditMusicDataManager WowHttpDownloader", " before downloadCountUp fileName=" + fileName + " size=" + downloadingFileNames.size());
        downloadingFileNames.add(fileName);
        DebugLog.verbose("VideoEditMusicDataManager WowHttpDownloader", " after downloadCountUp fileName=" + fileName + " size=" + downloadingFileNames.size());
        // The flag turns on only once a second user-started download is running at the same time.
        if (downloadingFileNames.size() > 1) {
            isDownloading = true;
        }
    }

    /**
     * Called for every download end, including preloads and errors. Removing a name that was never
     * added does nothing, and the flag clears only when the set is empty.
     */
    private void onDownloadFinished(String fileName) {
        DebugLog.error("VideoEditMusicDataManager WowHttpDownloader", " downloadCountDown fileName=" + fileName + " size=" + downloadingFileNames.size());
        downloadingFileNames.remove(fileName);
        if (downloadingFileNames.size() == 0) {
            isDownloading = false;
        }
    }
}
