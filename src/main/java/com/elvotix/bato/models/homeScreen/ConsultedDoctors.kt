/*
 * Describes one doctor entry in Doctor's data list, filled by Gson. It carries English and Arabic
 * name and designation side by side, plus an image reference.
 */
package com.elvotix.bato.models.homeScreen

import com.google.gson.annotations.SerializedName

class ConsultedDoctors {

    @SerializedName("name")
    private var name: String? = null

    @SerializedName("name_ar")
    private var nameAr: String? = null

    /**
     * Stays null when the JSON lacks staff_image, so getStaff_image can return null even when the
     * other fields are set.
     */
    @SerializedName("staff_image")
    private var staff_image: String? = null

    @SerializedName("designation")
    private var designation: String? = null

    @SerializedName("designation_ar")
    private var designationAr: String? = null

    fun getName(): String? {
        return name
    }

    fun getNameAr(): String? {
        return nameAr
    }

    fun getStaff_image(): String? {
        return staff_image
    }

    fun getDesignation(): String? {
        return designation
    }

    fun getDesignationAr(): String? {
        return designationAr
    }
}
