/*
 * One treatment entry read by Gson: an id and a service name in plain and Ar form, each null when
 * its key is missing.
 */
package com.elvotix.bato.models.treatments

import com.google.gson.annotations.SerializedName

class TreatmentsItem {

    @field:SerializedName("id")
    var id: String? = null
        private set

    @field:SerializedName("service_name")
    var serviceName: String? = null
        private set

    @field:SerializedName("service_name_ar")
    var serviceNameAr: String? = null
        private set
}
