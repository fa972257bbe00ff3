/*
 * Plain list row for one template, filled by TemplateListConverter and passed between Android
 * components through Parcel. writeToParcel and createFromParcel must stay in lockstep: same
 * fields, same order, same types.
 */
package com.video.master.function.template.entity

import android.os.Parcel
import android.os.Parcelable

class TemplateListData : Parcelable {
    var id: String? = null
    var name: String? = null
    var free = false

    var innerBeat = false
    var intro: String? = null
    var classify = 0
    var user: String? = null
    var time = 0
    var pnum = 0
    var mp43Url: String? = null
    var mp4Url: String? = null
    var zipUrl: String? = null
    public var artClass = 0
    var desc: String? = null
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        // Booleans go out as single bytes, 1 or 0. The reader treats any nonzero byte as true.
        parcel.writeByte(if (free) 1 else 0)
        parcel.writeByte(if (innerBeat) 1 else 0)
        parcel.writeString(intro)
        parcel.writeInt(classify)
        parcel.writeString(user)
        parcel.writeInt(time)
        parcel.writeInt(pnum)
        // name is written after pnum, not next to id. Moving it without moving the matching read
        // would shift every later field.
        parcel.writeString(name)
        parcel.writeString(mp43Url)
        parcel.writeString(mp4Url)
        parcel.writeString(zipUrl)
        parcel.writeInt(artClass)
        parcel.writeString(desc)
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Parcel looks up
     * when unmarshalling.
     */
    companion object CREATOR : Parcelable.Creator<TemplateListData> {
        override fun createFromParcel(parcel: Parcel): TemplateListData {
            return TemplateListData().apply {
                id = parcel.readString()
                free = parcel.readByte() != 0.toByte()
                innerBeat = parcel.readByte() != 0.toByte()
                intro = parcel.readString()
                classify = parcel.readInt()
                user = parcel.readString()
                time = parcel.readInt()
                pnum = parcel.readInt()
                name = parcel.readString()
                mp43Url = parcel.readString()
                mp4Url = parcel.readString()
                zipUrl = parcel.readString()
                artClass = parcel.readInt()
                desc = parcel.readString()
            }
        }

        override fun newArray(size: Int): Array<TemplateListData?> {
            return arrayOfNulls(size)
        }
    }
}
