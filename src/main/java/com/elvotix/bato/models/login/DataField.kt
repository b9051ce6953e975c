/*
 * Holds one user record from the login reply's data array. Gson reads a numeric JSON value into
 * these String fields as its text, and absent keys stay null.
 */
package com.elvotix.bato.models.login

import com.google.gson.annotations.SerializedName

class DataField {

    @SerializedName("user_id")
    private var userId: String? = null

    @SerializedName("username")
    private var username: String? = null

    @SerializedName("file_number")
    private var fileNumber: String? = null

    fun getUserId(): String? {
        return userId
    }

    fun getUsername(): String? {
        return username
    }

    fun getFileNumber(): String? {
        return fileNumber
    }
}
