/*
 * Holds the slides section of HomeScreenResponse: Gson sets success and fills data with homeScreen
 * HomeSlidesItem entries.
 */
package com.elvotix.bato.models.homeScreen

import com.google.gson.annotations.SerializedName

class Slides {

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
