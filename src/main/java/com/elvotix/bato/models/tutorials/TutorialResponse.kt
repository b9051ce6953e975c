/*
 * Wraps the tutorial slides from "data" and a success integer that defaults to 0 when missing.
 */
package com.elvotix.bato.models.tutorials

import com.google.gson.annotations.SerializedName

class TutorialResponse {

    @field:SerializedName("data")
    var dataField: List<TutorialItem>? = null
        private set

    @field:SerializedName("success")
    var success: Int = 0
        private set
}
