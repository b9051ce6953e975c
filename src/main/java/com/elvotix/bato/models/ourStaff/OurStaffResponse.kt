/*
 * Gson target for the staff list reply, in which both the list and its entries may be null.
 */
package com.elvotix.bato.models.ourStaff

import com.google.gson.annotations.SerializedName

class OurStaffResponse {
    @SerializedName("data")
    val dataField: List<OurStaffItem?>? = null

    @SerializedName("success")
    val success = 0
}
