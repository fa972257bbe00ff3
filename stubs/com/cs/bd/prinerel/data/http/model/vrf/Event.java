// Stand-in for the maker's attribution SDK (com.cs.bd.prinerel): small replacement, not the library.
package com.cs.bd.prinerel.data.http.model.vrf;

import android.os.Parcel;
import android.os.Parcelable;

/** One event to report (name, time; attributes only when parcelled in with them); parcelable so it can ride in a broadcast. */
public class Event implements Parcelable {
    private final String name;
    private final long timestamp;
    private final String[] attributes;

    private Event(String name, long timestamp, String[] attributes) {
        this.name = name;
        this.timestamp = timestamp;
        this.attributes = attributes;
    }

    public String getName() {
        return name;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /** The event type the server files it under: its name. */
    public String getType() {
        return name;
    }

    /** When the event happened, in milliseconds. */
    public long getEventTime() {
        return timestamp;
    }

    public String[] getAttributes() {
        return attributes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeLong(timestamp);
        dest.writeStringArray(attributes);
    }

    public static final Creator<Event> CREATOR = new Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel in) {
            return new Event(in.readString(), in.readLong(), in.createStringArray());
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    public static class Builder {
        private final String name;
        private long timestamp = System.currentTimeMillis();

        public Builder(String name) {
            this.name = name;
        }

        public Builder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Event build() {
            return new Event(name, timestamp, null);
        }
    }
}
