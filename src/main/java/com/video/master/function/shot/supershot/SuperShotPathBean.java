/*
 * Carries the five path strings of one shot through a Parcel, so a list of them can travel in an
 * Intent. writeToParcel and the Parcel constructor handle the fields in one fixed order, and null
 * strings survive the round trip as null. No path is checked or built here; each setter stores
 * what it is given.
 */
package com.video.master.function.shot.supershot;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One shot of a super power material, as folders and values handed to SuperShotActivity.
 */
public class SuperShotPathBean implements Parcelable {

    private String originalPath;
    private String previewPath;
    private String coverPath;
    private String thumbnailPath;
    private String finalPath;

    public SuperShotPathBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding a field means adding it
     * at the same position in both, otherwise every later value lands in the wrong field.
     */
    protected SuperShotPathBean(Parcel in) {
        originalPath = in.readString();
        previewPath = in.readString();
        coverPath = in.readString();
        thumbnailPath = in.readString();
        finalPath = in.readString();
    }

    /**
     * Parcelable needs this static CREATOR to rebuild instances; newArray returns an array of the
     * given size holding only nulls.
     */
    public static final Creator<SuperShotPathBean> CREATOR = new Creator<SuperShotPathBean>() {
        @Override
        public SuperShotPathBean createFromParcel(Parcel in) {
            return new SuperShotPathBean(in);
        }

        @Override
        public SuperShotPathBean[] newArray(int size) {
            return new SuperShotPathBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(originalPath);
        dest.writeString(previewPath);
        dest.writeString(coverPath);
        dest.writeString(thumbnailPath);
        dest.writeString(finalPath);
    }

    @Override
    public int describeContents() {
        // Zero because the parcel holds only strings and no file descriptors.
        return 0;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getPreviewPath() {
        return previewPath;
    }

    public void setPreviewPath(String previewPath) {
        this.previewPath = previewPath;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getFinalPath() {
        return finalPath;
    }

    public void setFinalPath(String finalPath) {
        this.finalPath = finalPath;
    }
}
