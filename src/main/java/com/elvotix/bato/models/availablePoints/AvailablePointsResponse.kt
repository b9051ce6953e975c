/*
 * Reads the available point balance, a qr string and the integer success flag from a single JSON
 * reply.
 */
package com.elvotix.bato.models.availablePoints

import com.google.gson.annotations.SerializedName

class AvailablePointsResponse(
    @SerializedName("success") val success: Int,
    @SerializedName("available_points") val availablePoints: Int,
    @SerializedName("qr") val qr: String
)
