/*
 * Slide entry for the homeScreen package, with the same keys as models.home.HomeSlidesItem plus
 * service_id. The two classes are separate types and cannot be used in place of each other.
 */
package com.elvotix.bato.models.homeScreen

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

    /**
     * Only this variant has this field; it stays null when the reply omits service_id.
     */
    @SerializedName("service_id")
    private var serviceId: String? = null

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

    fun getServiceId(): String? {
        return serviceId
    }
}
