/*
 * Top-level Gson target for the home screen reply, combining three sections that are parsed
 * independently. Any section missing from the JSON leaves its getter returning null.
 */
package com.elvotix.bato.models.homeScreen

import com.google.gson.annotations.SerializedName

class HomeScreenResponse {

    @SerializedName("slides")
    private var slides: Slides? = null

    @SerializedName("doctor")
    private var doctor: Doctor? = null

    @SerializedName("textinfo")
    private var textinfo: TextInfo? = null

    fun getSlides(): Slides? {
        return slides
    }

    fun getDoctor(): Doctor? {
        return doctor
    }

    fun getTextinfo(): TextInfo? {
        return textinfo
    }
}
