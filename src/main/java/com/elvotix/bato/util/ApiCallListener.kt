package com.elvotix.bato.util

/**
 * Receives the text of an API answer. requestCode is the value the caller passed to
 * RetrofitApiCall.hitApi, so one listener can tell its calls apart.
 */
interface ApiCallListener {
    fun onSuccess(response: String, requestCode: Int)
    fun onError(response: String, requestCode: Int)
}
