/*
 * Holds one profile record from PersonalResponse's data list. All twelve fields are nullable
 * Strings that are set only by Gson after the no-argument constructor runs.
 */
package com.elvotix.bato.models.myProfile

import com.google.gson.annotations.SerializedName

class PersonalData {

    @SerializedName("civil_id")
    private var civilId: String? = null

    @SerializedName("name")
    private var name: String? = null

    @SerializedName("mobile")
    private var mobile: String? = null

    /**
     * Kept as the raw text from the reply, with no date parsing here, so callers get whatever
     * format the server sends.
     */
    @SerializedName("date_of_birth")
    private var dateOfBirth: String? = null

    @SerializedName("email")
    private var email: String? = null

    @SerializedName("gender")
    private var gender: String? = null

    @SerializedName("marital_status")
    private var maritalStatus: String? = null

    /**
     * Weight and height are Strings, so a JSON number such as 72.5 arrives as the text "72.5".
     */
    @SerializedName("weight")
    private var weight: String? = null

    @SerializedName("height")
    private var height: String? = null

    @SerializedName("blood_group")
    private var bloodGroup: String? = null

    @SerializedName("profile_picture")
    private var profilePicture: String? = null

    /**
     * Uses the same key as the fileNumber field of the login DataField, but the two are parsed
     * separately and are not linked.
     */
    @SerializedName("file_number")
    private var fileNumber: String? = null

    fun getCivilId(): String? {
        return civilId
    }
    fun getName(): String? {
        return name
    }
    fun getMobile(): String? {
        return mobile
    }
    fun getDateOfBirth(): String? {
        return dateOfBirth
    }
    fun getEmail(): String? {
        return email
    }
    fun getGender(): String? {
        return gender
    }
    fun getMaritalStatus(): String? {
        return maritalStatus
    }
    fun getWeight(): String? {
        return weight
    }
    fun getHeight(): String? {
        return height
    }
    fun getBloodGroup(): String? {
        return bloodGroup
    }
    fun getProfilePicture(): String? {
        return profilePicture
    }
    fun getFileNumber(): String? {
        return fileNumber
    }
}
