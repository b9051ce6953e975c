/*
 * Wraps the treatment list from "data" and a success integer that stays 0 if that key is absent.
 */
package com.elvotix.bato.models.treatments

import com.google.gson.annotations.SerializedName

class TreatmentsResponse {

    @field:SerializedName("data")
    var dataField: List<TreatmentsItem>? = null
        private set

    @field:SerializedName("success")
    var success: Int = 0
        private set
}
