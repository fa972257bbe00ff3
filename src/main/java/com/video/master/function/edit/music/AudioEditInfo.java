/*
 * Holds a title and a start and end time as a Parcelable, so instances can be written to and
 * rebuilt from an Android Parcel. writeToParcel and the Parcel constructor must keep the same
 * field order (title, startTime, endTime), or values are read into the wrong fields. reset returns
 * the object to the empty title and zero times that the field defaults and the no-argument
 * constructor give.
 */
package com.video.master.function.edit.music;

import android.os.Parcel;
import android.os.Parcelable;

public class AudioEditInfo implements Parcelable {

    public static final Creator<AudioEditInfo> CREATOR = new Creator<AudioEditInfo>() {
        @Override
        public AudioEditInfo createFromParcel(Parcel in) {
            return new AudioEditInfo(in);
        }

        @Override
        public AudioEditInfo[] newArray(int size) {
            return new AudioEditInfo[size];
        }
    };

    private String title = "";
    private int startTime = 0;
    private int endTime = 0;

    public int getStartTime() {
        return startTime;
    }

    public void reset() {
        title = "";
        startTime = 0;
        endTime = 0;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeInt(this.startTime);
        dest.writeInt(this.endTime);
    }

    public AudioEditInfo() {
    }

    public AudioEditInfo(String title, int startTime, int endTime) {
        this.title = title;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; CREATOR delegates here when
     * a Parcel is turned back into an object.
     */
    protected AudioEditInfo(Parcel in) {
        this.title = in.readString();
        this.startTime = in.readInt();
        this.endTime = in.readInt();
    }
}
