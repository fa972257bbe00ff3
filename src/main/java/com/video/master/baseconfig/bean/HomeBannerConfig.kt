/*
 * Banner entry with an id, url, type and ext that can travel through a Parcel. writeToParcel and
 * Creator.createFromParcel use the same order, an int followed by three strings, so a round trip
 * rebuilds an equal object. equals and hashCode compare all four fields. The type string selects
 * the banner kind, which is read through isTemplate and isEntrance.
 */
package com.video.master.baseconfig.bean

import android.os.Parcel
import android.os.Parcelable

class HomeBannerConfig(private val id: Int, val url: String?, private val type: String?, val ext: String?) :
    Parcelable {

    /**
     * Comparing the literal against type makes a null type yield false for both flags.
     */
    val isTemplate: Boolean
        get() = "template" == type
    val isEntrance: Boolean
        get() = "entrance" == type

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(url)
        parcel.writeString(type)
        parcel.writeString(ext)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "HomeBannerConfig(id=$id, url=$url, type=$type, ext=$ext)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HomeBannerConfig) return false

        if (id != other.id) return false
        if (url != other.url) return false
        if (type != other.type) return false
        if (ext != other.ext) return false

        return true
    }

    override fun hashCode(): Int {
        // Null fields add 0, which keeps the hash consistent with equals, where two nulls count as
        // equal.
        var result = id
        result = 31 * result + (url?.hashCode() ?: 0)
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (ext?.hashCode() ?: 0)
        return result
    }

    class Creator : Parcelable.Creator<HomeBannerConfig> {
        override fun createFromParcel(parcel: Parcel): HomeBannerConfig {
            return HomeBannerConfig(
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<HomeBannerConfig?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which the Parcelable mechanism looks up by
         * that name.
         */
        @JvmField
        val CREATOR: Creator = Creator()
    }
}
