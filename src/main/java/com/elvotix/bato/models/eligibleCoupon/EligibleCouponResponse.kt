/*
 * Bundles the eligible coupon entries with an available point count and an integer success flag.
 */
package com.elvotix.bato.models.eligibleCoupon

import com.google.gson.annotations.SerializedName

class EligibleCouponResponse(
    @SerializedName("success") val success: Int,
    @SerializedName("data") val dataField: List<EligibleCouponDataField>,
    @SerializedName("available_points") val availablePoints: Int
)
