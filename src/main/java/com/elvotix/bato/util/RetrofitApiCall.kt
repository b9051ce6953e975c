package com.elvotix.bato.util

import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object RetrofitApiCall {

    private val gson = Gson()

    /**
     * Runs the call in the background. ApiClient's Retrofit delivers the callback on the main thread, so the
     * listener may touch views. A non-2xx answer goes to onError with its error body.
     */
    fun hitApi(call: Call<String>, listener: ApiCallListener, requestCode: Int) {
        call.enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                if (response.isSuccessful) {
                    listener.onSuccess(response.body() ?: "", requestCode)
                } else {
                    listener.onError(response.errorBody()?.string() ?: response.message(), requestCode)
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                listener.onError(t.message ?: t.toString(), requestCode)
            }
        })
    }

    fun <T> getPayload(cls: Class<T>, json: String): T {
        return gson.fromJson(json, cls)
    }
}
