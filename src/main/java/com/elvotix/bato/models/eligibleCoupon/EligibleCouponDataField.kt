/*
 * Models one eligible coupon as Gson reads it and lets it travel as a Parcelable between Android
 * components. Every field is a nullable string, including points and discount, so no number
 * parsing happens here. Parceling writes and reads the eight fields in the same order, which ties
 * writeToParcel to the Parcel constructor.
 */
package com.elvotix.bato.models.eligibleCoupon

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class EligibleCouponDataField() : Parcelable {
    @SerializedName("id")
    var id: String? = null

    @SerializedName("coupon_name")
    var couponName: String? = null

    @SerializedName("coupon_discount")
    var couponDiscount: String? = null

    @SerializedName("points")
    var points: String? = null

    @SerializedName("message")
    var message: String? = null

    @SerializedName("message_ar")
    var message_ar: String? = null

    @SerializedName("sequence")
    var sequence: String? = null

    @SerializedName("created_at")
    var createdAt: String? = null

    /**
     * Reads must follow writeToParcel's order exactly, or values land in the wrong fields. A field
     * written as null comes back as null from readString.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        couponName = parcel.readString()
        couponDiscount = parcel.readString()
        points = parcel.readString()
        message = parcel.readString()
        message_ar = parcel.readString()
        sequence = parcel.readString()
        createdAt = parcel.readString()
    }

    /**
     * Any field added to the class must be written here and read at the same position in the
     * Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(couponName)
        parcel.writeString(couponDiscount)
        parcel.writeString(points)
        parcel.writeString(message)
        parcel.writeString(message_ar)
        parcel.writeString(sequence)
        parcel.writeString(createdAt)
    }

    /**
     * Zero means the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<EligibleCouponDataField> {
        override fun createFromParcel(parcel: Parcel): EligibleCouponDataField =
            EligibleCouponDataField(parcel)

        override fun newArray(size: Int): Array<EligibleCouponDataField?> =
            arrayOfNulls(size)
    }
}
