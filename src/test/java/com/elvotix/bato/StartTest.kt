/*
 * Checks app start-up and that every activity in the manifest can open. launchSplash finds the
 * launcher activity through the package manager, builds it with its launch intent and advances the
 * main looper three seconds, so its delayed step runs. The second test walks the manifest's
 * activity list and starts each one in turn.
 */
package com.elvotix.bato

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.elvotix.bato.activities.LoginActivity
import com.elvotix.bato.activities.SelectLanguageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

class StartTest : AppTest() {

    private fun launchSplash(): AppCompatActivity {
        // The launcher activity is resolved from the manifest, not named, so the test follows
        // whatever activity the manifest marks for launch.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val cls = Class.forName(launch.component!!.className).asSubclass(AppCompatActivity::class.java)
        val splash = Robolectric.buildActivity(cls, launch).setup().get()
        assertNotNull(splash.findViewById<ImageView>(R.id.splashImgView))
        // Moves the main looper's clock three seconds ahead, so work the splash posts with a delay
        // up to that long runs.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS)
        return splash
    }

    @Test
    fun splashOpensLanguageChoiceFirst() {
        val next = shadowOf(launchSplash()).nextStartedActivity
        assertEquals(SelectLanguageActivity::class.java.name, next.component!!.className)
    }

    @Test
    fun everyManifestActivityOpensWithItsLayout() {
        loggedIn()
        val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES)
        for (a in info.activities!!) {
            // Every activity gets a Url extra pointing at the payment page for appointment 1, the
            // extra the payment screen reads in the booking tests.
            val intent = Intent().setClassName(context, a.name).putExtra("Url", System.getProperty("bato.api.url") + "payment?appointment=1")
            val activity = Robolectric.buildActivity(Class.forName(a.name).asSubclass(Activity::class.java), intent).setup().get()
            val content = activity.findViewById<ViewGroup>(android.R.id.content)
            // Exactly one child under the content view shows the activity set its layout; the
            // activity name is the failure message.
            assertEquals(a.name, 1, content.childCount)
        }
    }
}
