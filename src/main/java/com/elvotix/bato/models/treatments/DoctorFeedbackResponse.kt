/*
 * Wraps the feedback entries read from "data" and a success integer that defaults to 0 when
 * absent.
 */
package com.elvotix.bato.models.treatments

import com.google.gson.annotations.SerializedName

class DoctorFeedbackResponse {

    @field:SerializedName("data")
    var dataField: List<DoctorFeedbackData>? = null
        private set

    @field:SerializedName("success")
    var success: Int = 0
        private set
}
