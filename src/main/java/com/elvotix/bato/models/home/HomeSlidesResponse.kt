/*
 * Gson target for a slides reply: a numeric success flag plus a list of HomeSlidesItem entries
 * read from data.
 */
package com.elvotix.bato.models.home

import com.google.gson.annotations.SerializedName

class HomeSlidesResponse {

    @SerializedName("success")
    private var success: Int = 0

    @SerializedName("data")
    private var dataField: List<HomeSlidesItem>? = null

    fun getSuccess(): Int {
        return success
    }

    fun getDataField(): List<HomeSlidesItem>? {
        return dataField
    }
}
