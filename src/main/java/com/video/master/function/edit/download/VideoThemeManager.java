/*
 * Keeps one shared manager that holds the video theme list, the selected theme and three id lists
 * (new, unclicked, failed), each saved in the app preference store as a string of ids joined by
 * '#'. A theme list comes from memory, from theme_list.txt in the theme directory, or online
 * through ThemeDownloader. saveThemeList writes the JSON and records the time that
 * isThemeListExpired measures one day against. The constructor loads the id lists at creation, so
 * the add and remove methods can use them without null checks. Deleting a theme removes both its
 * zip and the folder named after the zip without ".zip".
 */
package com.video.master.function.edit.download;

import android.text.TextUtils;

import com.video.master.application.AppManager;
import com.video.master.application.WowApplication;
import com.video.master.function.edit.theme.bean.VideoThemeItemBean;
import com.video.master.greendao.entity.NewThemeItemBean;
import com.video.master.utils.StorageUtils;
import com.video.master.utils.logging.DebugLog;
import com.video.master.utils.network.NetworkUtils;
import com.zalmevik.video.master.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频主题管理
 */
public class VideoThemeManager {

    /** 所有的主题列表数据 */
    private List<VideoThemeItemBean> themeItems = new ArrayList<VideoThemeItemBean>();

    /** 当前被选中的theme, 如果为null则没有主题 */
    private VideoThemeItemBean selectedTheme;
    /** 主题文件存放地址 */
    private String themeDir = StorageUtils.getThemeDir();

    private NewThemeItemBean newTheme;

    /**
     * Volatile, so a thread that reads the field without taking the lock sees a fully constructed
     * manager.
     */
    private static volatile VideoThemeManager instance;

    /**
     * The same path that saveThemeList writes; loadThemeList checks whether it exists to choose
     * between reading from disk and going online.
     */
    private File themeListFile;

    // 还未点击过的新主题的id
    private List<Long> unclickThemeIds;
    // 新主题的id
    private List<Long> newThemeIds;
    /**
     * Only written by setUpdating and read by isUpdating; nothing else in this class checks it.
     */
    private boolean updating;

    private List<Long> wrongThemeIds;//失败的主题ids
    /**
     * Loading the three id lists here fills the fields that addNewThemeId, addUnclickThemeId and
     * removeUnclickThemeId use directly.
     */
    private VideoThemeManager() {
        themeListFile = new File(themeDir, "theme_list.txt");
        newTheme = new NewThemeItemBean();
        getUnclickThemeIds();
        getNewThemeIds();
        getWrongThemeIds();

        File dir = new File(themeDir);
        if(!dir.exists()){
            dir.mkdirs();
        }
    }

    /**
     * Creates the manager on the first call and returns that same instance on later calls.
     */
    public static VideoThemeManager getInstance() {
        if (instance == null) {
            synchronized (VideoThemeManager.class) {
                instance = new VideoThemeManager();
            }
        }
        return instance;
    }

    public void setSelectedTheme(VideoThemeItemBean theme){
        selectedTheme = theme;
        if (theme != null) {
            theme.getId();
        }
    }

    public void onThemeIdChanged(long themeId){
    }

    /**
     * 将主题列表的json数据保存到文件中
     */
    public void saveThemeList(String s) {
        FileOutputStream out = null;
        OutputStreamWriter wr = null;

        try {
            File dir = new File(themeDir);
            if (dir.exists() || dir.mkdirs()) {
                File f = new File(themeDir, "theme_list.txt");
                if (!f.exists()) {
                    f.createNewFile();
                }
                // FileOutputStream truncates the file, so each save replaces the previous list
                // completely.
                out = new FileOutputStream(f);
                wr = new OutputStreamWriter(out);
                wr.write(s);
                wr.flush();
            }

            //记录列表保存的最新更新时间
            AppManager.getInstance().getPrefStore().putLong("themes_list_last_update_time",
                    System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            try {
                if (out != null) {
                    out.close();
                }

                if (wr != null) {
                    wr.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 把该id保存进新主题id集合并持久化
     */
    public void addNewThemeId(long id) {

        // There is no contains check, unlike addUnclickThemeId, so the same id can be appended and
        // saved more than once.
        newThemeIds.add(id);

        // Each id is written followed by '#', e.g. [5, 9] becomes "5#9#"; split("#") drops the
        // trailing empty token when the string is read back.
        StringBuilder strBuild = new StringBuilder("");
        for (Long newId : newThemeIds) {
            strBuild.append(newId + "#");
        }

        AppManager.getInstance().getPrefStore().putString("new_theme_id", strBuild.toString());
    }

    /**
     * 把该id保存进未点击主题id集合并持久化
     */
    public void addUnclickThemeId(long id) {

        // The long is boxed to Long, so contains compares by value; a repeated id leaves both the
        // list and the preference unchanged.
        if (!unclickThemeIds.contains(id)) {
            unclickThemeIds.add(id);
            StringBuilder strBuild = new StringBuilder("");
            for (Long unClickThemeId : unclickThemeIds) {
                strBuild.append(unClickThemeId + "#");
            }
            AppManager.getInstance().getPrefStore().putString("unclick_new_theme_id", strBuild.toString());
        }
    }

    /**
     * 取消所有下载并删除已下载好的所有主题,
     * {@link #deleteThemeFiles(String)}
     */
    public void removeDownloadedThemes() {
        // Pending downloads are cancelled before their files are removed.
        ThemeDownloader.getInstance().cancelAll();
        for (VideoThemeItemBean theme : themeItems) {
            // Only items whose download state equals 2 are deleted. The name is built as
            // id_name.zip, e.g. id 7 with name "Rain" gives 7_Rain.zip and the folder 7_Rain.
            if (theme.getDownloadState() == 2) {
                deleteThemeFiles(theme.getId() + "_" + theme.getName() + ".zip");
            }
        }
    }

    public boolean isThemeListExpired() {
        long lastUpdateTime =
                AppManager.getInstance().getPrefStore().getLong("themes_list_last_update_time", System
                        .currentTimeMillis());
        // 86,400,000 ms is 24 hours. When no time has been stored, the default is the current
        // time, so the difference is about 0 and the list counts as fresh.
        return System.currentTimeMillis() - lastUpdateTime > 86400000L;
    }

    public void clearThemeItems() {
        if (themeItems != null) {
            themeItems.clear();
        }
    }

    /**
     * 从未点击主题id集合中移除该id并持久化
     */
    public void removeUnclickThemeId(long id) {

        // A long cannot widen to int, so this calls remove(Object) with a boxed Long and removes
        // the first equal value. An absent id leaves the list unchanged, but the preference is
        // still rewritten.
        unclickThemeIds.remove(id);
        StringBuilder strBuild = new StringBuilder("");
        for (Long unClickThemeId : unclickThemeIds) {
            strBuild.append(unClickThemeId + "#");
        }
        AppManager.getInstance().getPrefStore().putString("unclick_new_theme_id", strBuild.toString());
    }

    /**
     * 删除对应主题的所有下载文件
     */
    public void deleteThemeFiles(String id) {
        // 取得文件夹和文件
        // "theme_name.zip" -> "theme_name"
        File dirFile = new File(themeDir, id.replace(".zip", ""));
        // String.replace removes every ".zip" in the name, e.g. "3_a.zip" gives the folder "3_a".
        File zipFile = new File(themeDir, id);

        //删除解压后的文件夹
        if (dirFile.exists()) {
            deleteRecursively(dirFile.getPath());
            DebugLog.verbose("VideoThemeManager", dirFile.getName() + "is delete...");
        }

        if (zipFile.exists()) {
            zipFile.delete();
            DebugLog.verbose("VideoThemeManager", zipFile.getName() + "is delete...");
        }
    }

    /**
     * 删除文件以及子文件
     */
    public void deleteRecursively(String path) {
        File dirFile = new File(path);
        if (!dirFile.exists()) {
            return;
        }

        if (dirFile.isFile()) {
            dirFile.delete();
        } else {
            // Children are deleted first because File.delete does not remove a directory that
            // still has entries.
            File[] files = dirFile.listFiles();
            for (File file : files) {
                deleteRecursively(file.getAbsolutePath());
            }
            dirFile.delete();
        }
    }

    /**
     * 取出保存的失败的主题id
     */
    public List<Long> getWrongThemeIds() {
        if (wrongThemeIds == null) {
            wrongThemeIds = new ArrayList<>();
            String wrongIds = AppManager.getInstance().getPrefStore().getString("wrong_theme_items_id",
                    "");
            // Parses the same "id#id#" format that addWrongThemeId writes.
            String[] ids = wrongIds.split("#");
            int length = ids.length;
            wrongThemeIds = getWrongThemeIds();
            for (int i = 0; i < length; i++) {
                if (ids[i] != "") {
                    wrongThemeIds.add(Long.valueOf(ids[i]));
                }
            }
        }
        return wrongThemeIds;
    }

    public List<Long> getNewThemeIds() {

        if (newThemeIds == null) {
            newThemeIds = new ArrayList<>();
            String newIds = AppManager.getInstance().getPrefStore().getString("new_theme_id",
                    "");
            String[] ids = newIds.split("#");
            int length = ids.length;
            for (int i = 0; i < length; i++) {
                if (ids[i] != "") {
                    newThemeIds.add(Long.valueOf(ids[i]));
                }
            }
        }
        return newThemeIds;
    }

    /**
     * 在线请求新主题并解析数据，结果通过回调返回
     */
    public void fetchNewTheme(final NewThemeCallback callback) {
        ThemeDownloader.getInstance().loadNewThemeInfo(callback);
    }

    public static interface NewThemeCallback {
        /**
         * 解析主题成功的回调入口。
         *
         * @param theme 解析出的主题
         */
        public void onNewThemeLoaded(NewThemeItemBean theme);
    }

    public VideoThemeItemBean getSelectedTheme() {
        return selectedTheme;
    }

    /**
     * 获取所有保存的未点击新主题id
     */
    public List<Long> getUnclickThemeIds() {
        if (unclickThemeIds == null) {
            unclickThemeIds = new ArrayList<>();
            String unclickIds = AppManager.getInstance().getPrefStore().getString("unclick_new_theme_id",
                    "");
            String[] ids = unclickIds.split("#");
            int length = ids.length;
            for (int i = 0; i < length; i++) {
                // An empty stored string splits into a single empty token, which this check skips
                // so Long.valueOf is not called on it.
                if (!ids[i].isEmpty()) {
                    unclickThemeIds.add(Long.valueOf(ids[i]));
                }
            }
        }
        return unclickThemeIds;
    }

    /**
     * Order of sources: forced online when the network is up, then online when the cached list is
     * over a day old and the network is up, then memory, then online when no file exists,
     * otherwise the file on a background thread.
     */
    public void loadThemeList(final boolean forceOnline, final ThemeListCallback callback) {
        if (forceOnline && NetworkUtils.isNetworkAvailable(WowApplication.getApp())) {
            DebugLog.verbose("VideoThemeFragment", "force to get theme list online...");
            ThemeDownloader.getInstance().loadOnlineThemeList(callback);
            return;
        }

        if(isThemeListExpired() && NetworkUtils.isNetworkAvailable(WowApplication.getApp())){
            DebugLog.verbose("VideoThemeFragment", "time is overdue,update theme list online...");
            ThemeDownloader.getInstance().loadOnlineThemeList(callback);
            return;
        }

        if (themeItems.size() > 0) {
            if (callback != null) {
                callback.onThemeListLoaded(themeItems);
                DebugLog.verbose("VideoThemeFragment", "get theme list from memory...");
            }
        } else if (!themeListFile.exists()) {
            DebugLog.verbose("VideoThemeFragment", "get theme list online...");
            ThemeDownloader.getInstance().loadOnlineThemeList(callback);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DebugLog.verbose("VideoThemeFragment", "get theme list from sd...");
                    // Runs on the new worker thread, so themeItems is replaced and the callback is
                    // invoked off the caller's thread.
                    themeItems = readThemeListFile(themeListFile);
                    if (callback != null) {
                        callback.onThemeListLoaded(themeItems);
                    }
                }
            }).start();
        }
    }

    public interface ThemeListCallback {
        public void onThemeListLoaded(List<VideoThemeItemBean> themeItems);
    }

    public boolean isUpdating() {
        return updating;
    }

    /**
     * 解析新主题的json数据
     */
    public NewThemeItemBean parseNewTheme(String string) {
        // A null string returns the last parsed theme, which starts as an empty bean; a JSON error
        // also keeps the previous value.
        if (string == null)
            return newTheme;
        try {
            newTheme = NewThemeItemBean.parseJsonResult(new JSONObject(string));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return newTheme;
    }

    /**
     * 解析本地主题列表的json数据
     */
    public List<VideoThemeItemBean> parseThemeList(String s) {
        // For empty input or "{}", the built-in defaults are returned and themeItems is not
        // touched.
        if (TextUtils.isEmpty(s) || "{}".equals(s)) {
            return VideoThemeItemBean.defaultThemes();
        } else {
            DebugLog.verbose("VideoThemeFragment", "get theme list result" + s);
            try {
                themeItems = VideoThemeItemBean.fromJsonList(new JSONObject(s));
                VideoThemeItemBean bean = new VideoThemeItemBean();
                bean.setName(WowApplication.getApp().getResources().getString(R.string.none));
                bean.setDownloaded(false);
                // A "none" entry is inserted at index 0, so the parsed themes start at index 1.
                themeItems.add(0, bean);
            } catch (JSONException e) {
                e.printStackTrace();
                // The unreadable cache file is deleted, so the next loadThemeList finds no file
                // and loads online; the previous themeItems is returned.
                deleteRecursively(themeListFile.getPath());
            }
            return themeItems;
        }
    }

    /**
     * 读取保存的主题列表数据， 包含了一个默认的视频主题数据
     */
    public List<VideoThemeItemBean> readThemeListFile(File file) {
        FileInputStream fis = null;
        BufferedReader buffReader = null;
        StringBuilder sb = new StringBuilder("");
        List<VideoThemeItemBean> themeBeans = new ArrayList<VideoThemeItemBean>();
        try {
            fis = new FileInputStream(file);
            buffReader = new BufferedReader(new InputStreamReader(fis));
            String d;
            // readLine strips line breaks, so the lines are joined into one JSON string.
            while ((d = buffReader.readLine()) != null) {
                sb.append(d);
            }
            themeBeans = parseThemeList(sb.toString());
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {

            try {
                if (fis != null) {
                    fis.close();
                }
                if (buffReader != null) {
                    buffReader.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }

        // When reading fails, the empty list created above is returned.
        return themeBeans;
    }

    /** 重置当前的状态为没有主题的状态 */
    public void reset(){
        setSelectedTheme(null);
        onThemeIdChanged(0);
    }

    /**
     * 将当前失败的主题id保存到sharedPreferences
     */
    public void addWrongThemeId(long id) {
        // The size is taken before the add, so indices 0..size cover every entry including the new
        // one, e.g. 2 stored ids give indices 0, 1 and 2.
        int size = getWrongThemeIds().size();
        wrongThemeIds.add(id);
        StringBuilder strBuild = new StringBuilder("");
        for (int i = 0; i <= size; i++) {
            strBuild.append(String.valueOf(wrongThemeIds.get(i))+"#");
        }
        AppManager.getInstance().getPrefStore().putString("wrong_theme_items_id", strBuild.toString());
    }
    public void setUpdating(boolean updating) {
        this.updating = updating;
    }
}
