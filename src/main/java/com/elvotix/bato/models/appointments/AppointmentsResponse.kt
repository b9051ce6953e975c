/*
 * Wraps the appointment entries with an integer success flag, and a missing data key leaves the
 * list null.
 */
package com.elvotix.bato.models.appointments

import com.google.gson.annotations.SerializedName

class AppointmentsResponse {
    @SerializedName("success")
    val success: Int = 0

    @SerializedName("data")
    val dataField: List<AppointmentsData>? = null
}
