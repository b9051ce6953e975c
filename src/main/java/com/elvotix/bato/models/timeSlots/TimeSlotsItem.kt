/*
 * One time slot read by Gson, with its id, time and status as strings that stay null when absent.
 */
package com.elvotix.bato.models.timeSlots

import com.google.gson.annotations.SerializedName

class TimeSlotsItem {

    @field:SerializedName("slot_id")
    var slotId: String? = null
        private set

    @field:SerializedName("slot_time")
    var slotTime: String? = null
        private set

    @field:SerializedName("status")
    var status: String? = null
        private set
}
