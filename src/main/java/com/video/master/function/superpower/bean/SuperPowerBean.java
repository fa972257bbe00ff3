/*
 * Models one super power material on top of the generic module bean. It reads intro and effect
 * type from the description JSON, splits the resource list into a material zip URL and a preview
 * cover and video, and tracks a download state. That state is kept twice: in the instance field
 * and in a static map keyed by id, which the list adapter also writes. resolveState merges the
 * two, initFields runs the parsing and the disk check in a fixed order, and the parcel code adds
 * the five extra fields after the parent's data.
 */
package com.video.master.function.superpower.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.video.master.utils.StorageUtils;
import com.video.master.utils.file.FileUtils;
import com.video.master.wowhttp.bean.WowHttpModuleResBean;
import com.video.master.wowhttp.bean.WowHttpResourceBean;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SuperPowerBean extends WowHttpModuleResBean<WowHttpResourceBean> {
    public String getIntro() {
        return intro;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    /**
     * Builds an entry from id, title and cover only, so effectType is 0 and downloadState keeps
     * its default of -1. The list fragment calls it with id -1 and a null title and cover to fill
     * the grid before real data exists.
     */
    public SuperPowerBean(long inner_id , String title , String cover) {
        this.id = inner_id;
        this.name = title;
        this.coverUrl = cover;
        this.effectType = 0;
    }

    protected String coverUrl;
    protected String zipUrl;
    protected String videoUrl;
    protected String intro;
    protected int effectType;

    /**
     * Shared by every instance. The values used across the shown code are -1 for not downloaded,
     * 100 for done, -100 for waiting and -200 for failed; any other value is a progress
     * percentage.
     */
    public static HashMap<Long, Integer> stateMap = new HashMap();

    /**
     * The map value wins over the field, except that a map value of 100 yields to a field of -1.
     * Examples: map 100 with field -1 gives -1, map 100 with field 40 gives 100, map -200 gives
     * -200, and no map entry gives the field.
     */
    public static int resolveState(SuperPowerBean superPowerBean, long j) {
        Integer num = stateMap.get(j);
        // The map is keyed by the id passed in as j, not by superPowerBean's own id. Callers
        // pass getId() so the two agree.
        int downloadState = num != null ? num.intValue() : superPowerBean.downloadState;
        return (num == null || downloadState != 100) ? downloadState : (superPowerBean.downloadState == -1 && superPowerBean.downloadState != downloadState) ? superPowerBean.downloadState : downloadState;
    }

    public void verifyExtra() {
        if (!TextUtils.isEmpty(this.extra) && "{}".equals(this.extra)) {
        }
    }

    /**
     * An empty or "{}" description leaves intro and effectType unchanged. A parse failure is only
     * printed, so the fields keep their earlier values.
     */
    public void parseExtraJson() {
        if (!TextUtils.isEmpty(this.description)) {
            if (!"{}".equals(this.description)) {
                try {
                    JSONObject jSONObject = new JSONObject(this.description);
                    // Both keys are read with opt methods, so a missing intro becomes an empty
                    // string and a missing effecTtype key becomes 0 rather than throwing.
                    this.intro = jSONObject.optString("intro");
                    this.effectType = jSONObject.optInt("effecTtype");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A name starting with material sets the zip URL, and one starting with show sets the cover
     * from its icon and the video from its URL. When several resources match, the last one wins;
     * with no match the earlier values, such as a cover from the constructor, remain.
     */
    public void parseResources() {
        if (this.resources != null && this.resources.size() != 0) {
            for (WowHttpResourceBean wowHttpResourceBean : this.resources) {
                if (wowHttpResourceBean != null) {
                    if (!TextUtils.isEmpty(wowHttpResourceBean.getName())) {
                        if (wowHttpResourceBean.getName().startsWith("material")) {
                            this.zipUrl = wowHttpResourceBean.getUrl();
                        } else if (wowHttpResourceBean.getName().startsWith("show")) {
                            this.coverUrl = wowHttpResourceBean.getIcon();
                            this.videoUrl = wowHttpResourceBean.getUrl();
                        }
                    }
                }
            }
        }
    }


    /**
     * Starts at -1, and checkDownloaded overwrites it with 100 or -1.
     */
    private int downloadState = -1;

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    /**
     * Checks for a folder or file at material root + id + separator + id, the folder the material
     * zip unpacks to. For example, id 12 gives "<root>12/12". It sets the state to 100 when the path
     * exists and to -1 when it does not, discarding any in-progress value.
     */
    public boolean checkDownloaded() {
        boolean isDowned = false;
        String imagePath = StorageUtils.getMaterialRootPath() + getIdString() + File.separator + getId();
        if (!TextUtils.isEmpty(imagePath)) {
            isDowned = FileUtils.fileExists(imagePath);
        }
        if (isDowned) {
            setDownloadState(100);
        } else {
            setDownloadState(-1);
        }
        return isDowned;
    }

    public int getDownloadState() {
        return downloadState;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder("SuperPowerBean{");
        builder.append("mCoverUrl='").append(coverUrl).append('\'');
        builder.append(", mZipUrl='").append(zipUrl).append('\'');
        builder.append(", mVideoUrl='").append(videoUrl).append('\'');
        builder.append(", mIntro='").append(intro).append('\'');
        builder.append(", mEffecTtype=").append(effectType);
        builder.append("}\n");
        final StringBuilder result = builder.append(" super==");
        result.append(super.toString());
        return result.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent data goes first and the five fields follow in a fixed order. The Parcel
        // constructor reads them back in that same order, so both must change together.
        super.writeToParcel(dest, flags);
        dest.writeString(this.coverUrl);
        dest.writeString(this.zipUrl);
        dest.writeString(this.videoUrl);
        dest.writeString(this.intro);
        dest.writeInt(this.effectType);
    }

    public SuperPowerBean() {
    }

    protected SuperPowerBean(Parcel in) {
        super(in);
        this.coverUrl = in.readString();
        this.zipUrl = in.readString();
        this.videoUrl = in.readString();
        this.intro = in.readString();
        this.effectType = in.readInt();
    }

    /**
     * Order matters. Resource URLs are parsed after the description, and checkDownloaded runs last so
     * the state reflects the files on disk.
     */
    public void initFields() {
        parseExtraJson();
        verifyExtra();
        parseResources();
        checkDownloaded();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SuperPowerBean> CREATOR = new Parcelable.Creator<SuperPowerBean>() {
        @Override
        public SuperPowerBean createFromParcel(Parcel parcel) {
            return new SuperPowerBean(parcel);
        }

        @Override
        public SuperPowerBean[] newArray(int i) {
            return new SuperPowerBean[i];
        }
    };
}
