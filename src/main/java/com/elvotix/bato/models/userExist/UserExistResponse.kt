/*
 * Holds the user-exists reply: an optional message and a success integer that stays 0 if absent.
 */
package com.elvotix.bato.models.userExist

import com.google.gson.annotations.SerializedName

class UserExistResponse {

    @field:SerializedName("message")
    var message: String? = null
        private set

    @field:SerializedName("success")
    var success: Int = 0
        private set
}
