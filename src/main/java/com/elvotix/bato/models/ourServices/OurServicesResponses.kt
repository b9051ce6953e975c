/*
 * Gson target for the services list reply, holding the items, a success code and an English and
 * Arabic main description.
 */
package com.elvotix.bato.models.ourServices

import com.google.gson.annotations.SerializedName

class OurServicesResponses{
    @SerializedName("data")
    val dataField: List<OurServicesItem>? = null

    @SerializedName("success")
    val success = 0

    @SerializedName("main_desc")
    val mainDesc = ""

    @SerializedName("main_desc_ar")
    val mainDescAr = ""
}
