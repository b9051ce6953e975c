/*
 * Gson target for a time slot reply: the slot list, a message, and success, which stays 0 if the
 * key is absent.
 */
package com.elvotix.bato.models.timeSlots

import com.google.gson.annotations.SerializedName

class TimeSlotsResponses {

    @field:SerializedName("data")
    var dataField: List<TimeSlotsItem>? = null
        private set

    @field:SerializedName("message")
    var message: String? = null
        private set

    @field:SerializedName("success")
    var success: Int = 0
        private set
}
