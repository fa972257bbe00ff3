/*
 * One entry of the magic-video list. It holds the data fields (cover, resource and gif-zip URLs,
 * id and pay flag) and three helper objects. The helpers are created lazily and marked transient,
 * so serialization skips them. @Keep stops code shrinking from removing or renaming the class and
 * its members.
 */
package com.video.master.function.magicvideo.entity;

import androidx.annotation.Keep;

import com.video.master.utils.StorageUtils;

@Keep
public class MagicVideoListData {
    private transient MagicVideoFilePath mFilePathData;
    private transient MagicVideoResource mResource;

    private transient MagicVideoViewStatus mViewStatus;
    private String mCoverUrl;
    private String mGifZipUrl;
    private int mMagicId;
    private boolean mNeedPay;
    private String mResourceUrl;

    public MagicVideoFilePath getFilePathData() {
        if (mFilePathData == null) {
            // The path is built from the id on the first call and then reused. A later setMagicId
            // does not change it.
            mFilePathData = new MagicVideoFilePath(this);
        }
        return mFilePathData;
    }

    public String getGifLocalPath() {
        // Example: id 7 gives the magic directory followed by "7_gif/magic_preview.gif".
        return StorageUtils.getMagicDir() + mMagicId + "_gif/magic_preview.gif";
    }

    public String getGifZipUrl() {
        return mGifZipUrl;
    }

    public int getMagicId() {
        return mMagicId;
    }

    public MagicVideoResource getResource() {
        if (mResource == null) {
            mResource = new MagicVideoResource();
        }
        return mResource;
    }

    public String getResourceUrl() {
        return mResourceUrl;
    }

    public MagicVideoViewStatus getViewStatus() {
        if (mViewStatus == null) {
            mViewStatus = new MagicVideoViewStatus();
        }
        return mViewStatus;
    }

    public boolean isNeedPay() {
        return mNeedPay;
    }

    /**
     * Compares ids only. A null argument gives false.
     */
    public boolean sameMagicId(MagicVideoListData other) {
        if (other == null) {
            return false;
        }
        return other.getMagicId() == mMagicId;
    }

    public void setCoverUrl(String coverUrl) {
        mCoverUrl = coverUrl;
    }

    public void setGifZipUrl(String gifZipUrl) {
        mGifZipUrl = gifZipUrl;
    }

    public void setMagicId(int magicId) {
        mMagicId = magicId;
    }

    public void setNeedPay(boolean needPay) {
        mNeedPay = needPay;
    }

    public void setResourceUrl(String resourceUrl) {
        mResourceUrl = resourceUrl;
    }

    @Override
    public String toString() {
        // The transient helpers are left out of the text.
        return "MagicVideoListData{mMagicId=" + mMagicId + ", mCoverUrl='" + mCoverUrl + '\'' + ", mResourceUrl='" + mResourceUrl + '\'' + ", mNeedPay=" + mNeedPay + ", mGifZipUrl='" + mGifZipUrl + '\'' + '}';
    }
}
