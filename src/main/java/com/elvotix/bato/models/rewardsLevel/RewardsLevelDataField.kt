/*
 * Models one reward level parsed by Gson: its starting and ending points, level and levelAr names,
 * and image, all kept as strings.
 */
package com.elvotix.bato.models.rewardsLevel

import com.google.gson.annotations.SerializedName

/**
 * Fields typed Any accept any JSON value, such as a string, number or object.
 */
class RewardsLevelDataField(
    @field:SerializedName("starting_points")
    val startingPoints: String,
    @field:SerializedName("id")
    val id: String,
    @field:SerializedName("level")
    val level: String,
    @field:SerializedName("level_ar")
    val levelAr: String,
    @field:SerializedName("ending_points")
    val endingPoints: String,
    @field:SerializedName("message")
    val message: Any,
    @field:SerializedName("created_at")
    val createdAt: Any,
    @field:SerializedName("image")
    val image: String
)
