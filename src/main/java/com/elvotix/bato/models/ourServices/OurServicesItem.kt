/*
 * Holds one service entry that Gson fills from JSON keys, with English and Arabic variants of the
 * title and descriptions, and passes it between Android components as a Parcelable. The parcel
 * constructor reads the ten strings in the same order that writeToParcel writes them, and CREATOR
 * rebuilds instances through that constructor.
 */
package com.elvotix.bato.models.ourServices

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class OurServicesItem() :Parcelable {

    @SerializedName("id")
    var id: String? = null

    @SerializedName("title")
    var title: String? = null

    @SerializedName("title_ar")
    var titleAr: String? = null

    @SerializedName("short_desc")
    var shortDesc: String? = null

    @SerializedName("short_desc_ar")
    var shortDescAr: String? = null

    @SerializedName("long_desc")
    var longDesc: String? = null

    @SerializedName("long_desc_ar")
    var longDescAr: String? = null

    @SerializedName("head_image")
    var headImage: String? = null

    @SerializedName("fees")
    var fees: String? = null

    @SerializedName("color")
    var color: String? = null

    /**
     * Values are matched only by position, so adding or reordering a field means changing this
     * constructor and writeToParcel together; otherwise values land in the wrong properties.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        title = parcel.readString()
        titleAr = parcel.readString()
        shortDesc = parcel.readString()
        shortDescAr = parcel.readString()
        longDesc = parcel.readString()
        longDescAr = parcel.readString()
        headImage = parcel.readString()
        fees = parcel.readString()
        color = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(titleAr)
        parcel.writeString(shortDesc)
        parcel.writeString(shortDescAr)
        parcel.writeString(longDesc)
        parcel.writeString(longDescAr)
        parcel.writeString(headImage)
        parcel.writeString(fees)
        parcel.writeString(color)
    }

    /**
     * Returning 0 declares that the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up the static field named CREATOR when it unparcels this class, and naming the
     * companion object CREATOR provides that field.
     */
    companion object CREATOR : Parcelable.Creator<OurServicesItem> {
        override fun createFromParcel(parcel: Parcel): OurServicesItem {
            return OurServicesItem(parcel)
        }

        override fun newArray(size: Int): Array<OurServicesItem?> {
            return arrayOfNulls(size)
        }
    }
}
