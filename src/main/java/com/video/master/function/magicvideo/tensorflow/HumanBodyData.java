/*
 * Parcelable pair of paths: the picked source image and the body cutout saved from it. Being
 * Parcelable lets it be handed to MagicVideoActivity.start. isResultCached asks FileUtils whether
 * both files exist.
 */
package com.video.master.function.magicvideo.tensorflow;

import android.os.Parcel;
import android.os.Parcelable;

import com.video.master.utils.file.FileUtils;

public class HumanBodyData implements Parcelable {
    protected HumanBodyData(Parcel in) {
        // The read order must match writeToParcel: source path first, then result path.
        sourcePath = in.readString();
        resultPath = in.readString();
    }

    public static final Creator<HumanBodyData> CREATOR = new Creator<HumanBodyData>() {
        @Override
        public HumanBodyData createFromParcel(Parcel parcel) {
            return new HumanBodyData(parcel);
        }

        @Override
        public HumanBodyData[] newArray(int size) {
            return new HumanBodyData[size];
        }
    };
    public HumanBodyData(String sourcePath, String resultPath) {
        this.sourcePath = sourcePath;
        this.resultPath = resultPath;
    }
    private String sourcePath;
    private String resultPath;

    public String getResultPath() {
        return resultPath;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public boolean isResultCached() {
        return FileUtils.allFilesExist(resultPath, sourcePath);
    }

    /**
     * Leaves both paths null.
     */
    public HumanBodyData() {}

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(sourcePath);
        parcel.writeString(resultPath);
    }
}
