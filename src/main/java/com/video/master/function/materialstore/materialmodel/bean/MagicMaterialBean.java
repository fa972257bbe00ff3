/*
 * Models one magic material from a module response. The inherited description, extra and resources
 * fields hold raw server data, and parseAll turns them into typed fields such as intro, price,
 * cover and preview URLs. Download state and progress sit beside the parsed data. The whole object
 * can be sent through a Parcel: the superclass writes its fields first, then this class writes its
 * own in an order the Parcel constructor reads back.
 */
package com.video.master.function.materialstore.materialmodel.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.video.master.wowhttp.MaterialDownloadState;
import com.video.master.wowhttp.bean.WowHttpModuleResBean;
import com.video.master.wowhttp.bean.WowHttpResourceBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//魔法素材模型对象
public class MagicMaterialBean extends WowHttpModuleResBean<WowHttpResourceBean> {

    // old_id
    protected long oldId;
    // 封面地址
    protected String coverUrl;
    // 是否是新素材
    protected boolean isNew;
    // 价格
    protected String price;
    // 简介
    protected String intro;
    // 素材地址
    protected String materialUrl;
    // 详情描述
    protected String detailDesc;
    // 预览视频地址
    protected String videoUrl;
    // 预览图片地址
    protected List<String> showImgUrls = new ArrayList<>();
    // 素材路径
    protected String materialPath;
    // 预览视频本地地址
    protected String videoPath;
    // 是否是内置魔法
    private boolean isInnerMagic;

    // 下载状态
    private MaterialDownloadState downloadState = MaterialDownloadState.HAVE_NOT_DOWNLOAD;
    // 下载百分比
    private float downloadProgress;
    // 当前下载到地多少字节
    private long currentDownloadBytes;

    /**
     * The three parsers write separate fields, so their order does not matter. All of them read
     * inherited fields and must run after those are filled.
     */
    public void parseAll() {
        parseOldIdAndPrice();
        parseIntroAndDesc();
        parseResources();
    }

    public boolean isInnerMagic() {
        return isInnerMagic;
    }

    public boolean isNew() {
        return isNew;
    }

    public void parseIntroAndDesc() {
        // An empty string or "{}" skips parsing and leaves intro and detailDesc as they were.
        // Parsing "{}" would instead set both to "", because optString returns an empty string for
        // a missing key.
        if (TextUtils.isEmpty(description) || "{}".equals(description)) {
            return;
        }
        // Only the JSONObject constructor can throw, and it does so before either field is
        // assigned, so malformed text changes nothing.
        try {
            JSONObject jsonObject = new JSONObject(description);
            // 简介
            intro = jsonObject.optString("intro");
            // 描述
            detailDesc = jsonObject.optString("desc");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void parseOldIdAndPrice() {
        // Same guard as for description. Without it, "{}" would reset oldId to 0, isNew and
        // isInnerMagic to false, and price to "".
        if (TextUtils.isEmpty(extra) || "{}".equals(extra)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(extra);
            // oldId
            oldId = jsonObject.optLong("oldId");
            // 是否是新Magic
            isNew = jsonObject.optBoolean("newMagic");
            // 价格
            price = jsonObject.optString("price");
            // 是否内部Magic
            isInnerMagic = jsonObject.optBoolean("innerMagic");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void parseResources() {
        // Null or empty resources leave every URL field unchanged.
        if (resources == null || resources.size() == 0) return;
        for (WowHttpResourceBean resourceBean : resources) {
            // Names are matched by case-sensitive prefix. When several entries share a prefix, the
            // last one wins.
            if (resourceBean == null || TextUtils.isEmpty(resourceBean.getName())) continue;
            if (resourceBean.getName().startsWith("material")) {
                // 具体素材
                materialUrl = resourceBean.getUrl();
            } else if (resourceBean.getName().startsWith("show")) {
                // 预览图片
                String srcImg = resourceBean.getImages();
                // Images are #-separated; for example "a.jpg#b.jpg" gives ["a.jpg", "b.jpg"].
                // split drops trailing empty strings, so "#" yields no elements and the previous
                // list is kept.
                String[] imgUrls = srcImg.split("#");
                if (imgUrls != null && imgUrls.length > 0) {
                    // Arrays.asList returns a fixed-size list, so callers of getShowImgUrls get an
                    // UnsupportedOperationException on add or remove.
                    showImgUrls = Arrays.asList(imgUrls);
                }
                // 设置封面
                coverUrl = resourceBean.getIcon();
                // 设置预览视频地址
                videoUrl = resourceBean.getUrl();
            }
        }
    }

    public void setDownloadState(MaterialDownloadState downloadState) {
        this.downloadState = downloadState;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getDetailDesc() {
        return detailDesc;
    }

    @Override
    public String toString() {
        return "MagicMaterialBean{" +
                "mOldId=" + oldId +
                ", mCoverUrl='" + coverUrl + '\'' +
                ", mIsNew=" + isNew +
                ", mPrice='" + price + '\'' +
                ", mIntro='" + intro + '\'' +
                ", mMaterialUrl='" + materialUrl + '\'' +
                ", mDetailDesc='" + detailDesc + '\'' +
                ", mVideoUrl='" + videoUrl + '\'' +
                ", mShowImgUrls=" + showImgUrls +
                ", mMaterialPath='" + materialPath + '\'' +
                ", mVideoPath='" + videoPath + '\'' +
                ", mIsInnerMagic=" + isInnerMagic +
                ", mDownloadState=" + downloadState +
                ", mDownloadProgress=" + downloadProgress +
                ", mCurrentDownloadBytes=" + currentDownloadBytes +
                "} " + super.toString();
    }

    public MaterialDownloadState getDownloadState() {
        return downloadState;
    }

    public String getIntro() {
        return intro;
    }

    public String getMaterialUrl() {
        return materialUrl;
    }

    public MagicMaterialBean() {
        super();
    }

    public long getOldId() {
        return oldId;
    }

    public List<String> getShowImgUrls() {
        return showImgUrls;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    // ---------------以下为Parcelable序列化---------------

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added or moved below must be mirrored, with the same type and position, in the
        // Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeLong(this.oldId);
        dest.writeString(this.coverUrl);
        dest.writeByte(this.isNew ? (byte) 1 : (byte) 0);
        dest.writeString(this.price);
        dest.writeString(this.intro);
        dest.writeString(this.materialUrl);
        dest.writeString(this.detailDesc);
        dest.writeString(this.videoUrl);
        dest.writeStringList(this.showImgUrls);
        dest.writeString(this.materialPath);
        dest.writeString(this.videoPath);
        dest.writeByte(this.isInnerMagic ? (byte) 1 : (byte) 0);
        // The state is stored as its enum ordinal, with -1 standing for null, so reading depends
        // on MaterialDownloadState keeping the same constant order.
        dest.writeInt(this.downloadState == null ? -1 : this.downloadState.ordinal());
        // downloadProgress and currentDownloadBytes have no setters. In this class they are only
        // copied through the Parcel and printed by toString.
        dest.writeFloat(this.downloadProgress);
        dest.writeLong(this.currentDownloadBytes);
    }

    protected MagicMaterialBean(Parcel in) {
        super(in);
        this.oldId = in.readLong();
        this.coverUrl = in.readString();
        this.isNew = in.readByte() != 0;
        this.price = in.readString();
        this.intro = in.readString();
        this.materialUrl = in.readString();
        this.detailDesc = in.readString();
        this.videoUrl = in.readString();
        this.showImgUrls = in.createStringArrayList();
        this.materialPath = in.readString();
        this.videoPath = in.readString();
        this.isInnerMagic = in.readByte() != 0;
        int tmpDownloadState = in.readInt();
        // -1 restores a null state. Any other number indexes values(); for example 0 gives the
        // first declared constant.
        this.downloadState = tmpDownloadState == -1 ? null : MaterialDownloadState.values()[tmpDownloadState];
        this.downloadProgress = in.readFloat();
        this.currentDownloadBytes = in.readLong();
    }

    /**
     * Android looks up this static CREATOR field to rebuild single instances and typed arrays from
     * a Parcel.
     */
    public static final Parcelable.Creator<MagicMaterialBean> CREATOR = new Parcelable.Creator<MagicMaterialBean>() {
        @Override
        public MagicMaterialBean createFromParcel(Parcel source) {
            return new MagicMaterialBean(source);
        }

        @Override
        public MagicMaterialBean[] newArray(int size) {
            return new MagicMaterialBean[size];
        }
    };
}
