/*
 * This is the reply to a password change, giving an integer success flag and an optional message.
 */
package com.elvotix.bato.models.changePassword

import com.google.gson.annotations.SerializedName

class ChangePasswordResponse {
    @SerializedName("success")
    val success: Int = 0

    @SerializedName("message")
    val message: String? = null
}
