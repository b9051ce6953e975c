/*
 * Holds one appointment's feedback as Gson parses it: appointment, service and staff ids and
 * names, description and feedback texts with Ar variants, feedbackImages strings and a nested list
 * of ChatMessages entries.
 */
package com.elvotix.bato.models.treatments

import com.google.gson.annotations.SerializedName

class DoctorFeedbackData {

    @field:SerializedName("appointment_date")
    var appointmentDate: String? = null
        private set

    @field:SerializedName("appointment_id")
    var appointmentId: String? = null
        private set

    /**
     * Gson builds one ChatMessages object for each element of the nested "chat_messages" array; a
     * missing key leaves null, not an empty list.
     */
    @field:SerializedName("chat_messages")
    var chatMessages: List<ChatMessages>? = null
        private set

    /**
     * Because chatStatus is a nullable Int, null means the key was absent, which differs from a
     * sent 0.
     */
    @field:SerializedName("chat_status")
    var chatStatus: Int? = null
        private set

    @field:SerializedName("description")
    var description: String? = null
        private set

    @field:SerializedName("description_ar")
    var descriptionAr: String? = null
        private set

    @field:SerializedName("feedback")
    var feedback: String? = null
        private set

    @field:SerializedName("feedback_ar")
    var feedbackAr: String? = null
        private set

    @field:SerializedName("feedback_images")
    var feedbackImages: List<String>? = null
        private set

    @field:SerializedName("service_id")
    var serviceId: String? = null
        private set

    @field:SerializedName("service_name")
    var serviceName: String? = null
        private set

    @field:SerializedName("service_name_ar")
    var serviceNameAr: String? = null
        private set

    @field:SerializedName("staff_id")
    var staffId: String? = null
        private set

    @field:SerializedName("staff_name")
    var staffName: String? = null
        private set

    @field:SerializedName("staff_name_ar")
    var staffNameAr: String? = null
        private set

}
