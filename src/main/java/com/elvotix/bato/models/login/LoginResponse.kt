/*
 * Gson target for the login reply: success stays 0 when absent, and data becomes a list of
 * DataField records.
 */
package com.elvotix.bato.models.login

import com.google.gson.annotations.SerializedName

class LoginResponse {

    @SerializedName("success")
    private var success: Int = 0

    @SerializedName("data")
    private var dataField: List<DataField>? = null

    fun getSuccess(): Int {
        return success
    }

    fun getDataField(): List<DataField>? {
        return dataField
    }
}
