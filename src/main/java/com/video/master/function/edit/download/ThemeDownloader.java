/*
 * Downloads theme zip archives over HTTP, unpacks them into a folder, and fetches theme metadata
 * from a remote API, all through one shared OkHttp client whose enqueue callbacks run on its
 * dispatcher threads rather than the caller's. Only one archive transfer runs at a time: download
 * sets the downloading flag, and calls that arrive meanwhile are queued as DownloadTask objects.
 * The flag is cleared when the transfer succeeds, fails or cancelAll runs, but queued tasks start
 * only when a caller invokes downloadNext. New-theme info is cached in a greenDAO table and
 * re-requested from the server at most once per 24 hours, judged by a timestamp kept in
 * preferences. The online theme list falls back to built-in defaults when offline or on error.
 */
package com.video.master.function.edit.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.Toast;

import app.prefs.AbTestStore;

import com.video.master.application.AppManager;
import com.video.master.application.DBManager;
import com.video.master.application.WowApplication;
import com.video.master.function.edit.theme.bean.VideoThemeItemBean;
import com.video.master.function.shot.ShootStats;
import com.video.master.greendao.entity.NewThemeItemBean;
import com.video.master.greendao.gen.NewThemeItemBeanDao;
import com.video.master.utils.file.FileUtils;
import com.video.master.utils.ZipUtils;
import com.video.master.utils.client.ClientInfo;
import com.video.master.utils.logging.DebugLog;
import com.video.master.utils.network.HostConfig;
import com.video.master.utils.time.TimeFormatter;
import com.zalmevik.video.master.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;

public class ThemeDownloader {

    /**
     * Holds the arguments of a download call that arrived while another transfer was running, so
     * that downloadNext can replay the call unchanged.
     */
    class DownloadTask {
        private String dir;
        private String name;
        private String url;
        private DownloadListener listener;

        DownloadTask(String url, String dir, String name, DownloadListener listener) {
            this.url = url;
            this.dir = dir;
            this.name = name;
            this.listener = listener;
        }
    }

    /**
     * Every path through download that has a non-null listener ends with onFinish: after onSuccess
     * or onFail, or on its own when the device is offline. onStart and the offline onFinish run on
     * the caller's thread, and the other callbacks run on the HTTP callback thread.
     */
    public interface DownloadListener {

        void onStart();

        void onProgress(int percent);

        void onFail();

        /**
         * unzipDir is the archive name with ".zip" removed, not a full path; for example
         * "retro.zip" gives "retro".
         */
        void onSuccess(String unzipDir);

        void onFinish();
    }

    /**
     * Last percentage passed to onProgress, so a listener hears each value once instead of once
     * per 4 KB chunk. The field is shared by all downloads and is never reset between them.
     */
    private int lastProgress;
    private OkHttpClient httpClient;
    private AbTestStore settings;
    private NewThemeItemBeanDao newThemeDao;
    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully constructed
     * object.
     */
    private volatile static ThemeDownloader instance;
    /**
     * True while an archive transfer is in flight; download checks it to decide whether to start
     * at once or to enqueue.
     */
    private boolean downloading;
    private LinkedBlockingQueue<DownloadTask> taskQueue;

    /**
     * Both timeouts are 10 seconds. The preference store and the DAO come from app-wide
     * singletons, so those must be ready before the first getInstance call.
     */
    public ThemeDownloader() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(10, TimeUnit.SECONDS);
        builder.readTimeout(10, TimeUnit.SECONDS);
        httpClient = builder.build();
        settings = AppManager.getInstance().getPrefStore();
        newThemeDao = DBManager.getInstance().getDaoSession().getNewThemeItemBeanDao();
        taskQueue = new LinkedBlockingQueue<>();
        downloading = false;
    }

    /**
     * The outer null check skips the lock once the instance exists. The inner check under the
     * class lock ensures that only one thread runs the constructor.
     */
    public static ThemeDownloader getInstance() {
        if (instance == null) {
            synchronized (ThemeDownloader.class) {
                if (instance == null) {
                    instance = new ThemeDownloader();
                }
            }
        }
        return instance;
    }

    /**
     * A failure here is only logged, and the callback is never told. A 200 response whose body is
     * not "{}" is parsed. Only when the parse yields a bean and a callback exists is the bean
     * delivered and stored.
     */
    private void requestNewThemeInfo(final VideoThemeManager.NewThemeCallback callback, final long timeStamp) {
        Request.Builder request = new Request.Builder();
        request.url(String.format("http://%s/api/v1/website/navigations/module?product_id=1432&module_id=2984&client=%s"
                , HostConfig.getHost(), ClientInfo.getClientParam()));
        httpClient.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DebugLog.warn("NewTheme","获取失败："+e.toString());
                DebugLog.verbose("VideoThemeDownloader", "get new theme info fail...");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String content = response.body().string();
                DebugLog.verbose("VideoThemeDownloader", "new theme info: " + content);
                if(response.code() == 200 && !content.equals("{}")){
                    DebugLog.warn("NewTheme","设置上次更新新主题时间为 ： "+ TimeFormatter.formatTime(timeStamp));
                    // The timestamp is saved before parsing, so even if parsing returns null the
                    // next server request waits another 24 hours.
                    settings.setLong("last_update_new_theme_time",timeStamp);
                    NewThemeItemBean bean = VideoThemeManager.getInstance().parseNewTheme(content);
                    if(null != bean && callback != null){
                        callback.onNewThemeLoaded(bean);
                        // Clears the old rows before inserting, so the table holds only this bean;
                        // loadNewThemeInfo reads just the first row.
                        if(newThemeDao.loadAll() != null && newThemeDao.loadAll().size() > 0){
                            newThemeDao.deleteAll();
                        }
                        newThemeDao.insert(bean);
                        DebugLog.warn("NewTheme","数据库更新当前的新增主题数据");
                    }
                }
            }
        });
    }

    /**
     * Saves url to dir/name, unzips it into a sibling folder, deletes the zip, and reports through
     * listener. When a transfer is already running, the call is queued instead.
     */
    public void download(final String url, final String dir, final String name, final DownloadListener listener) {
        if (!isNetworkAvailable()) {
            if (listener != null) {
                listener.onFinish();
                ShootStats.reportThemeDownFail("1");
            }
            // When offline, every queued task is drained as well, and each listener gets onFinish
            // without onFail so that waiting screens can reset.
            while (!taskQueue.isEmpty()) {
                DownloadTask task = taskQueue.poll();
                if (task.listener != null) {
                    task.listener.onFinish();
                }
            }
            // A Toast needs a Looper thread, so the message is shown only when the caller is on
            // the main thread; background callers get no message.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                Toast.makeText(WowApplication.getApp(), R.string.network_unavailable, Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // This class does not start queued tasks when the current transfer ends; a caller must
        // invoke downloadNext, for instance from onFinish.
        if (downloading) {
            taskQueue.offer(new DownloadTask(url, dir, name, listener));
            return;
        }

        // The flag is set before the request is enqueued, so a second call that arrives before any
        // HTTP callback is queued rather than run in parallel.
        downloading = true;
        final File dirFile = new File(dir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        Request.Builder request = new Request.Builder();
        request.url(url);

        DebugLog.verbose("VideoThemeDownloader", "download theme " + name +" start...");
        if (listener != null) {
            listener.onStart();
        }
        httpClient.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DebugLog.error("VideoThemeDownloader", "download theme " + name + " fail...");
                e.printStackTrace();
                if(listener != null) {
                    listener.onFail();
                }
                ShootStats.reportThemeDownFail("1");
                // Removes any partial files for this theme name so a later retry starts clean.
                VideoThemeManager.getInstance().deleteThemeFiles(name);
                downloading = false;
                if(listener != null){
                    listener.onFinish();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    InputStream is = null;
                    byte[] buf = new byte[4096];
                    int len = 0;
                    FileOutputStream fos = null;
                    try {
                        is = response.body().byteStream();
                        long total = response.body().contentLength();
                        File file = new File(dir, name);
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        fos = new FileOutputStream(file);
                        int sum = 0;
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            sum += len;
                            // Progress is computed from the bytes read so far; for example, 2048
                            // bytes read of a total of 8192 gives 25.
                            int progress = (int) ((float) sum / (float) total * 100);
                            DebugLog.verbose("VideoThemeDownloader", "download theme " + name + " progress :" + progress);
                            // Many 4096-byte reads of a large file map to the same percent, and
                            // comparing with lastProgress suppresses those repeats.
                            if(listener != null && progress != lastProgress){
                                listener.onProgress(progress);
                                lastProgress = progress;
                            }
                        }
                        String unzipDirName = name.replace(".zip", "");
                        // The folder name is appended directly to dir, so dir must end with a
                        // separator; for example "/themes/" plus "retro" gives "/themes/retro".
                        String unzipPath = dir + unzipDirName;
                        File unzipDir = new File(unzipPath);
                        if(!unzipDir.exists()) {
                            unzipDir.mkdirs();
                        }
                        unzip(file,unzipPath);
                        DebugLog.verbose("VideoThemeDownloader","download and unzip theme " + name + " success...");
                        // The zip is deleted only after extraction, leaving just the unpacked
                        // folder.
                        file.delete();
                        if(listener != null) {
                            listener.onSuccess(unzipDirName);
                        }
                    } catch (IOException e) {
                        DebugLog.verbose("VideoThemeDownloader", "download zip file " + name + "occur IOException");
                        e.printStackTrace();
                        if(listener != null) {
                            listener.onFail();
                        }
                        VideoThemeManager.getInstance().deleteThemeFiles(name);
                    } finally {
                        // Whether extraction succeeded or threw, the streams are closed, the flag
                        // is cleared and onFinish fires, in that order.
                        if (is != null) {
                            is.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                        if (downloading) {
                            downloading = false;
                        }
                        if(listener != null){
                            listener.onFinish();
                        }
                    }
                } else {
                    // Closing the unread body releases the connection. No file was written on this
                    // path, so nothing is deleted.
                    response.close();
                    if(listener != null) {
                        listener.onFail();
                    }
                    downloading = false;
                    if(listener != null){
                        listener.onFinish();
                    }
                }
            }
        });
    }

    public boolean isQueueEmpty() {
        return taskQueue.isEmpty();
    }

    public boolean isDownloading() {
        return downloading;
    }

    /**
     * Reports only whether the active network is connected; it does not check that the server can
     * be reached.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager)WowApplication.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Cancels every queued and running call on the shared client, including theme-list and
     * new-theme requests, not just archive transfers. Queued tasks are dropped without their
     * listeners being notified.
     */
    public void cancelAll(){
        for(Call call : httpClient.dispatcher().queuedCalls()){
            call.cancel();
        }
        for(Call call : httpClient.dispatcher().runningCalls()){
            call.cancel();
        }
        taskQueue.clear();
        downloading = false;
    }

    /**
     * When offline this returns without calling the callback. A stored time of 0, the default,
     * always falls into the server branch.
     */
    public void loadNewThemeInfo(final VideoThemeManager.NewThemeCallback callback){
        if(!isNetworkAvailable()){
            DebugLog.verbose("VideoThemeDownloader","load new theme info , network unavailable...");
            return;
        }
        long lastUpdateTime = settings.getLong("last_update_new_theme_time",0);
        long timeStamp = System.currentTimeMillis();
        DebugLog.warn("NewTheme","上次从服务器获取主题的时间为 ："+TimeFormatter.formatTime(lastUpdateTime));
        DebugLog.warn("NewTheme","当前时间为 ："+TimeFormatter.formatTime(timeStamp));
        //上次请求的时间和现在的时间对比，大于24小时直接请求数据
        if(timeStamp > lastUpdateTime + 24 * 60 * 60 * 1000){
            DebugLog.warn("NewTheme","两者时间差大于24h，开始从服务器拿数据");
            if(callback != null){
                requestNewThemeInfo(callback,timeStamp);
            }
        }else{
            DebugLog.warn("NewTheme","两者时间小于24小时，不从服务器拿数据.开始从数据库拿数据");
            List<NewThemeItemBean> themeBeans = newThemeDao.loadAll();
            // An empty table forces a server request even inside the 24-hour window.
            if(themeBeans == null || themeBeans.size() == 0){
                DebugLog.warn("NewTheme","数据库数据为空,尝试从服务器直接获取");
                if(callback != null){
                    requestNewThemeInfo(callback,timeStamp);
                }
                return;
            }
            NewThemeItemBean bean = themeBeans.get(0);
            DebugLog.warn("NewTheme","数据库中的newbean为："+bean.toString());
            if(callback != null){
                callback.onNewThemeLoaded(bean);
            }
        }
    }

    /**
     * Calls a non-null callback once per call: with the parsed list on a 200 response, and with
     * VideoThemeItemBean.defaultThemes() when offline, on a network error, on a body read error or
     * on any other status.
     */
    public void loadOnlineThemeList(final VideoThemeManager.ThemeListCallback callback) {
        if(!isNetworkAvailable()){
            if(callback != null) {
                callback.onThemeListLoaded(VideoThemeItemBean.defaultThemes());
            }
            return;
        }
        Request.Builder request = new Request.Builder();
        request.url(String.format("http://%s/api/v1/website/navigations/module?product_id=1432&module_id=2816&client=%s"
                , HostConfig.getHost(), ClientInfo.getClientParam()));
        httpClient.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DebugLog.verbose("VideoThemeDownloader", "get online theme file list fail...");
                e.printStackTrace();
                if(callback != null) {
                    callback.onThemeListLoaded(VideoThemeItemBean.defaultThemes());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String content;
                try {
                    content = response.body().string();
                } catch (IOException e) {
                    // Routing a body read error through onFailure gives the callback the default
                    // list, the same as a network error.
                    onFailure(call, e);
                    return;
                }
                DebugLog.verbose("VideoThemeDownloader", "online theme file list: " + content);
                if (response.code() == 200) {
                    List<VideoThemeItemBean> themeList = VideoThemeManager.getInstance().parseThemeList(content);
                    if(callback != null) {
                        callback.onThemeListLoaded(themeList);
                    }
                } else {
                    if(callback != null) {
                        callback.onThemeListLoaded(VideoThemeItemBean.defaultThemes());
                    }
                }
                // The raw body is saved whatever the status code, and saving is skipped only while
                // the manager reports that it is updating.
                if(!VideoThemeManager.getInstance().isUpdating()){
                    VideoThemeManager.getInstance().saveThemeList(content);
                }
            }
        });
    }

    /**
     * Starts the oldest queued task through download, which queues it again if a transfer is still
     * running, or drains the whole queue if the device is offline.
     */
    public void downloadNext() {
        if (!taskQueue.isEmpty()) {
            DownloadTask task = taskQueue.poll();
            download(task.url, task.dir, task.name, task.listener);
        }
    }

    /**
     * A missing archive is ignored silently; otherwise extraction is handed to ZipUtils.
     */
    public void unzip(File file, String dstFile) {
        if(!file.exists()){
            return;
        }
        ZipUtils.unzip(file, dstFile);
    }
}
