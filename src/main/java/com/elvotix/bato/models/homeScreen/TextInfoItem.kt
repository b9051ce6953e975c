/*
 * Carries one text block with its title and content in English and matching _ar Arabic variants.
 * Gson fills each field independently, so one language may be null while the other is set.
 */
package com.elvotix.bato.models.homeScreen

import com.google.gson.annotations.SerializedName

class TextInfoItem {

    @SerializedName("content")
    private var content: String? = null

    @SerializedName("content_ar")
    private var contentAr: String? = null

    @SerializedName("title")
    private var title: String? = null

    @SerializedName("title_ar")
    private var titleAr: String? = null

    fun getContent(): String? {
        return content
    }

    fun getContentAr(): String? {
        return contentAr
    }

    fun getTitle(): String? {
        return title
    }

    fun getTitleAr(): String? {
        return titleAr
    }
}
