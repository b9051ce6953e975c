/*
 * Describes one discounted-fees item with English fields and _ar-suffixed counterparts for the
 * title and both descriptions, plus a head image, a fees value and slides.
 */
package com.elvotix.bato.models.discountedFees

import com.google.gson.annotations.SerializedName

class DiscountedFeesDataField(
    @SerializedName("id") val id: String,
    @SerializedName("color") val color: String,
    @SerializedName("title") val title: String,
    @SerializedName("title_ar") val titleAr: String,
    @SerializedName("long_desc") val longDesc: String,
    @SerializedName("long_desc_ar") val longDescAr: String,
    @SerializedName("short_desc") val shortDesc: String,
    @SerializedName("short_desc_ar") val shortDescAr: String,
    @SerializedName("head_image") val headImage: String,
    @SerializedName("fees") val fees: String,
    @SerializedName("slides") val slides: List<String>
)
