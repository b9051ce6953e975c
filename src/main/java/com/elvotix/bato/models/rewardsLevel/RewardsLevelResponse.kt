/*
 * Wraps the reward levels Gson reads from the "data" key, plus an integer success value.
 */
package com.elvotix.bato.models.rewardsLevel

import com.google.gson.annotations.SerializedName

class RewardsLevelResponse(
    @field:SerializedName("success")
    val success: Int,
    @field:SerializedName("data")
    val dataField: List<RewardsLevelDataField>
)
