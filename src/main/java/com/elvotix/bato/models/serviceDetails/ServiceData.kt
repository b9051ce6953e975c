/*
 * Holds one service's details as Gson reads them: a color, a head image, title and description
 * texts with their Ar variants, and a list of slide strings.
 */
package com.elvotix.bato.models.serviceDetails

import com.google.gson.annotations.SerializedName

class ServiceData {

    @field:SerializedName("color")
    var color: String? = null
        /**
         * With a private setter, other code can read these values but not assign them; Gson still
         * fills them because it writes fields directly.
         */
        private set

    @field:SerializedName("head_image")
    var headImage: String? = null
        private set

    @field:SerializedName("id")
    var id: String? = null
        private set

    @field:SerializedName("long_desc")
    var longDesc: String? = null
        private set

    @field:SerializedName("long_desc_ar")
    var longDescAr: String? = null
        private set

    @field:SerializedName("short_desc")
    var shortDesc: String? = null
        private set

    @field:SerializedName("short_desc_ar")
    var shortDescAr: String? = null
        private set

    /**
     * slides stays null, not an empty list, when the JSON has no "slides" key.
     */
    @field:SerializedName("slides")
    var slides: List<String>? = null
        private set

    @field:SerializedName("title")
    var title: String? = null
        private set

    @field:SerializedName("title_ar")
    var titleAr: String? = null
        private set
}
