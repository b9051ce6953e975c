/*
 * Rewards reply that bundles a success flag, the list of reward levels and a profile String.
 */
package com.elvotix.bato.models.myRewards

import com.google.gson.annotations.SerializedName

class MyRewardsResponse(
    @SerializedName("success")
    val success: Int,
    @SerializedName("data")
    val dataField: List<MyRewardsDataField>,
    @SerializedName("profile")
    val profile: String
)
