/*
 * Models a doctor entry that Gson fills and that can pass between Android components as a
 * Parcelable. The no-arg primary constructor leaves every field null for Gson to set. The Parcel
 * constructor and writeToParcel move the four strings in one fixed order, so both must change
 * together.
 */
package com.elvotix.bato.models.doctors

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class DoctorsItem() : Parcelable {
    @SerializedName("service_id")
    var serviceId: String? = null

    @SerializedName("staff_id")
    var staffId: String? = null

    @SerializedName("name")
    var name: String? = null

    @SerializedName("name_ar")
    var nameAr: String? = null

    constructor(parcel: Parcel) : this() {
        serviceId = parcel.readString()
        staffId = parcel.readString()
        name = parcel.readString()
        nameAr = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(serviceId)
        parcel.writeString(staffId)
        parcel.writeString(name)
        parcel.writeString(nameAr)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this creator by the name CREATOR to rebuild single items and arrays from a
     * Parcel.
     */
    companion object CREATOR : Parcelable.Creator<DoctorsItem> {
        override fun createFromParcel(parcel: Parcel): DoctorsItem {
            return DoctorsItem(parcel)
        }

        override fun newArray(size: Int): Array<DoctorsItem?> {
            return arrayOfNulls(size)
        }
    }
}
