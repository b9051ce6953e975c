/*
 * Gson target for the rewards reply, holding a success code and the list of reward tiers.
 */
package com.elvotix.bato.models.rewards

import com.google.gson.annotations.SerializedName

class RewardsResponse (@SerializedName("success") val success : Int, @SerializedName("data") val dataField : List<RewardsDataField>)
