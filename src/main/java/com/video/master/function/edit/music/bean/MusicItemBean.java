/*
 * Describes one downloadable music track and the state of its download on disk. The network
 * constructor copies id, name, URL and cover. checkHasDownload then builds a local file name from
 * name, id and the URL's suffix after its last dot, stores the full path under the music
 * directory, and reports whether a non-empty file is there. A track may also need a zip:
 * checkHasDownloadZip and refreshDownloadState record which of the two parts is present, and
 * getTotalProgress combines the separate music and zip progress values to match. The bean is
 * Parcelable and travels inside MusicCategoryBean's parcel.
 */
package com.video.master.function.edit.music.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.video.master.utils.StorageUtils;
import com.video.master.utils.file.FileUtils;
import com.video.master.wowhttp.bean.WowHttpResourceBean;

public class MusicItemBean implements Parcelable {

    private String mMusicId;

    private String mMusicName;

    private String mMusicCoverUrl;

    private String mMusicUrl;

    private String mCategoryTypeId;

    /**
     * Filled by checkHasDownload; null until that first runs, unless a parcel carried a value.
     */
    private String mLocalPath;

    private String mZipUrl;

    private String mZipName;

    /**
     * The progress fields start at -1; setDownloadProgress resets the music and zip parts to 0.
     */
    private int mDownZipProgress = -1;

    private int mDownloadMusicProgress = -1;

    private int mDownloadProgress = -1;

    private boolean mHasDownload;

    private boolean mSingleDownload = true;

    private boolean mSelected;

    private boolean mIsDownloadFail = false;

    /**
     * Set by checkHasDownloadZip, which also sets it true when the track has neither zip name nor
     * zip URL.
     */
    private boolean mHasDownloadZip = false;

    /**
     * Set only by refreshDownloadState and not parceled, so an unparcelled copy is false until
     * refreshed.
     */
    private boolean mMusicReady = false;

    /**
     * mInPlaylist and mDownloading are not parceled, so both come back false after unparcelling.
     */
    private boolean mInPlaylist = false;

    private boolean mDownloading;

    public MusicItemBean() {
    }

    /**
     * Leaves local path, zip data and download flags at their defaults; checkHasDownload fills the
     * path.
     */
    public MusicItemBean(WowHttpResourceBean itemBean) {
        mMusicId = String.valueOf(itemBean.getId());
        mMusicName = itemBean.getName();
        mMusicUrl = itemBean.getUrl();
        mMusicCoverUrl = itemBean.getIcon();
    }

    /**
     * A track with neither zip name nor zip URL counts as having its zip, so it never waits on
     * one. If either is set, it checks for a file named mZipName in the music directory.
     */
    public boolean checkHasDownloadZip() {
        if (TextUtils.isEmpty(mZipName) && TextUtils.isEmpty(mZipUrl))
            mHasDownloadZip = true;
        else
            mHasDownloadZip = FileUtils.fileExists(getZipLocalPath());
        return mHasDownloadZip;
    }

    /**
     * Rebuilds the path on each call, so a changed name, id or URL moves it; a zero-byte file
     * counts as missing.
     */
    public boolean checkHasDownload() {
        String fileName = buildLocalFileName();
        mLocalPath = StorageUtils.getMusicDir() + fileName;
        if (FileUtils.isFileNonEmpty(mLocalPath)) {
            mHasDownload = true;
            return true;
        }
        // A music progress of 100 is turned back to -1 when the file is missing, so a finished
        // value is not kept for an absent file.
        if (mDownloadMusicProgress == 100)
            mDownloadMusicProgress = -1;
        mHasDownload = false;
        return false;
    }

    /**
     * Needs both name and URL. With only one of them set this returns false, yet
     * checkHasDownloadZip still looks on disk.
     */
    public boolean hasZip() {
        return !TextUtils.isEmpty(mZipName) && !TextUtils.isEmpty(mZipUrl);
    }

    /**
     * Example: name Rain, id 12 and URL ending in song.m4a give Rain_12.m4a; an empty URL or one
     * with no dot gives Rain_12.mp3. The suffix starts at the last dot anywhere in the URL.
     */
    public String buildLocalFileName() {
        String fileName;
        if (!TextUtils.isEmpty(mMusicUrl) && mMusicUrl.lastIndexOf(".") >= 0) {
            fileName = mMusicName + "_" + mMusicId + mMusicUrl.substring(mMusicUrl.lastIndexOf("."));
        } else {
            fileName = mMusicName + "_" + mMusicId + ".mp3";
        }
        return fileName;
    }

    /**
     * Re-checks the zip and the music file on disk.
     */
    public void refreshDownloadState() {
        // Runs the zip check first, then the music check, which also updates mLocalPath and
        // mHasDownload; getTotalProgress reads both flags.
        mHasDownloadZip = checkHasDownloadZip();
        mMusicReady = checkHasDownload();
    }

    public String getCategoryTypeId() {
        return mCategoryTypeId;
    }

    public int getDownloadProgress() {
        return mDownloadProgress;
    }

    public boolean isDownloading() {
        return mDownloading;
    }

    public void setDownloading(boolean downloading) {
        mDownloading = downloading;
    }

    public int getDownloadMusicProgress() {
        return mDownloadMusicProgress;
    }

    /**
     * If the zip is present, only music progress counts, and this wins when both flags are true.
     * If only the music is ready, only zip progress counts; otherwise each part weighs half.
     * Example: music 60 and zip 40 give 30 + 20 = 50. Integer halves drop remainders, so 51 and 51
     * give 50, and the -1 start values give 0 each.
     */
    public int getTotalProgress() {
        if (mHasDownloadZip) {
            return mDownloadMusicProgress;
        }
        if (mMusicReady) {
            return mDownZipProgress;
        }
        return mDownloadMusicProgress / 2 + mDownZipProgress / 2;
    }

    public String getLocalPath() {
        return mLocalPath;
    }

    public String getMusicCoverUrl() {
        return mMusicCoverUrl;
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


    /**
     * Music directory plus zip name; a null zip name is concatenated as the text null.
     */
    public String getZipLocalPath() {
        return StorageUtils.getMusicDir() + mZipName;
    }

    public String getZipName() {
        return mZipName;
    }

    public String getZipUrl() {
        return mZipUrl;
    }

    public boolean isInPlaylist() {
        return mInPlaylist;
    }

    public boolean isDownloadFail() {
        return mIsDownloadFail;
    }

    public boolean hasDownload() {
        return mHasDownload;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public boolean isSingleDownload() {
        return mSingleDownload;
    }

    public void setCategoryTypeId(String categoryTypeId) {
        mCategoryTypeId = categoryTypeId;
    }

    /**
     * A value of 0 or -1 marks a fresh or reset download and sets both part progresses to 0; other
     * values leave them as they are.
     */
    public void setDownloadProgress(int downloadProgress) {
        this.mDownloadProgress = downloadProgress;
        if (downloadProgress == 0 || downloadProgress == -1) {
            mDownloadMusicProgress = 0;
            mDownZipProgress = 0;
        }
    }

    public void setDownZipProgress(int mDownZipProgress) {
        this.mDownZipProgress = mDownZipProgress;
    }

    public void setDownloadFail(boolean downloadFail) {
        this.mIsDownloadFail = downloadFail;
    }

    public void setDownloadMusicProgress(int mDownloadMusicProgress) {
        this.mDownloadMusicProgress = mDownloadMusicProgress;
    }

    public void setInPlaylist(boolean inPlaylist) {
        this.mInPlaylist = inPlaylist;
    }

    public void setMusicId(String id) {
        mMusicId = id;
    }

    public void setMusicName(String musicName) {
        mMusicName = musicName;
    }

    public void setMusicUrl(String url) {
        mMusicUrl = url;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    public void setSingleDownload(boolean singleDownload) {
        mSingleDownload = singleDownload;
    }

    public void setZipName(String zipName) {
        this.mZipName = zipName;
    }

    public void setZipUrl(String zipUrl) {
        this.mZipUrl = zipUrl;
    }

    @Override
    public String toString() {
        return "MusicItemBean{" +
                "mMusicId='" + mMusicId + '\'' +
                ", mMusicName='" + mMusicName + '\'' +
                ", mMusicCoverUrl='" + mMusicCoverUrl + '\'' +
                ", mMusicUrl='" + mMusicUrl + '\'' +
                ", mCategoryTypeId='" + mCategoryTypeId + '\'' +
                ", mLocalPath='" + mLocalPath + '\'' +
                ", mZipUrl='" + mZipUrl + '\'' +
                ", mZipName='" + mZipName + '\'' +
                ", mDownZipProgress=" + mDownZipProgress +
                ", mDownloadMusicProgress=" + mDownloadMusicProgress +
                ", mDownloadProgress=" + mDownloadProgress +
                ", mHasDownload=" + mHasDownload +
                ", mSingleDownload=" + mSingleDownload +
                ", mSelected=" + mSelected +
                ", mIsDownloadFail=" + mIsDownloadFail +
                ", mHasDownloadZip=" + mHasDownloadZip +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor field for field.
        dest.writeString(this.mMusicId);
        dest.writeString(this.mMusicName);
        dest.writeString(this.mMusicCoverUrl);
        dest.writeString(this.mMusicUrl);
        dest.writeString(this.mCategoryTypeId);
        dest.writeString(this.mLocalPath);
        dest.writeString(this.mZipUrl);
        dest.writeString(this.mZipName);
        dest.writeInt(this.mDownZipProgress);
        dest.writeInt(this.mDownloadMusicProgress);
        dest.writeInt(this.mDownloadProgress);
        // Booleans are written as one byte each: 1 for true, 0 for false.
        dest.writeByte(this.mHasDownload ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mSingleDownload ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mSelected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsDownloadFail ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mHasDownloadZip ? (byte) 1 : (byte) 0);
    }

    /**
     * Defaults are set first, so fields the parcel does not carry keep them; the reads then follow
     * writeToParcel's order.
     */
    protected MusicItemBean(Parcel in) {
        this.mDownZipProgress = -1;
        this.mDownloadMusicProgress = -1;
        this.mDownloadProgress = -1;
        this.mSingleDownload = true;
        this.mIsDownloadFail = false;
        this.mHasDownloadZip = false;
        this.mMusicReady = false;
        this.mInPlaylist = false;
        this.mMusicId = in.readString();
        this.mMusicName = in.readString();
        this.mMusicCoverUrl = in.readString();
        this.mMusicUrl = in.readString();
        this.mCategoryTypeId = in.readString();
        this.mLocalPath = in.readString();
        this.mZipUrl = in.readString();
        this.mZipName = in.readString();
        this.mDownZipProgress = in.readInt();
        this.mDownloadMusicProgress = in.readInt();
        this.mDownloadProgress = in.readInt();
        this.mHasDownload = in.readByte() != 0;
        this.mSingleDownload = in.readByte() != 0;
        this.mSelected = in.readByte() != 0;
        this.mIsDownloadFail = in.readByte() != 0;
        this.mHasDownloadZip = in.readByte() != 0;
    }

    /**
     * Used by MusicCategoryBean's Parcel constructor to rebuild its track list.
     */
    public static final Creator<MusicItemBean> CREATOR = new Creator<MusicItemBean>() {
        @Override
        public MusicItemBean createFromParcel(Parcel source) {
            return new MusicItemBean(source);
        }

        @Override
        public MusicItemBean[] newArray(int size) {
            return new MusicItemBean[size];
        }
    };
}
