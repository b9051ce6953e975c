/*
 * Wraps the medical reply: a success flag and a list of MedicalData records, which Gson leaves
 * null when data is missing.
 */
package com.elvotix.bato.models.myProfile

import com.google.gson.annotations.SerializedName

class MedicalResponse {

    @SerializedName("success")
    private var success: Int = 0

    @SerializedName("data")
    private var dataField: List<MedicalData>? = null

    fun getSuccess(): Int {
        return success
    }

    fun getDataField(): List<MedicalData>? {
        return dataField
    }
}
