/*
 * Holds one medical history record from MedicalResponse's data list. Every disease, surgery,
 * injury, medication and allergy entry is read as a single String, so a JSON array under any of
 * these keys makes Gson throw JsonSyntaxException instead of filling the field.
 */
package com.elvotix.bato.models.myProfile

import com.google.gson.annotations.SerializedName

class MedicalData {

    @SerializedName("chronic_disease")
    private var chronicDisease: String? = null

    @SerializedName("surgeries")
    private var surgeries: String? = null

    @SerializedName("injuries")
    private var injuries: String? = null

    @SerializedName("current_medication")
    private var currentMedication: String? = null

    @SerializedName("allergies")
    private var allergies: String? = null

    @SerializedName("past_medication")
    private var pastMedication: String? = null

    fun getChronicDisease(): String? {
        return chronicDisease
    }

    fun getSurgeries(): String? {
        return surgeries
    }

    fun getInjuries(): String? {
        return injuries
    }

    fun getCurrentMedication(): String? {
        return currentMedication
    }

    fun getAllergies(): String? {
        return allergies
    }

    fun getPastMedication(): String? {
        return pastMedication
    }
}
