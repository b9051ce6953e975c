package com.elvotix.bato.util

import android.app.Activity
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object RetrofitApiCall {

    private val gson = Gson()

    /**
     * Runs the call in the background. ApiClient's Retrofit delivers the callback on the main thread, so the
     * listener may touch views. A screen the user has left gets no answer (see [left]). A non-2xx
     * answer goes to onError with its error body.
     */
    fun hitApi(call: Call<String>, listener: ApiCallListener, requestCode: Int) {
        call.enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                if (left(listener)) return
                if (response.isSuccessful) {
                    listener.onSuccess(response.body() ?: "", requestCode)
                } else {
                    listener.onError(response.errorBody()?.string() ?: response.message(), requestCode)
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                if (left(listener)) return
                listener.onError(t.message ?: t.toString(), requestCode)
            }
        })
    }

    /**
     * A fragment that the user left before its answer came is no longer attached to an activity, and
     * its handlers read the activity; it gets no answer, and only its progress dialog is closed. A
     * destroyed activity (closed or rotated) gets none either: its windows are gone.
     */
    private fun left(listener: ApiCallListener): Boolean {
        if (listener is Activity) return listener.isDestroyed
        if (listener !is Fragment || listener.activity != null) return false
        (listener as? BaseFragment)?.hideProgress()
        return true
    }

    fun <T> getPayload(cls: Class<T>, json: String): T {
        return gson.fromJson(json, cls)
    }
}
