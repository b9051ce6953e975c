/*
 * Wraps the doctor section of the home screen reply: a success flag and a list of
 * ConsultedDoctors, both set by Gson.
 */
package com.elvotix.bato.models.homeScreen

import com.google.gson.annotations.SerializedName

class Doctor {
    @SerializedName("success")
    private var success: Int = 0

    @SerializedName("data")
    private var dataField: List<ConsultedDoctors>? = null

    fun getSuccess(): Int {
        return success
    }

    fun getDataField(): List<ConsultedDoctors>? {
        return dataField
    }
}
