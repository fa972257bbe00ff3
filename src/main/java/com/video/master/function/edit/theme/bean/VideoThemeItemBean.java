/*
 * Holds one video theme entry: its server id, name, icon and download url, the local folder and
 * the paths of each resource subfolder, plus download and selection flags. Lists are built either
 * by defaultThemes, which makes five placeholders, or by fromJsonList, which parses a server
 * response, registers newly flagged themes with VideoThemeManager and drops ids the manager lists
 * as wrong. Once a theme folder exists, unpackTheme marks the item downloaded, and classifyFolders
 * fills the music, filter, animBg and faceSticker paths from subfolder names. Instances pass
 * between components as Parcels, written and read back in one fixed field order.
 */
package com.video.master.function.edit.theme.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.video.master.application.AppManager;
import com.video.master.application.WowApplication;
import com.video.master.function.edit.download.VideoThemeManager;
import com.video.master.utils.StorageUtils;
import com.video.master.utils.file.FileUtils;
import com.video.master.utils.logging.DebugLog;
import com.zalmevik.video.master.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc：主题列表数据实体
 */
public class VideoThemeItemBean implements Parcelable {

    /**
     * Android rebuilds items through this field; createFromParcel hands the parcel to the
     * protected constructor, which must read in the same order writeToParcel wrote.
     */
    public static final Creator<VideoThemeItemBean> CREATOR = new Creator<VideoThemeItemBean>() {
        @Override
        public VideoThemeItemBean createFromParcel(Parcel source) {
            return new VideoThemeItemBean(source);
        }

        @Override
        public VideoThemeItemBean[] newArray(int size) {
            return new VideoThemeItemBean[size];
        }
    };

    private long id;    //服务器上主题资源返回的Id
    private String name;    //主题文件夹的名字
    private String icon;    //主题在服务器上对应的Icon
    private String url;        //主题资源在服务器上对应的地址
    private String folderPath;    //主题里面所有文件夹含有的文件路径
    private String musicPath;    //主题中的音乐文件夹路径
    private String filterPath;    //主题中的滤镜文件夹路径
    private String animBgPath;    //主题中的动画背景特效路径
    private String faceStickerPath;    //主题中的脸部贴图路径
    private boolean hasMusic;    //是否含有音乐
    private boolean hasFilter;    //是否含有滤镜
    private boolean newTheme;    //是否是最新主题
    private boolean downloaded = false;    //主题文件是否下载并解压成功
    private int downloadState = 1;    //主题文件下载的状态(2 -- 正在下载，4 -- 下载成功)
    private int downloadProgress;    //主题文件下载的进度
    private boolean selected;    //Item是否被选中
    private boolean queuedHistory;    //Item是否在后台有过下载和删除的历史
    private boolean downloadedRecently = false;    //主题是否刚刚下载完毕
    private boolean selectedRecently;    //主题是否刚刚被选中过

    /**
     * Leaves the defaults in place: id 0, null strings, downloadState 1 and every boolean false.
     */
    public VideoThemeItemBean() {
    }

    /**
     * 返回文件夹的第一个子文件的路径
     *
     * @param folderPath 文件夹路径
     * @return 第一个子文件的路径
     */
    public static String firstChildPath(String folderPath) {
        File folder = new File(folderPath);
        // Works on whatever listFiles returns, in the file system's listing order, which
        // java.io.File does not sort; an empty folder yields null, otherwise the first entry's
        // absolute path.
        boolean isEmpty = folder.listFiles().length == 0;
        if (!isEmpty) {
            return folder.listFiles()[0].getAbsolutePath();
        }
        return null;
    }

    /**
     * 默认主题列表
     */
    public static List<VideoThemeItemBean> defaultThemes() {
        String noneThemeName = WowApplication.getApp().getResources().getString(R.string.none);

        List<VideoThemeItemBean> result = new ArrayList<>();
        // Builds exactly five placeholders: index 0 carries the localized "none" label, indexes 1
        // to 4 get an empty name, and none is marked downloaded.
        for (int i = 0; i < 5; i++) {
            VideoThemeItemBean themeItemBean = new VideoThemeItemBean();
            if (i == 0) {
                themeItemBean.setName(noneThemeName);
            } else {
                themeItemBean.setName("");
            }
            themeItemBean.setDownloaded(false);
            result.add(themeItemBean);
        }
        // Marks the manager as updating each time the placeholder list is produced.
        VideoThemeManager.getInstance().setUpdating(true);

        return result;
    }

    /**
     * 从JSON转过来的操作
     */
    public static List<VideoThemeItemBean> fromJsonList(JSONObject json) {
        List<VideoThemeItemBean> result = new ArrayList<>();
        try {
            // If "contents" is missing or is not an array, JSONException is thrown here, so the
            // method returns an empty list.
            JSONArray jsonArray = json.getJSONArray("contents");
            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                VideoThemeItemBean item = new VideoThemeItemBean();
                // optLong and optString do not throw on absent keys; a missing id reads as 0 and a
                // missing string as an empty string.
                item.id = object.optLong("id");
                item.icon = object.optString("icon");
                item.url = object.optString("url");
                item.name = object.optString("name");
                DebugLog.verbose("VideoThemeItemBean", item.getUrl());

                // extra is a JSON object encoded inside a string field; when it is absent or
                // empty, the item keeps hasMusic, hasFilter and newTheme false.
                String extra = object.optString("extra");
                if (extra != null && !extra.isEmpty()) {
                    // Malformed extra text throws JSONException, which ends the whole loop. Items
                    // already added are returned, and this item and later ones are lost: a failure
                    // at index 2 of 5 returns items 0 and 1, less any wrong ids.
                    JSONObject extraStr = new JSONObject(extra);
                    extraStr.optLong("oldId", 0);
                    item.hasMusic = extraStr.optBoolean("hasMusic", false);
                    item.hasFilter = extraStr.optBoolean("hasFilter", false);

                    item.newTheme = extraStr.optBoolean("newTheme", false);
                    // A theme flagged as new is registered once. Its id goes into both the
                    // new-theme and unclicked sets only if the manager does not already list it as
                    // new.
                    if (item.newTheme && !VideoThemeManager.getInstance().getNewThemeIds().contains(item.getId())) {  //找出新主题
                        VideoThemeManager.getInstance().addNewThemeId(item.getId());
                        VideoThemeManager.getInstance().addUnclickThemeId(item.getId());
                    }
                }
                boolean contain = false;
                // wrongId is unboxed for the comparison, so ids match by value, not by object
                // identity.
                for (Long wrongId : VideoThemeManager.getInstance().getWrongThemeIds()) {
                    if (wrongId == item.getId()) {
                        contain = true;
                        break;
                    }
                }
                // Items whose id is among the manager's wrong ids are skipped, so the result can
                // be shorter than contents.
                if (!contain) {
                    result.add(item);
                }
            }
            // The stored wrong-id preference is emptied only when nothing was filtered out and the
            // manager still holds wrong ids. Example: 4 contents and wrong ids {9}, with no item
            // of id 9, give size 4 equal to result size 4, so the preference is cleared; if one
            // item had id 9, the result size is 3 and the preference stays.
            if (size == result.size() && VideoThemeManager.getInstance().getWrongThemeIds().size() > 0) {
                AppManager.getInstance().getPrefStore().putString("wrong_theme_items_id", "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 设置主题是否刚刚下载完成
     */
    public void setDownloadedRecently(boolean downloadedRecently) {
        this.downloadedRecently = downloadedRecently;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public void setFaceStickerPath(String faceStickerPath) {
        this.faceStickerPath = faceStickerPath;
    }

    public void setFilterPath(String filterPath) {
        this.filterPath = filterPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public void setDownloaded(boolean flag) {
        this.downloaded = flag;
    }

    public void setQueuedHistory(boolean flag) {
        this.queuedHistory = flag;
    }

    public void setMusicPath(String musicPath) {
        this.musicPath = musicPath;
        if (musicPath != null) {
            firstChildPath(musicPath);
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSelectedRecently(boolean selectedRecently) {
        this.selectedRecently = selectedRecently;
    }

    /**
     * 将本地主题文件夹标记为已下载，并对其中的资源进行分类
     *
     * @param folderName 主题文件夹名
     * @return 是否处理成功
     */
    public boolean unpackTheme(String folderName) {
        // Rejects a null or empty folder name before touching the file system.
        if (folderName == null || folderName.isEmpty()) {
            return false;
        }
        String prefix = StorageUtils.getThemeDir();
        // Resolves the folder under the theme directory; the fragment passes getIdText, so a theme
        // with id 17 is looked up as folder "17".
        File folder = new File(prefix, folderName);
        // An item in state 2 (downloading) is left untouched and reported as not unpacked.
        if (downloadState == 2) {
            return false;
        }
        FileUtils.isFileNonEmpty(folder.getPath());
        // Sets downloaded, state 4 and the absolute folder path before classifyFolders fills the
        // resource paths.
        setDownloaded(true);
        setDownloadState(4);
        setFolderPath(folder.getAbsolutePath());
        classifyFolders(folder);

        return true;
    }

    public String getIdText() {
        // Decimal text of the id, e.g. 17 becomes "17"; it also serves as the theme's folder name.
        return id + "";
    }


    public String getAnimBgPath() {
        return animBgPath;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public String getFaceStickerPath() {
        return faceStickerPath;
    }

    public String getFilterPath() {
        return filterPath;
    }

    public String getIcon() {
        return icon;
    }

    public long getId() {
        return id;
    }

    public String getMusicPath() {
        return musicPath;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    /**
     * 对文件夹内含有的资源文件进行分类
     *
     * @param folder 主题文件夹
     */
    public void classifyFolders(File folder) {
        File[] files = folder.listFiles();
        // listFiles returns null when the folder does not exist or is not a directory; every
        // resource path is then left unchanged.
        if (files == null) {
            return;
        }

        // 按子文件夹名记录主题中各类资源的路径
        for (File file : files) {
            // Only directories count, and names must match exactly, case included. Other
            // subfolders and plain files are ignored, and a resource whose folder is absent keeps
            // its previous path.
            if (file.isDirectory()) {
                String folderName = file.getName();
                switch (folderName) {
                    case "music":
                        setMusicPath(file.getAbsolutePath());
                        break;
                    case "filter":
                        setFilterPath(file.getAbsolutePath());
                        break;
                    case "animBg":
                        setAnimBgPath(file.getAbsolutePath());
                        break;
                    case "faceSticker":
                        setFaceStickerPath(file.getAbsolutePath());
                        break;
                }
            }
        }
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public boolean isDownloadedRecently() {
        return downloadedRecently;
    }

    public boolean hasFilter() {
        return hasFilter;
    }

    public boolean hasMusic() {
        return hasMusic;
    }

    public boolean hasQueuedHistory() {
        return queuedHistory;
    }

    public boolean isNewTheme() {
        return newTheme;
    }

    @Override
    public String toString() {
        return "VideoThemeItemBean{" + "mId=" + this.id + ", mName='" + this.name + '\'' + ", mIcon='" + this.icon + '\'' + ", mUrl='" + this.url + '\'' + ", mFolderPath='" + this.folderPath + '\'' + ", mMusicPath='" + this.musicPath + '\'' + ", mFilterPath='" + this.filterPath + '\'' + ", mAnimBgPath='" + this.animBgPath + '\'' + ", mFaceStickerPath='" + this.faceStickerPath + '\'' + ", mHasMusic=" + this.hasMusic + ", mHasFilter=" + this.hasFilter + ", mIsNewTheme=" + this.newTheme + ", mHasDownload=" + this.downloaded + ", mDownloadState=" + this.downloadState + ", mDownloadProgress=" + this.downloadProgress + ", mIsSelected=" + this.selected + ", mHasQueueHistory=" + this.queuedHistory + ", mIsDownloadRecently=" + this.downloadedRecently + ", mIsSelectedRecently=" + this.selectedRecently + '}';
    }

    public boolean isSelected() {
        return this.selected;
    }

    public boolean isSelectedRecently() {
        return this.selectedRecently;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the read order in the Parcel constructor exactly; each
        // boolean travels as one byte, 1 for true. selectedRecently is not written, so a rebuilt
        // copy has it false.
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.icon);
        dest.writeString(this.url);
        dest.writeString(this.folderPath);
        dest.writeString(this.musicPath);
        dest.writeString(this.filterPath);
        dest.writeString(this.animBgPath);
        dest.writeString(this.faceStickerPath);
        dest.writeByte(this.hasMusic ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasFilter ? (byte) 1 : (byte) 0);
        dest.writeByte(this.newTheme ? (byte) 1 : (byte) 0);
        dest.writeByte(this.downloaded ? (byte) 1 : (byte) 0);
        dest.writeInt(this.downloadState);
        dest.writeInt(this.downloadProgress);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.queuedHistory ? (byte) 1 : (byte) 0);
        dest.writeByte(this.downloadedRecently ? (byte) 1 : (byte) 0);
    }

    public void setAnimBgPath(String animBgPath) {
        this.animBgPath = animBgPath;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    protected VideoThemeItemBean(Parcel in) {
        this.downloaded = false;
        this.downloadState = 1;
        this.downloadedRecently = false;
        // Reads in the same sequence writeToParcel wrote; any byte other than 0 becomes true.
        this.id = in.readLong();
        this.name = in.readString();
        this.icon = in.readString();
        this.url = in.readString();
        this.folderPath = in.readString();
        this.musicPath = in.readString();
        this.filterPath = in.readString();
        this.animBgPath = in.readString();
        this.faceStickerPath = in.readString();
        this.hasMusic = in.readByte() != 0;
        this.hasFilter = in.readByte() != 0;
        this.newTheme = in.readByte() != 0;
        this.downloaded = in.readByte() != 0;
        this.downloadState = in.readInt();
        this.downloadProgress = in.readInt();
        this.selected = in.readByte() != 0;
        this.queuedHistory = in.readByte() != 0;
        this.downloadedRecently = in.readByte() != 0;
    }

}
