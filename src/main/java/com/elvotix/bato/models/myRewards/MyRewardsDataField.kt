/*
 * Describes one reward level, with its starting and ending point bounds kept as Strings. Because
 * message is typed Any, Gson yields a String, Double, map or list depending on the JSON value.
 */
package com.elvotix.bato.models.myRewards

import com.google.gson.annotations.SerializedName

class MyRewardsDataField(
    @SerializedName("id")
    val id: String,
    @SerializedName("level")
    val level: String,
    @SerializedName("starting_points")
    val startingPoints: String,
    @SerializedName("ending_points")
    val endingPoints: String,
    @SerializedName("message")
    val message: Any,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("image")
    val image: String
)
