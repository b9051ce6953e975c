package com.elvotix.bato

import android.content.Context
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import clinic.stub.ClinicApiServer
import com.elvotix.bato.util.ApiClient
import com.elvotix.bato.util.AppPrefs
import com.elvotix.bato.util.MyApplication
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/** Starts the clinic stand-in for each test and points the app's API setting at it. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: ClinicApiServer
    val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        server = ClinicApiServer(File("stubs/clinic-data.json"))
        System.setProperty("bato.api.url", server.start())
    }

    @After
    fun stopServer() = server.stop()

    /** Runs the main looper until [done] holds: HTTP answers arrive on other threads. */
    fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /** Runs the main looper until every API call has been answered and handled, so that no answer reaches a screen already left. */
    fun idle() = idleUntil {
        val retrofit = ApiClient::class.java.getDeclaredField("retrofit").apply { isAccessible = true }.get(null) as Retrofit?
        ((retrofit?.callFactory() as OkHttpClient?)?.dispatcher()?.runningCallsCount() ?: 0) == 0 && shadowOf(Looper.getMainLooper()).isIdle
    }

    fun loggedIn(fileNumber: String = "1001", locale: String = MyApplication.LOCALE_ENGLISH) {
        AppPrefs.setLanguageSelected(context, true)
        AppPrefs.setLocale(context, locale)
        AppPrefs.setLoggedIn(context, true)
        AppPrefs.setUserId(context, "1")
        AppPrefs.setUserName(context, "Sara Ahmed")
        AppPrefs.setUserFileNumber(context, fileNumber)
    }
}
