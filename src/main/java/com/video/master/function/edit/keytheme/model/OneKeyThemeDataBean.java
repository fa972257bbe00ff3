/*
 * Holds one entry of the one-key theme list: its id and name, cover path, music metadata, resource
 * zip name and url, download progress and UI state flags. Beyond plain accessors, it checks on
 * disk whether the theme is usable. hasMusicInfo requires all three music strings, and
 * getMusicFileName builds the local file name from them. isMusicReady resolves that file under the
 * music directory and then defers to isResourceReady, which checks the unpacked theme directory
 * under the theme directory. Unlock state is not stored here; it is looked up in ShortThemeManager
 * by theme id.
 */
package com.video.master.function.edit.keytheme.model;

import android.text.TextUtils;

import com.video.master.function.WowFunction2;
import com.video.master.function.edit.keytheme.shorttheme.base.ShortThemeManager;
import com.video.master.utils.StorageUtils;
import com.video.master.utils.file.FileUtils;

import java.io.File;

public class OneKeyThemeDataBean {
    private int mThemeId = 0;
    private String mThemeName = "";
    private String mCoverPath;
    /**
     * Written only by isMusicReady. It stays null until that runs, and afterwards holds the
     * resolved path or an empty string after a failed check.
     */
    private String mMusicPath;
    /**
     * Starts at -1 until setProgress is called.
     */
    private int mProgress = -1;

    private String mMusicUrl = "";
    private String mMusicName = "";
    private String mMusicId = "";

    private String mZipName = "";
    private String mThemePicPath = "";
    private String mZipUrl = "";

    private boolean mIsSelected = false;
    private boolean mIsNull = false;
    private boolean mIsDownloading = false;
    private boolean mIsShowProgress = false;
    private boolean mIsDownloadFail = false;
    private boolean mIsPro = false;
    private boolean mIsLockForRate = false;
    private boolean mIsFreeToday = false;

    private WowFunction2 mFunction;

    public void setFunction(WowFunction2 function) {
        mFunction = function;
    }

    public void setDownloadFail(boolean downloadFail) {
        mIsDownloadFail = downloadFail;
    }

    public void setDownloading(boolean downloading) {
        mIsDownloading = downloading;
    }

    public void setNull(boolean aNull) {
        mIsNull = aNull;
    }

    public void setSelected(boolean selected) {
        mIsSelected = selected;
    }

    public void setShowProgress(boolean showProgress) {
        mIsShowProgress = showProgress;
    }

    public void setMusicId(String musicId) {
        this.mMusicId = musicId;
    }

    public void setMusicName(String musicName) {
        this.mMusicName = musicName;
    }

    public void setMusicUrl(String musicUrl) {
        this.mMusicUrl = musicUrl;
    }

    public void setPro(boolean pro) {
        mIsPro = pro;
    }

    public void setProgress(int progress) {
        this.mProgress = progress;
    }

    public void setThemeId(int themeId) {
        this.mThemeId = themeId;
    }

    public void setThemeName(String themeName) {
        this.mThemeName = themeName;
    }

    public void setZipName(String zipName) {
        this.mZipName = zipName;
    }

    public void setZipUrl(String zipUrl) {
        this.mZipUrl = zipUrl;
    }

    public boolean isMusicReady() {
        // Without an id, a name and a url, no file name can be trusted, so the path is cleared and
        // the check fails before any disk access.
        if (!hasMusicInfo()) {
            this.mMusicPath = "";
            return false;
        }
        // Example: music name "Beat", id "7" and a url ending in "track.ogg" resolve to the music
        // directory followed by "Beat_7.ogg".
        mMusicPath = StorageUtils.getMusicDir() + getMusicFileName();
        if (!FileUtils.isFileNonEmpty(mMusicPath)) {
            this.mMusicPath = "";
            return false;
        }
        // A present music file is not enough on its own; the theme's resource directory must also
        // pass.
        return isResourceReady();
    }

    /**
     * Unlike isMusicReady, this checks only the music file, not the metadata or the resources, and
     * leaves mMusicPath untouched.
     */
    public boolean hasMusicFile() {
        String path = StorageUtils.getMusicDir() + getMusicFileName();
        return !TextUtils.isEmpty(path) && FileUtils.isFileNonEmpty(path);
    }

    public boolean isResourceReady() {
        // A theme with neither a zip name nor a zip url needs no resources and counts as ready.
        if (!TextUtils.isEmpty(mZipName) || !TextUtils.isEmpty(mZipUrl)) {
            File dir = new File(getZipDirectory());
            // listFiles returns null when the path is not a readable directory, and that case
            // counts as 0 entries.
            int files = dir.listFiles() == null ? 0 : dir.listFiles().length;
            if (!dir.exists() || !dir.isDirectory() || files <= 0) {
                dir.delete();
                return false;
            } else if (mThemeId == 31860 && files != 139) {
                // On every failed check, delete is called on the directory path before returning
                // false.
                dir.delete();
                return false;
            }
        }
        return true;
    }

    public boolean hasMusicInfo() {
        return !TextUtils.isEmpty(mMusicId) &&
                !TextUtils.isEmpty(mMusicName) &&
                !TextUtils.isEmpty(mMusicUrl);
    }

    public String getMusicFileName() {
        // The extension is taken from the last '.' in the url. It falls back to ".mp3" when the
        // url is empty or contains no dot, so a url "song" with name "A" and id "3" gives
        // "A_3.mp3".
        if (TextUtils.isEmpty(mMusicUrl) || mMusicUrl.lastIndexOf(".") < 0) {
            return mMusicName + "_" + mMusicId + ".mp3";
        } else {
            return mMusicName + "_" + mMusicId + mMusicUrl.substring(mMusicUrl.lastIndexOf("."));
        }
    }

    public void setCoverPath(String mCoverPath) {
        this.mCoverPath = mCoverPath;
    }

    public void setFreeToday(boolean freeToday) {
        mIsFreeToday = freeToday;
    }

    public String getCoverPath() {
        return mCoverPath;
    }

    public WowFunction2 getFunction() {
        return mFunction;
    }

    public String getMusicId() {
        return mMusicId;
    }

    public String getMusicName() {
        return mMusicName;
    }

    public String getMusicUrl() {
        return mMusicUrl;
    }

    public int getProgress() {
        return mProgress;
    }

    public int getThemeId() {
        return mThemeId;
    }

    public String getThemeName() {
        return mThemeName;
    }

    public String getZipDirectory() {
        // Plain concatenation of the theme directory and the zip name; no separator is inserted
        // here.
        return StorageUtils.getThemeDir() + mZipName;
    }

    public String getZipName() {
        return mZipName;
    }

    public String getZipUrl() {
        return mZipUrl;
    }

    public boolean isDownloading() {
        return mIsDownloading;
    }

    public boolean isFreeToday() {
        return mIsFreeToday;
    }

    public boolean isLockForRate() {
        return mIsLockForRate;
    }

    public boolean isNull() {
        return mIsNull;
    }

    public boolean isPro() {
        return mIsPro;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public boolean isThemeUnlocked() {
        // Looked up in ShortThemeManager on every call rather than cached in this bean.
        return ShortThemeManager.getInstance().isThemeUnlocked(mThemeId);
    }

    public boolean isShowProgress() {
        return mIsShowProgress;
    }

    @Override
    public String
    toString() {
        return "OneKeyThemeDataBean{" +
                "mThemeId=" + mThemeId +
                ", mThemeName='" + mThemeName + '\'' +
                ", mCoverPath='" + mCoverPath + '\'' +
                ", mMusicPath='" + mMusicPath + '\'' +
                ", mProgress=" + mProgress +
                ", mMusicUrl='" + mMusicUrl + '\'' +
                ", mMusicName='" + mMusicName + '\'' +
                ", mMusicId='" + mMusicId + '\'' +
                ", mZipName='" + mZipName + '\'' +
                ", mThemePicPath='" + mThemePicPath + '\'' +
                ", mZipUrl='" + mZipUrl + '\'' +
                ", mIsSelected=" + mIsSelected +
                ", mIsNull=" + mIsNull +
                ", mIsDownloading=" + mIsDownloading +
                ", mIsShowProgress=" + mIsShowProgress +
                ", mIsDownloadFail=" + mIsDownloadFail +
                ", mIsPro=" + mIsPro +
                ", mIsLockForRate=" + mIsLockForRate +
                ", mIsFreeToday=" + mIsFreeToday +
                ", mFunction=" + mFunction +
                '}';
    }
}
