/*
 * Carries a detected face's bounds, race, gender and age between Android components as a
 * Parcelable.
 */
package com.video.master.function.template.entity

import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable
import com.velvotec.bean.FaceFeatures.Gender
import com.velvotec.bean.FaceFeatures.Race

data class InputFaceData(
    val faceRect: RectF,
    val race: Race,
    val gender: Gender,
    val age: Int
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order here must match the constructor argument order read back in
        // createFromParcel. Enums travel as their constant names.
        parcel.writeParcelable(faceRect, flags)
        parcel.writeString(race.name)
        parcel.writeString(gender.name)
        parcel.writeInt(age)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InputFaceData> = FaceDataCreator()
    }

    class FaceDataCreator : Parcelable.Creator<InputFaceData> {

        override fun createFromParcel(parcel: Parcel): InputFaceData {
            // valueOf throws if a stored name does not match a Race or Gender constant, for
            // example after a constant is renamed between writer and reader.
            return InputFaceData(
                parcel.readParcelable(InputFaceData::class.java.classLoader),
                Race.valueOf(parcel.readString()),
                Gender.valueOf(parcel.readString()),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<InputFaceData?> {
            return arrayOfNulls(size)
        }
    }
}
