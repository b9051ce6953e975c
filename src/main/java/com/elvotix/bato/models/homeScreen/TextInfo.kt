/*
 * Holds the textinfo section of HomeScreenResponse: a success flag and a list of TextInfoItem
 * entries parsed by Gson.
 */
package com.elvotix.bato.models.homeScreen

import com.google.gson.annotations.SerializedName

class TextInfo {

    @SerializedName("success")
    private var success: Int = 0

    @SerializedName("data")
    private var dataField: List<TextInfoItem>? = null

    fun getSuccess(): Int {
        return success
    }

    fun getDataField(): List<TextInfoItem>? {
        return dataField
    }
}
