/*
 * Models one sticker material. parseAll reads the inherited extra JSON into the span count and
 * flags, the description JSON into detail text, and the resources into material, cover and
 * preview-image URLs, then overrides cover and previews for one fixed id. Download state and
 * progress travel with the parsed fields. Parcelable writes the parent's data, then this class's
 * fields, in an order the Parcel constructor must read back exactly.
 */
package com.video.master.function.materialstore.materialmodel.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.video.master.function.materialstore.manager.StickerMaterialManager;
import com.video.master.wowhttp.MaterialDownloadState;
import com.video.master.wowhttp.bean.WowHttpModuleResBean;
import com.video.master.wowhttp.bean.WowHttpResourceBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//印章素材模型
public class StickerMaterialBean extends WowHttpModuleResBean<WowHttpResourceBean> {
    // 跨度数
    protected int spanCount;
    // 素材路径
    protected String materialPath;
    // 是否是新贴纸
    protected boolean isNew;
    // 封面
    protected String coverUrl;
    // 素材下载地址
    protected String materialUrl;
    // 详情描述
    protected String detailDesc;
    // 预览图片URL
    protected List<String> showImgUrls = new ArrayList<>();
    // 内置的
    protected boolean isInnerSticker;
    // 下载状态
    private MaterialDownloadState downloadState = MaterialDownloadState.HAVE_NOT_DOWNLOAD;
    // 下载百分比
    private float downloadProgress;
    // 动态贴纸的标记
    protected boolean dynamicSticker = false;

    public boolean isInnerSticker() {
        return isInnerSticker;
    }

    public void setInnerSticker(boolean innerSticker) {
        isInnerSticker = innerSticker;
    }

    public boolean isNew() {
        return isNew;
    }

    public void parseDesc() {
        // An empty string or "{}" keeps the previous detailDesc. Parsing "{}" would set it to ""
        // through optString's default.
        if (TextUtils.isEmpty(description) || "{}".equals(description)) {
            return;
        }
        // Only the constructor can throw, and it does so before detailDesc is assigned, so
        // malformed text leaves the field unchanged.
        try {
            JSONObject jsonObject = new JSONObject(description);
            detailDesc = jsonObject.optString("desc");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void parseOptions() {
        // The guard keeps earlier values. Otherwise a missing key would set its flag to false and
        // spanCount to 0.
        if (TextUtils.isEmpty(extra) || "{}".equals(extra)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(extra);
            isNew = jsonObject.optBoolean("newSticker");

            spanCount = jsonObject.optInt("spanCount");
            isInnerSticker = jsonObject.optBoolean("innerSticker");
            dynamicSticker = jsonObject.optBoolean("dynamicSticker");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void parseResources() {
        if (resources == null || resources.size() == 0) return;
        for (WowHttpResourceBean resourceBean : resources) {
            // Matching is by case-sensitive name prefix, and the last matching entry wins. Show
            // entries set the cover and previews but no video URL.
            if (TextUtils.isEmpty(resourceBean.getName())) continue;
            if (resourceBean.getName().startsWith("material")) {
                materialUrl = resourceBean.getUrl();
            } else if (resourceBean.getName().startsWith("show")) {
                // 设置封面
                coverUrl = resourceBean.getIcon();
                // 预览图片
                String srcImg = resourceBean.getImages();
                // For example "a.jpg#b.jpg" gives two URLs. "#" yields an empty array because
                // split drops trailing empties, and the length check then keeps the old list.
                String[] imgUrls = srcImg.split("#");
                if (imgUrls != null && imgUrls.length > 0) {
                    // The result is fixed-size, so adding to or removing from getShowImgUrls
                    // afterwards throws UnsupportedOperationException.
                    showImgUrls = Arrays.asList(imgUrls);
                }
            }
        }
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setDownloadState(MaterialDownloadState downloadState) {
        this.downloadState = downloadState;
    }

    /**
     * The caller's list is stored as is, so later changes the caller makes to it show through
     * getShowImgUrls.
     */
    public void setShowImgUrls(List<String> showImgUrls) {
        this.showImgUrls = showImgUrls;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getDetailDesc() {
        return detailDesc;
    }

    @Override
    public String toString() {
        return "StickerMaterialBean{" +
                "mSpanCount=" + spanCount +
                ", mMaterialPath='" + materialPath + '\'' +
                ", mNewSticker=" + isNew +
                ", mCoverUrl='" + coverUrl + '\'' +
                ", mMaterialUrl='" + materialUrl + '\'' +
                ", mDetailDesc='" + detailDesc + '\'' +
                ", mShowImgUrls=" + showImgUrls +
                ", mIsInnerSticker=" + isInnerSticker +
                ",mDownloadState=" + downloadState +
                ", mDownloadProgress=" + downloadProgress +
                "} " + super.toString();
    }

    public MaterialDownloadState getDownloadState() {
        return downloadState;
    }

    public String getMaterialUrl() {
        return materialUrl;
    }

    public StickerMaterialBean() {
        super();
        dynamicSticker = false;
    }

    public List<String> getShowImgUrls() {
        return showImgUrls;
    }

    // ------以下为Parcelable序列化------------------------------

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.spanCount);
        dest.writeString(this.materialPath);
        dest.writeByte(this.isNew ? (byte) 1 : (byte) 0);
        dest.writeString(this.coverUrl);
        dest.writeString(this.materialUrl);
        dest.writeString(this.detailDesc);
        dest.writeStringList(this.showImgUrls);
        dest.writeByte(this.isInnerSticker ? (byte) 1 : (byte) 0);
        // The ordinal, with -1 standing for null, ties the Parcel format to the declaration order
        // of MaterialDownloadState.
        dest.writeInt(this.downloadState == null ? -1 : this.downloadState.ordinal());
        dest.writeFloat(this.downloadProgress);
        // dynamicSticker is written last, so its read must stay last in the Parcel constructor.
        dest.writeByte(this.dynamicSticker ? (byte) 1 : (byte) 0);
    }

    protected StickerMaterialBean(Parcel in) {
        super(in);
        // The byte read at the end replaces this default.
        this.dynamicSticker = false;
        this.spanCount = in.readInt();
        this.materialPath = in.readString();
        this.isNew = in.readByte() != 0;
        this.coverUrl = in.readString();
        this.materialUrl = in.readString();
        this.detailDesc = in.readString();
        this.showImgUrls = in.createStringArrayList();
        this.isInnerSticker = in.readByte() != 0;
        int tmpDownloadState = in.readInt();
        // -1 restores null. Other values index values(); for example 0 gives the first declared
        // state.
        this.downloadState = tmpDownloadState == -1 ? null : MaterialDownloadState.values()[tmpDownloadState];
        this.downloadProgress = in.readFloat();
        this.dynamicSticker = in.readByte() != 0;
    }

    public static final Parcelable.Creator<StickerMaterialBean> CREATOR = new Parcelable.Creator<StickerMaterialBean>() {
        @Override
        public StickerMaterialBean createFromParcel(Parcel source) {
            return new StickerMaterialBean(source);
        }

        @Override
        public StickerMaterialBean[] newArray(int size) {
            return new StickerMaterialBean[size];
        }
    };

    /**
     * Comes from the spanCount key in extra. It is 0 when the key is absent or parseOptions has
     * not run.
     */
    public int getSpanCount() {
        return spanCount;
    }

    // 解析所有
    public void parseAll() {
        // These three parsers touch separate fields. The id check must come after parseResources,
        // or the server URLs would replace the override.
        parseOptions();
        parseDesc();
        parseResources();
        // For the item whose id prints as "6036", cover and previews come from
        // StickerMaterialManager's static paths instead of the resources. The preview list built
        // by Arrays.asList is fixed-size.
        if (String.valueOf(id).equals("6036")) {
            // hard code
            coverUrl = StickerMaterialManager.bannerPath;
            showImgUrls = Arrays.asList(StickerMaterialManager.imagePaths);
        }
    }

    public boolean isDynamicSticker() {
        return dynamicSticker;
    }
}
