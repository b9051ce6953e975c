/*
 * This is the reply to a booking request: an integer success flag, a message and a redirect link,
 * with both strings null when their keys are absent.
 */
package com.elvotix.bato.models.bookAppointment

import com.google.gson.annotations.SerializedName

class BookAppointmentResponse {
    @SerializedName("success")
    val success: Int = 0

    @SerializedName("message")
    val message: String? = null

    @SerializedName("redirect_link")
    val redirectLink: String? = null
}
