/*
 * Guide resource bean that splits its '#'-separated images string into paths and writes paths to a
 * Parcel after the base fields.
 */
package com.video.master.function.guide.vip_guide

import android.os.Parcel
import com.video.master.wowhttp.bean.WowHttpResourceBean

class VipItemBean : WowHttpResourceBean() {
    val paths:ArrayList<String > = arrayListOf()

    /**
     * Which guide page the item belongs to ("hd", "magic", "music", ...): the resource's name.
     */
    val type: String?
        get() = name

    override fun toString(): String {
        return "VipItemBean{，paths = " +paths + super.toString()
    }

    /**
     * Appends rather than replaces: "a#b" adds two entries, and a second call adds them again.
     */
    fun splitPaths(){
        images.split( "#").toCollection(paths)
    }

    override fun writeToParcel(parcelDest: Parcel?, parcelableFlags: Int) {
        super.writeToParcel(parcelDest, parcelableFlags)
        parcelDest?.writeStringList(paths)
    }

    override fun describeContents(): Int {
        return 0
    }

}
