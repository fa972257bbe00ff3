/*
 * Builds a parcelable description of one media file from its path: the constructor reads the
 * duration through MediaUtil, takes the last path segment as the file name and formats the file's
 * modification time as a short date-time string in the default locale. CREATOR rebuilds instances
 * through the protected Parcel constructor, so they can be passed between components.
 */
package com.video.master.function.edit.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.video.master.utils.MediaUtil;

import java.io.File;
import java.text.DateFormat;
import java.util.Locale;

public class VideoInfo implements Parcelable {
    private String path;
    private long duration;
    private String fileName;
    private long lastModified;
    private String dateText;
    private Bitmap thumbnail;
    private String remark;

    public VideoInfo(String path) {
        this.path = path;
        duration = MediaUtil.getDurationMs(path);
        try {
            // Splitting on the platform separator keeps only the last segment; String.split drops
            // trailing empty strings, so "/a/b/" still gives "b".
            String[] segs = path.split(File.separator);
            fileName = segs[segs.length - 1];
        } catch(Exception ex) {
            ex.printStackTrace();
            fileName = path;
        }
        // File.lastModified returns 0 for a missing file, so dateText then shows the epoch.
        lastModified = new File(path).lastModified();
        dateText = DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.SHORT, Locale.getDefault()).format(lastModified);
    }

    public String getPath() {
        return path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the reads in VideoInfo(Parcel) exactly; adding or
        // reordering a field means changing both.
        dest.writeString(this.path);
        dest.writeLong(this.duration);
        dest.writeLong(this.lastModified);
        dest.writeString(this.dateText);
        dest.writeString(this.fileName);
        dest.writeParcelable(this.thumbnail, flags);
        dest.writeString(this.remark);
    }

    protected VideoInfo(Parcel in) {
        this.path = in.readString();
        this.duration = in.readLong();
        this.lastModified = in.readLong();
        this.dateText = in.readString();
        this.fileName = in.readString();
        this.thumbnail = in.readParcelable(Bitmap.class.getClassLoader());
        this.remark = in.readString();
    }

    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel source) {
            return new VideoInfo(source);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };
}
