/*
 * Gson target for one page record, holding an English and Arabic title and content, contact and
 * social fields, and a modification stamp.
 */
package com.elvotix.bato.models.ourStaffPage

import com.google.gson.annotations.SerializedName

/**
 * Fields typed Any hold whatever Gson builds for that JSON value, such as a string, number, map or
 * list, so callers must check the type first. Gson does not enforce Kotlin non-null types, so a
 * missing key can still leave a String property null.
 */
class OurStaffPageItem ( @SerializedName("id") val id: String, @SerializedName("title") val title: String, @SerializedName("content") val content: String, @SerializedName("title_ar") val titleAr: String, @SerializedName("content_ar") val contentAr: String, @SerializedName("iframe") val iframe: Any, @SerializedName("location") val location: Any, @SerializedName("email") val email: Any, @SerializedName("phone") val phone: Any, @SerializedName("facebook") val facebook: Any, @SerializedName("instagram") val instagram: Any, @SerializedName("youtube") val youtube: Any, @SerializedName("footer_content") val footerContent: Any, @SerializedName("footer_content_ar") val footerContentAr: Any, @SerializedName("website") val website: Any, @SerializedName("modified_at") val modifiedAt: String)
