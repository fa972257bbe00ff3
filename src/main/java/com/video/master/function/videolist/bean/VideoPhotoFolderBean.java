/*
 * Holds one media folder's name and path together with three thumbnail lists (videos, photos and a
 * combined list), and implements Parcelable so a folder can be put into a Bundle or Intent. The
 * parcel constructor must read the fields in the same order writeToParcel writes them: name, path,
 * videos, photos, allThumbnails. NAME_COMPARATOR orders folders by name, ignoring case.
 */
package com.video.master.function.videolist.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.video.master.function.home.ThumbnailBean;

import java.util.ArrayList;
import java.util.Comparator;

public class VideoPhotoFolderBean implements Parcelable {
    private String name = "";
    private String path = "";
    private ArrayList<ThumbnailBean> videos = new ArrayList<>();
    private ArrayList<ThumbnailBean> photos = new ArrayList<>();
    private ArrayList<ThumbnailBean> allThumbnails = new ArrayList<>();

    public VideoPhotoFolderBean(String name, String path) {
        this.name = name;
        this.path = path;
    }

    /**
     * The null check covers a list left null by the parcel constructor. Callers get the stored
     * instance itself, so adding to the returned list changes this folder.
     */
    public ArrayList<ThumbnailBean> getAllThumbnails() {
        if (allThumbnails == null) {
            allThumbnails = new ArrayList<>();
        }
        return allThumbnails;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public ArrayList<ThumbnailBean> getPhotos() {
        if (photos == null) {
            photos = new ArrayList<>();
        }
        return photos;
    }

    public ArrayList<ThumbnailBean> getVideos() {
        if (videos == null) {
            videos = new ArrayList<>();
        }
        return videos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.path);
        // Each list is written with writeTypedList, so ThumbnailBean must be Parcelable. The three
        // lists must keep this order to match the reads in the parcel constructor.
        dest.writeTypedList(this.videos);
        dest.writeTypedList(this.photos);
        dest.writeTypedList(this.allThumbnails);
    }

    /**
     * Reached through CREATOR. Each read consumes the next value in the stream, so reordering
     * these lines would assign data to the wrong fields.
     */
    protected VideoPhotoFolderBean(Parcel in) {
        this.name = in.readString();
        this.path = in.readString();
        this.videos = in.createTypedArrayList(ThumbnailBean.CREATOR);
        this.photos = in.createTypedArrayList(ThumbnailBean.CREATOR);
        this.allThumbnails = in.createTypedArrayList(ThumbnailBean.CREATOR);
    }

    public static final Parcelable.Creator<VideoPhotoFolderBean> CREATOR = new Parcelable.Creator<VideoPhotoFolderBean>() {
        @Override
        public VideoPhotoFolderBean createFromParcel(Parcel source) {
            return new VideoPhotoFolderBean(source);
        }

        @Override
        public VideoPhotoFolderBean[] newArray(int size) {
            return new VideoPhotoFolderBean[size];
        }
    };

    public static final Comparator<VideoPhotoFolderBean> NAME_COMPARATOR =
            new NameComparator();

    /**
     * Non-null folders compare by name with String.CASE_INSENSITIVE_ORDER, so "apple" sorts before
     * "Banana". A null lhs gives -1 and a null rhs gives 1, which puts a null entry ahead of a
     * non-null one.
     */
    private static class NameComparator implements Comparator<VideoPhotoFolderBean> {

        @Override
        public int compare(VideoPhotoFolderBean lhs,
                           VideoPhotoFolderBean rhs) {
            if (lhs != null && rhs != null) {
                return String.CASE_INSENSITIVE_ORDER.compare(
                        lhs.getName(), rhs.getName());
            }
            return rhs == null ? 1 : -1;
        }
    }
}
