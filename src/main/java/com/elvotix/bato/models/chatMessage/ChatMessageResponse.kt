/*
 * This is the reply after sending a chat message, with an integer success flag and optional
 * message text.
 */
package com.elvotix.bato.models.chatMessage

import com.google.gson.annotations.SerializedName

class ChatMessageResponse {
    @SerializedName("success")
    val success: Int = 0

    @SerializedName("message")
    val message: String? = null
}
