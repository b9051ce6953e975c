/*
 * One tutorial slide read by Gson: its id, background color, image, and title and description
 * texts with Ar variants, all as nullable strings.
 */
package com.elvotix.bato.models.tutorials

import com.google.gson.annotations.SerializedName

class TutorialItem {

    /**
     * bgColor keeps the color exactly as the server sends it; nothing here parses it into a color
     * value.
     */
    @field:SerializedName("bg_color")
    var bgColor: String? = null
        private set

    @field:SerializedName("id")
    var id: String? = null
        private set

    @field:SerializedName("slide_desc")
    var slideDesc: String? = null
        private set

    @field:SerializedName("slide_desc_ar")
    var slideDescAr: String? = null
        private set

    @field:SerializedName("slide_img")
    var slideImg: String? = null
        private set

    @field:SerializedName("slide_title")
    var slideTitle: String? = null
        private set

    @field:SerializedName("slide_title_ar")
    var slideTitleAr: String? = null
        private set
}
