/*
 * Gson target for one reward tier, holding points, coupon name and discount, English and Arabic
 * messages, a sequence value and a creation stamp, all as strings.
 */
package com.elvotix.bato.models.rewards

import com.google.gson.annotations.SerializedName

/**
 * Points and sequence stay text, so ordering them needs a numeric conversion; otherwise "10" sorts
 * before "9".
 */
class RewardsDataField (@SerializedName("points") val points : String,
                        @SerializedName("id") val id : String,
                        @SerializedName("coupon_name") val couponName : String,
                        @SerializedName("coupon_discount") val couponDiscount : String,
                        @SerializedName("message") val message : String,
                        @SerializedName("message_ar") val messageAr : String,
                        @SerializedName("sequence") val sequence : String,
                        @SerializedName("created_at") val createdAt : String
)
