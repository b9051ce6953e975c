/*
 * Gson target that wraps a possibly null list of page records under the data key.
 */
package com.elvotix.bato.models.ourStaffPage

import com.google.gson.annotations.SerializedName

class OurStaffPageResponse{
    @SerializedName("data")
    val dataField: List<OurStaffPageItem?>? = null
}
