/*
 * Update reply in which data is a single String rather than a list, so a JSON object or array
 * under data makes Gson throw.
 */
package com.elvotix.bato.models.myProfile

import com.google.gson.annotations.SerializedName

class UpdatePersonalDetailsResponse {

    @SerializedName("success")
    private var success: Int = 0

    @SerializedName("data")
    private var dataField: String? = null

    fun getSuccess(): Int {
        return success
    }

    fun getDataField(): String? {
        return dataField
    }
}
