/*
 * Describes one art filter. Its id, name, cover image, class type, pay flag and resource URL are
 * parcelled; its intensity, sticker config holder and view status are runtime state only. The
 * object is also a LiveData observer for its own download: onChanged copies each ArtDownloadStatus
 * into the view status, and the filter list reads that status to show selection and progress.
 * isResourceDownloaded decides whether a tap applies the filter at once or starts a download. The
 * download goes into a folder named after the filter, under the storage root.
 */
package com.video.master.function.edit.artfilter;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.lifecycle.Observer;

import com.video.master.function.magicvideo.entity.ArtDownloadStatus;
import com.video.master.function.magicvideo.entity.MagicVideoViewStatus;
import com.video.master.utils.file.FileUtils;
import com.video.master.utils.StorageUtils;

@Keep
public class ArtFilterConfig implements Parcelable, Observer<ArtDownloadStatus> {
    /**
     * 滤镜 id
     */
    private String mFilterId;

    /**
     * 滤镜名称
     */
    private String mFilterName;

    /**
     * 滤镜封面 url
     */
    private String mCoverUrl;

    /**
     * 滤镜分类类型
     */
    private int mArtClassType;

    /**
     * 是否需要付费
     */
    private boolean mNeedPay;

    /**
     * 资源下载地址
     */
    private String mResUrl;

    /**
     * Strength from 0 to 1. The edit screen sets it as progress divided by the bar's max and shows
     * it as value times 100. Field initializers run for every constructor, including the Parcel
     * one, so a parcelled copy comes back at 1.
     */
    private transient float mIntensity = 1f;

    /**
     * Built for each instance with a reference back to this config, and rebuilt on unparcelling
     * because it is not written to the parcel.
     */
    private transient ArtStickerConfigHolder mResourceExtractor = new ArtStickerConfigHolder(this);

    /**
     * Its visible flag marks the filter chosen in the strip. ArtFilterEditFragment.selectFilter
     * hides the previous visible filter before it shows a new one.
     */
    private transient MagicVideoViewStatus mViewStatus = MagicVideoViewStatus.create();

    public ArtFilterConfig(String filterId, String filterName, String coverUrl, int artClassType, boolean needPay) {
        mFilterId = filterId;
        mFilterName = filterName;
        mCoverUrl = coverUrl;
        mArtClassType = artClassType;
        mNeedPay = needPay;
    }

    public int getArtClassType() {
        return mArtClassType;
    }

    public String getCoverUrl() {
        return mCoverUrl;
    }

    /**
     * The folder name is the filter name, not the id. Two filters with the same name therefore
     * resolve to the same folder.
     */
    public String getDownloadFolderName() {
        return mFilterName;
    }

    public String getDownloadFolderPath() {
        // The folder name is appended directly to the root path, and no separator is inserted
        // here.
        return StorageUtils.getRootPath() + getDownloadFolderName();
    }

    public String getFilterId() {
        return mFilterId;
    }

    public String getFilterName() {
        return mFilterName;
    }

    public float getIntensity() {
        return mIntensity;
    }

    public String getResUrl() {
        return mResUrl;
    }

    public ArtStickerConfigHolder getResourceExtractor() {
        return mResourceExtractor;
    }

    public MagicVideoViewStatus getViewStatus() {
        return mViewStatus;
    }

    public boolean isNeedPay() {
        return mNeedPay;
    }

    public boolean isResourceDownloaded() {
        // A null or empty URL means there is nothing to fetch, so the filter counts as ready. For
        // example, a built-in default filter has no resource URL set and is applied on tap without
        // a download.
        if (TextUtils.isEmpty(mResUrl)) {
            return true;
        }

        String folderPath = getDownloadFolderPath();
        // Counts as downloaded only when both FileUtils checks on the folder path pass: it must be
        // non-empty and must not be an empty directory.
        return FileUtils.isFileNonEmpty(folderPath) && !FileUtils.isEmptyDirectory(folderPath);
    }

    public boolean isSupportAdjustIntensity() {
        // The answer decides whether the edit screen shows the intensity seek bar for this filter.
        return ArtFilterFactory.isCustomFilter(this);
    }

    public void setArtClassType(int artClassType) {
        this.mArtClassType = artClassType;
    }

    public void setCoverUrl(String coverUrl) {
        this.mCoverUrl = coverUrl;
    }

    public void setFilterId(String filterId) {
        mFilterId = filterId;
    }

    public void setFilterName(String filterName) {
        this.mFilterName = filterName;
    }

    public void setIntensity(float intensity) {
        this.mIntensity = intensity;
    }

    public void setNeedPay(boolean needPay) {
        this.mNeedPay = needPay;
    }

    public void setResUrl(String resUrl) {
        this.mResUrl = resUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in the same order as the reads in the Parcel constructor. The boolean travels
        // as one byte, 1 for true, and intensity and view state are not written.
        dest.writeString(this.mFilterId);
        dest.writeString(this.mFilterName);
        dest.writeString(this.mCoverUrl);
        dest.writeInt(this.mArtClassType);
        dest.writeByte(this.mNeedPay ? (byte) 1 : (byte) 0);
        dest.writeString(this.mResUrl);
    }

    public ArtFilterConfig() {
    }

    protected ArtFilterConfig(Parcel in) {
        this.mFilterId = in.readString();
        this.mFilterName = in.readString();
        this.mCoverUrl = in.readString();
        this.mArtClassType = in.readInt();
        // Any nonzero byte reads back as true.
        this.mNeedPay = in.readByte() != 0;
        this.mResUrl = in.readString();
    }

    public static final Parcelable.Creator<ArtFilterConfig> CREATOR = new Parcelable.Creator<ArtFilterConfig>() {
        @Override
        public ArtFilterConfig createFromParcel(Parcel source) {
            return new ArtFilterConfig(source);
        }

        @Override
        public ArtFilterConfig[] newArray(int size) {
            return new ArtFilterConfig[size];
        }
    };

    @Override
    public void onChanged(ArtDownloadStatus t) {
        // ArtObserverWrapper.observeFilter registers this filter with observeForever, so every
        // status for its resource URL lands here.
        mViewStatus.setStatus(t);
    }
}
