/*
 * Holds one music category for the editor's music picker: its id, name, cover, its list of
 * MusicItemBean tracks, and UI flags for selection, expansion, locking and download. The network
 * constructor turns a server module into item beans, tags each with the category id and probes the
 * disk. It marks the category preloaded when its first track's file already exists.
 * checkPreLoadFinished repeats that first-track probe later and keeps a true result. Instances are
 * Parcelable, and MusicItemBean's CREATOR rebuilds the track list when unparcelling.
 */
package com.video.master.function.edit.music.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.video.master.wowhttp.bean.WowHttpModuleResBean;
import com.video.master.wowhttp.bean.WowHttpResourceBean;

import java.util.ArrayList;
import java.util.List;

public class MusicCategoryBean implements Parcelable {

    private String mCategoryId;

    private String mCategoryName;

    private String mCoverUrl;

    /**
     * Created empty by both public constructors, so beans built that way never return a null list
     * from getItemBeans.
     */
    private List<MusicItemBean> mItemBeanList;

    /**
     * True once the first track's file is found on disk; set by the network constructor,
     * checkPreLoadFinished or setPreLoadFinished.
     */
    private boolean mPreLoadFinish;

    private boolean mSelected;

    private boolean mFirstClick;

    private boolean mExpand;

    /**
     * Starts true; the network constructor clears it when the first track is already on disk.
     */
    private boolean mLoadable;

    private boolean mLocked;

    private int mSortOrder;

    /**
     * mLocal, mShowNew, mShowHot, mDownloading and mDownloadProgress are not written to the
     * parcel, so an unparcelled copy has them false or 0.
     */
    private boolean mLocal;

    private boolean mShowNew;

    private boolean mShowHot;

    private boolean mDownloading;

    private int mDownloadProgress;

    /**
     * Empty category that is loadable, collapsed and unlocked; id, name and cover stay null until
     * set.
     */
    public MusicCategoryBean() {
        mItemBeanList = new ArrayList<>();
        mExpand = false;
        mLoadable = true;
        mLocked = false;
        mSortOrder = 0;
    }

    /**
     * Expects getResources() to be non-null; an empty list leaves no tracks and mPreLoadFinish
     * false. Example: resources [A, B] with A's file on disk give two items tagged with this id,
     * then mPreLoadFinish true, mLoadable false and mExpand false.
     */
    public MusicCategoryBean(WowHttpModuleResBean<WowHttpResourceBean> bean) {
        mItemBeanList = new ArrayList<>();
        mExpand = false;
        mLoadable = true;
        mLocked = false;
        mSortOrder = 0;
        mCategoryId = String.valueOf(bean.getId());
        mCategoryName = bean.getName();
        mCoverUrl = bean.getIcon();

        List<WowHttpResourceBean> itemBeanList = bean.getResources();

        for (WowHttpResourceBean itemBean : itemBeanList) {
            MusicItemBean musicItemBean = new MusicItemBean(itemBean);
            musicItemBean.setCategoryTypeId(mCategoryId);
            // Called for its side effect of filling the item's local path and hasDownload flag;
            // the returned boolean is ignored here.
            musicItemBean.checkHasDownload();
            mItemBeanList.add(musicItemBean);
        }

        if (!mItemBeanList.isEmpty()) {
            // Only the first track decides whether the category counts as preloaded; later tracks
            // are not consulted.
            mPreLoadFinish = mItemBeanList.get(0).checkHasDownload();
            if (mPreLoadFinish) {
                // A preloaded category needs no load step, so it is marked non-loadable and kept
                // collapsed.
                mLoadable = false;
                mExpand = false;
            }
        }
    }

    /**
     * Returns a stored true at once; otherwise re-probes the first track's file and stores the
     * outcome, so a false can turn true once the file appears. With no tracks it returns false and
     * leaves the flag unchanged.
     */
    public boolean checkPreLoadFinished() {

        if (mPreLoadFinish)
            return true;
        if (!mItemBeanList.isEmpty()) {
            mPreLoadFinish = mItemBeanList.get(0).checkHasDownload();
            return mPreLoadFinish;
        }
        return false;
    }

    public String getCategoryId() {
        return mCategoryId;
    }

    public String getCategoryName() {
        return mCategoryName;
    }

    public String getCoverUrl() {
        return mCoverUrl;
    }

    public int getSortOrder() {
        return mSortOrder;
    }

    /**
     * Reads the flag only; unlike checkPreLoadFinished it never touches the disk.
     */
    public boolean isPreLoadFinished() {
        return mPreLoadFinish;
    }

    public boolean isLocked() {
        return mLocked;
    }

    public boolean isExpanded() {
        return mExpand;
    }

    public boolean isLocal() {
        return mLocal;
    }

    public boolean isDownloading() {
        return mDownloading;
    }

    public int getDownloadProgress() {
        return mDownloadProgress;
    }

    /**
     * Returns the live list, so callers that add or remove items change this category.
     */
    public List<MusicItemBean> getItemBeans() {
        return mItemBeanList;
    }

    public boolean isFirstClick() {
        return mFirstClick;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setCategoryId(String id) {
        mCategoryId = id;
    }

    public void setCategoryName(String name) {
        mCategoryName = name;
    }

    public void setPreLoadFinished(boolean preLoadFinished) {
        mPreLoadFinish = preLoadFinished;
    }

    public void setFirstClick(boolean firstClick) {
        mFirstClick = firstClick;
    }

    public void setLocked(boolean locked) {
        mLocked = locked;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    public void setSortOrder(int sortOrder) {
        mSortOrder = sortOrder;
    }

    public void setLoadable(boolean loadable) {
        this.mLoadable = loadable;
    }

    public void setExpand(boolean expand) {
        mExpand = expand;
    }

    public void setLocal(boolean local) {
        mLocal = local;
    }

    public void setShowNew(boolean showNew) {
        mShowNew = showNew;
    }

    public void setShowHot(boolean showHot) {
        mShowHot = showHot;
    }

    public void setDownloading(boolean downloading) {
        mDownloading = downloading;
    }

    public void setDownloadProgress(int downloadProgress) {
        mDownloadProgress = downloadProgress;
    }

    @Override
    public String toString() {
        return "MusicCategoryBean{" +
                "mCategoryId='" + mCategoryId + '\'' +
                ", mCategoryName='" + mCategoryName + '\'' +
                ", mCoverUrl='" + mCoverUrl + '\'' +
                ", mItemBeanList=" + mItemBeanList +
                ", mPreLoadFinish=" + mPreLoadFinish +
                ", mSelected=" + mSelected +
                ", mFirstClick=" + mFirstClick +
                '}';
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly, because a Parcel is read
        // back by position.
        dest.writeString(this.mCategoryId);
        dest.writeString(this.mCategoryName);
        dest.writeString(this.mCoverUrl);
        // Each track writes itself through MusicItemBean.writeToParcel and is read back with
        // MusicItemBean.CREATOR.
        dest.writeTypedList(this.mItemBeanList);
        dest.writeByte(this.mPreLoadFinish ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mSelected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mFirstClick ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mExpand ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mLoadable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mLocked ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mSortOrder);
    }

    /**
     * Reads fields in the order writeToParcel wrote them; any non-zero byte is read as true.
     */
    protected MusicCategoryBean(Parcel in) {
        this.mExpand = false;
        this.mLoadable = true;
        this.mLocked = false;
        this.mSortOrder = 0;
        this.mCategoryId = in.readString();
        this.mCategoryName = in.readString();
        this.mCoverUrl = in.readString();
        this.mItemBeanList = in.createTypedArrayList(MusicItemBean.CREATOR);
        this.mPreLoadFinish = in.readByte() != 0;
        this.mSelected = in.readByte() != 0;
        this.mFirstClick = in.readByte() != 0;
        this.mExpand = in.readByte() != 0;
        this.mLoadable = in.readByte() != 0;
        this.mLocked = in.readByte() != 0;
        this.mSortOrder = in.readInt();
    }

    /**
     * Factory the platform uses to rebuild beans, and arrays of them, from a Parcel.
     */
    public static final Creator<MusicCategoryBean> CREATOR = new Creator<MusicCategoryBean>() {
        @Override
        public MusicCategoryBean createFromParcel(Parcel source) {
            return new MusicCategoryBean(source);
        }

        @Override
        public MusicCategoryBean[] newArray(int size) {
            return new MusicCategoryBean[size];
        }
    };
}
