/*
 * Wraps the personal profile reply: success defaults to 0, and data holds PersonalData records
 * when present.
 */
package com.elvotix.bato.models.myProfile

import com.google.gson.annotations.SerializedName

class PersonalResponse {

    @SerializedName("success")
    private var success: Int = 0

    @SerializedName("data")
    private var dataField: List<PersonalData>? = null

    fun getSuccess(): Int {
        return success
    }

    fun getDataField(): List<PersonalData>? {
        return dataField
    }
}
