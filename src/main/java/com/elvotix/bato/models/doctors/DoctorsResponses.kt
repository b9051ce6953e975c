/*
 * Wraps the doctor list with an integer success flag, and the list is null when the data key is
 * missing.
 */
package com.elvotix.bato.models.doctors

import com.google.gson.annotations.SerializedName

class DoctorsResponses {
    @SerializedName("success")
    val success: Int = 0

    @SerializedName("data")
    val dataField: List<DoctorsItem>? = null
}
