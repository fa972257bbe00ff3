/*
 * Holds one named category of art filters and its ordered filter list, and parcels only the name
 * and the list. The selected flag is screen state: it is not written to the parcel, so a copy
 * rebuilt from a parcel always starts unselected.
 */
package com.video.master.function.edit.artfilter;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class ArtCategoryConfig implements Parcelable {

    private String mCategoryName;

    private List<ArtFilterConfig> mFilterConfigs;

    /**
     * ArtFilterViewModel.selectCategory clears this flag on every category in its list before
     * setting it on one, which keeps a single category highlighted.
     */
    private transient boolean mSelected;

    public String getCategoryName() {
        return mCategoryName;
    }

    public List<ArtFilterConfig> getFilterConfigs() {
        return mFilterConfigs;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setCategoryName(String categoryName) {
        this.mCategoryName = categoryName;
    }

    public void setFilterConfigs(List<ArtFilterConfig> filterConfigs) {
        this.mFilterConfigs = filterConfigs;
    }

    public void setSelected(boolean selected) {
        this.mSelected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mCategoryName);
        // The write order must match the Parcel constructor, which reads the name first and then
        // the list through ArtFilterConfig.CREATOR.
        dest.writeTypedList(this.mFilterConfigs);
    }

    public ArtCategoryConfig() {
    }

    protected ArtCategoryConfig(Parcel in) {
        this.mCategoryName = in.readString();
        this.mFilterConfigs = in.createTypedArrayList(ArtFilterConfig.CREATOR);
    }

    public static final Parcelable.Creator<ArtCategoryConfig> CREATOR = new Parcelable.Creator<ArtCategoryConfig>() {
        @Override
        public ArtCategoryConfig createFromParcel(Parcel source) {
            return new ArtCategoryConfig(source);
        }

        @Override
        public ArtCategoryConfig[] newArray(int size) {
            return new ArtCategoryConfig[size];
        }
    };
}
