package com.elvotix.bato.util

import android.os.Handler
import android.os.Looper
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.FieldMap
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The base URL is read from the system property "bato.api.url" on every call, and the Retrofit
 * instance is rebuilt when it changed, so tests can point the app at a local server. Callbacks are
 * posted to the main thread (Retrofit only does so itself when it detects Dalvik).
 */
object ApiClient {

    private const val DEFAULT_URL = "https://clinic-app.example/demo/api/"

    private var baseUrl = ""
    private var retrofit: Retrofit? = null

    fun getApiInterFace(): ApiInterface {
        val url = System.getProperty("bato.api.url", DEFAULT_URL)!!
        if (retrofit == null || url != baseUrl) {
            baseUrl = url
            retrofit = Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(ScalarsConverterFactory.create())
                .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                .build()
        }
        return retrofit!!.create(ApiInterface::class.java)
    }
}

/**
 * Every answer is JSON text, parsed by the caller with RetrofitApiCall.getPayload. Reads are GET
 * with query parameters; writes are form posts.
 */
interface ApiInterface {

    @FormUrlEncoded
    @POST("login")
    fun login(@Field("file_number") fileNumber: String, @Field("password") password: String): Call<String>

    @GET("home_screen")
    fun homeScreen(@Query("file_number") fileNumber: String?): Call<String>

    @GET("our_services")
    fun ourServices(): Call<String>

    @GET("service_details")
    fun serviceDetails(@Query("service_id") serviceId: String): Call<String>

    @GET("our_staff")
    fun ourStaff(): Call<String>

    @GET("our_staff_page")
    fun ourStaffPage(): Call<String>

    @GET("doctors")
    fun doctors(@Query("service_id") serviceId: String): Call<String>

    // Callers URL-encode the date themselves.
    @GET("time_slots")
    fun timeSlots(@Query("staff_id") staffId: String, @Query(value = "date", encoded = true) date: String): Call<String>

    @GET("appointments")
    fun appointments(@Query("file_number") fileNumber: String?): Call<String>

    @GET("treatments")
    fun treatments(@Query("file_number") fileNumber: String?): Call<String>

    @GET("treatment_feedback")
    fun treatmentFeedback(@Query("file_number") fileNumber: String?, @Query("service_id") serviceId: String): Call<String>

    @GET("personal_details")
    fun personalDetails(@Query("file_number") fileNumber: String?): Call<String>

    @GET("medical_details")
    fun medicalDetails(@Query("file_number") fileNumber: String?): Call<String>

    @FormUrlEncoded
    @POST("update_personal_details")
    fun updatePersonalDetails(@FieldMap params: Map<String, String>): Call<String>

    @FormUrlEncoded
    @POST("change_password")
    fun changePassword(@FieldMap params: Map<String, String>): Call<String>

    @FormUrlEncoded
    @POST("check_user_exist")
    fun checkUserExist(@FieldMap params: Map<String, String>): Call<String>

    @FormUrlEncoded
    @POST("book_appointment")
    fun bookAnAppointment(@FieldMap params: Map<String, String>): Call<String>

    @FormUrlEncoded
    @POST("book_appointment_existing")
    fun bookAnAppointmentForExistCustomer(@FieldMap params: Map<String, String>): Call<String>

    @GET("eligible_coupons")
    fun eligibleCoupon(@Query("file_number") fileNumber: String?): Call<String>

    @GET("discounted_fees")
    fun discountedFeesWithServiceIdAndCoupon(@Query("service_id") serviceId: String, @Query("coupon_name") couponName: String): Call<String>

    @GET("available_points")
    fun availablePoints(@Query("file_number") fileNumber: String?): Call<String>

    @GET("rewards")
    fun rewards(): Call<String>

    @GET("my_rewards")
    fun myRewards(@Query("file_number") fileNumber: String?): Call<String>

    @GET("rewards_level")
    fun rewardsLevel(): Call<String>

    @FormUrlEncoded
    @POST("send_message")
    fun sendMessage(@FieldMap params: Map<String, String>): Call<String>
}
