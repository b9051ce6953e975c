/*
 * Wraps the service list from "data" and a success integer that stays 0 when that key is missing.
 */
package com.elvotix.bato.models.serviceDetails

import com.google.gson.annotations.SerializedName

class ServiceDetailsResponse {

    @field:SerializedName("data")
    var dataField: List<ServiceData>? = null
        private set

    @field:SerializedName("success")
    var success: Int = 0
        private set
}
