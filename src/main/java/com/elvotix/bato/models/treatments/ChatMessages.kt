/*
 * One chat entry read by Gson, holding the message text, the patient name, staff names in plain
 * and Ar form, and a responseBy string kept as raw text.
 */
package com.elvotix.bato.models.treatments

import com.google.gson.annotations.SerializedName

class ChatMessages {

    @field:SerializedName("message")
    var message: String? = null
        private set

    @field:SerializedName("patient_name")
    var patientName: String? = null
        private set

    @field:SerializedName("response_by")
    var responseBy: String? = null
        private set

    @field:SerializedName("staff_name")
    var staffName: String? = null
        private set

    @field:SerializedName("staff_name_ar")
    var staffNameAr: String? = null
        private set
}
