/*
 * Launches the launcher activity under Robolectric, prints each screen's visible texts and saves a
 * PNG of it, following started activities one hop at a time. When a login property is given, it
 * fills in the login form, polls the main looper until the next activity starts, builds that
 * activity, and waits for its API calls before the last screenshot.
 */
package com.elvotix.bato

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The app's start, run by README's start command (not part of the test suite): the stand-in
 * clinic server, then the manifest's launcher activity, followed screen by screen as a user sees
 * them. With -Dlogin=FILE:PASSWORD it picks English, types them into the login screen and taps Login.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart : AppTest() {

    @Test
    fun start() {
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        // setup runs create, start and resume and makes the activity visible, so the view tree is
        // laid out before show draws it.
        var activity: Activity = Robolectric.buildActivity(Class.forName(launch.component!!.className)
            .asSubclass(Activity::class.java), launch).setup().get()
        show(activity)
        // Runs posted work due within three seconds, such as a delayed start of the next activity.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        activity = next(activity)
        // Without the property the run ends after the second screen. Splitting on colons cuts a
        // password that holds one: 1001:pa:ss gives the password pa.
        val login = System.getProperty("login")?.split(":") ?: return
        // Some screens lack the language button; in that case the current activity is used as the
        // login screen.
        if (activity.findViewById<View>(R.id.btnEnglish) != null) {
            activity.findViewById<Button>(R.id.btnEnglish).performClick()
            activity = next(activity)
        }
        activity.findViewById<EditText>(R.id.fileNumberEdit).setText(login[0])
        activity.findViewById<EditText>(R.id.passwordEdit).setText(login[1])
        activity.findViewById<Button>(R.id.btnLogin).performClick()
        // nextStartedActivity hands each intent over once, so it is saved in started when first
        // seen. The login answer arrives over HTTP on another thread, which is why the looper is
        // polled.
        idleUntil { shadowOf(activity).nextStartedActivity?.also { started = it } != null }
        activity = Robolectric.buildActivity(Class.forName(started!!.component!!.className)
            .asSubclass(Activity::class.java), started).setup().get()
        // Waits until the new screen's API calls are answered and handled, so its texts are filled
        // before show reads them.
        idle()
        show(activity)
    }

    private var started: android.content.Intent? = null

    private fun next(from: Activity): Activity {
        // If nothing was started, the same screen is kept and is not shown again.
        val intent = shadowOf(from).nextStartedActivity ?: return from
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className)
            .asSubclass(Activity::class.java), intent).setup().get()
        show(activity)
        return activity
    }

    private fun show(activity: Activity) {
        val name = activity.javaClass.simpleName
        val root = activity.window.decorView
        println("== $name ==")
        texts(root).forEach { println("  $it") }
        // createBitmap rejects a width or height of zero, which an unmeasured root would give, so
        // each side is at least 1.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // Files are named by activity class, so a later screen of the same class overwrites the
        // earlier file.
        val file = File("target/screen-$name.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  screenshot: ${file.path}")
    }

    private fun texts(view: View): List<String> = when {
        // isShown also checks every ancestor, so hidden views and everything under them are
        // skipped.
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        // Empty text falls back to the hint, so an empty form field still shows its hint; blank
        // results are dropped.
        view is TextView -> listOf(view.text.ifEmpty { view.hint ?: "" }.toString()).filter { it.isNotBlank() }
        else -> emptyList()
    }
}
