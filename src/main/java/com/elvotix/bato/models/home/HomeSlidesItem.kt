/*
 * Holds one slide entry that Gson parses from the data array of HomeSlidesResponse. Each field is
 * mapped to one JSON key and stays null when that key is absent.
 */
package com.elvotix.bato.models.home

import com.google.gson.annotations.SerializedName

class HomeSlidesItem {

    @SerializedName("id")
    private var id: String? = null

    @SerializedName("image")
    private var image: String? = null

    @SerializedName("link_type")
    private var linkType: String? = null

    @SerializedName("redirect_link")
    private var redirectLink: String? = null

    fun getId(): String? {
        return id
    }

    fun getImage(): String? {
        return image
    }

    fun getLinkType(): String? {
        return linkType
    }

    fun getRedirectLink(): String? {
        return redirectLink
    }
}
