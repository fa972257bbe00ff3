/*
 * Parcelable record of one media item that sorts newest first by date. It holds the item's path,
 * URI, date, type, width and height, degree, selection flags and video duration. The duration is
 * turned into display text on demand and cached in a field. writeToParcel and the Parcel
 * constructor must keep the same field order. Duration, its cached text and the multi-select flag
 * are not written, so they come back at their defaults after a round trip.
 */
package com.video.master.function.home;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.concurrent.TimeUnit;

public class ThumbnailBean implements Parcelable, Comparable<ThumbnailBean> {

    private String mPath = "";
    private long mDate;
    private boolean mIsChecked = false;
    private Uri mUri;
    private int mDegree = 0;
    private int mType = 0;
    private long mVideoDuration;
    private String mVideoDurationInTimeFormat;
    private int mWidth;
    private int mHeight;
    private boolean mIsCanSelect = true;
    private boolean mMultiSelected = false;
    private long mSampleRate;
    private String mExtra;
    private int mChannel;

    public ThumbnailBean() {
    }

    @Override
    public int compareTo(@NonNull ThumbnailBean o) {
        if (mDate < o.mDate) {
            return 1;
        } else if (mDate == o.mDate) {
            return 0;
        } else {
            return -1;
        }
    }

    public String getPath() {
        return mPath;
    }

    public long getVideoDuration() {
        return mVideoDuration;
    }

    public int getType() {
        return mType;
    }

    public String getDurationText() {
        // An empty cached value counts as not yet computed, so a duration of zero or -1 is
        // reformatted on each call.
        if (TextUtils.isEmpty(mVideoDurationInTimeFormat)) {
            mVideoDurationInTimeFormat = formatDuration();
        }
        return mVideoDurationInTimeFormat;
    }

    private String formatDuration() {
        // 0 and -1 both count as having no usable duration and yield empty text.
        if (-1 == mVideoDuration || mVideoDuration == 0) {
            return "";
        }

        // Minutes and seconds are the remainders left after removing whole hours and whole
        // minutes. For example, 3,725,000 ms gives 1 hour, 2 minutes and 5 seconds.
        long hours = TimeUnit.MILLISECONDS.toHours(mVideoDuration);
        long min = TimeUnit.MILLISECONDS.toMinutes(mVideoDuration) - TimeUnit.HOURS.toMinutes(TimeUnit
                .MILLISECONDS.toHours(mVideoDuration));
        long sec = TimeUnit.MILLISECONDS.toSeconds(mVideoDuration) - TimeUnit.MINUTES.toSeconds(TimeUnit
                .MILLISECONDS.toMinutes(mVideoDuration));

        // Under one hour only minutes and seconds are shown.
        if (hours == 0) {
            // A positive duration under one second rounds down to zero minutes and zero seconds,
            // so it is shown as "00:01". For example, 400 ms gives "00:01", while 65,000 ms gives
            // "01:05".
            if (min == 0 && sec == 0) {
                return "00:01";
            } else {
                return String.format("%02d:%02d", min, sec);
            }
        } else {
            // Hours and minutes are padded with spaces to width 2 and seconds with zeros, so the
            // 3,725,000 ms example formats as " 1: 2:05".
            return String.format("%2d:%2d:%02d", hours, min, sec);
        }
    }

    public boolean isCanSelect() {
        return mIsCanSelect;
    }

    public boolean isMultiSelected() {
        return this.mMultiSelected;
    }

    public void setDate(long date) {
        this.mDate = date;
    }

    public void setMultiSelected(boolean multiSelected) {
        mMultiSelected = multiSelected;
    }

    public void setPath(String path) {
        this.mPath = path;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public void setUri(Uri uri) {
        this.mUri = uri;
    }

    public void setVideoDuration(long duration) {
        this.mVideoDuration = duration;
    }

    @Override
    public String toString() {
        return "ThumbnailBean{" +
                "mPath='" + mPath + '\'' +
                ", mDate=" + mDate +
                ", mIsChecked=" + mIsChecked +
                ", mUri=" + mUri +
                ", mDegree=" + mDegree +
                ", mType=" + mType +
                ", mVideoDuration=" + mVideoDuration +
                ", mWidth=" + mWidth +
                ", mHeight=" + mHeight +
                ", mIsCanSelect=" + mIsCanSelect +
                ", mVideoDurationInTimeFormat='" + mVideoDurationInTimeFormat + '\'' +
                ", mMultiSelected=" + mMultiSelected +
                ", mSampleRate=" + mSampleRate +
                ", mChannel=" + mChannel +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mPath);
        dest.writeLong(this.mDate);
        dest.writeInt(this.mIsChecked ? 1 : 0);
        // mUri must be set before parceling, because toString is called on it directly. The
        // constructor turns the string back into a Uri with Uri.parse.
        dest.writeString(this.mUri.toString());
        dest.writeInt(this.mDegree);
        dest.writeInt(this.mType);
        dest.writeInt(this.mWidth);
        dest.writeInt(this.mHeight);
        dest.writeInt(this.mIsCanSelect ? 1 : 0);
        dest.writeLong(this.mSampleRate);
        dest.writeInt(this.mChannel);
        dest.writeString(mExtra);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Reordering either side
     * shifts every later value.
     */
    public ThumbnailBean(Parcel in) {
        this.mPath = in.readString();
        this.mDate = in.readLong();
        this.mIsChecked = in.readInt() == 1;
        this.mUri = Uri.parse(in.readString());
        this.mDegree = in.readInt();
        this.mType = in.readInt();
        this.mWidth = in.readInt();
        this.mHeight = in.readInt();
        this.mIsCanSelect = in.readInt() == 1;
        this.mSampleRate = in.readLong();
        this.mChannel = in.readInt();
        this.mExtra = in.readString();
    }

    public static final Creator<ThumbnailBean> CREATOR = new Creator<ThumbnailBean>() {
        @Override
        public ThumbnailBean createFromParcel(Parcel source) {
            return new ThumbnailBean(source);
        }

        @Override
        public ThumbnailBean[] newArray(int size) {
            return new ThumbnailBean[size];
        }
    };

}
