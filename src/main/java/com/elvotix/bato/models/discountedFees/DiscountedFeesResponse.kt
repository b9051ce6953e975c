/*
 * Holds the discounted-fees items and the success flag as constructor properties with no defaults.
 */
package com.elvotix.bato.models.discountedFees

import com.google.gson.annotations.SerializedName

class DiscountedFeesResponse(
    @SerializedName("data") val dataField: List<DiscountedFeesDataField>,
    @SerializedName("success") val success: Int
)
