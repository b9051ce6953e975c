/*
 * Holds one appointment entry as Gson maps it from JSON keys. Each property is nullable and
 * defaults to null, so a missing key leaves it null.
 */
package com.elvotix.bato.models.appointments

import com.google.gson.annotations.SerializedName

class AppointmentsData {
    @SerializedName("staff_name")
    val staffName: String? = null

    @SerializedName("staff_name_ar")
    val staffNameAr: String? = null

    @SerializedName("service_name")
    val serviceName: String? = null

    @SerializedName("service_name_ar")
    val serviceNameAr: String? = null

    @SerializedName("staff_image")
    val staffImage: String? = null

    /**
     * This is kept as the raw payload string, and no date parsing happens here.
     */
    @SerializedName("booking_date")
    val bookingDate: String? = null

    @SerializedName("color")
    val color: String? = null

    @SerializedName("status")
    val status: String? = null
}
