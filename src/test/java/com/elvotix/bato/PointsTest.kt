/*
 * Checks the My Points and My Account tabs of the main screen: the points, file number and code
 * image, the rewards list, and the level star with its levels list. open builds MainActivity and
 * switches the bottom navigation tab. checkListDialog opens a list dialog, waits until its rows
 * are bound, compares their texts and closes it. The second test restarts the server with a seeded
 * profile picture and swaps Glide's URL loader, so picture requests are recorded in pictures and
 * answered from the server. resetGlide tears Glide down after each test.
 */
package com.elvotix.bato

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.View.MeasureSpec
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import clinic.stub.ClinicApiServer
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.elvotix.bato.activities.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.InputStream
import java.net.URL

class PointsTest : AppTest() {

    /**
     * URLs Glide was asked to load, in request order; filled only after pictureHost has been
     * installed.
     */
    private val pictures = ArrayList<String>()

    /**
     * Glide is a process-wide singleton, so tearing it down after each test keeps a replaced
     * loader from reaching later tests.
     */
    @After
    fun resetGlide() = Glide.tearDown()

    /** Stands in for the clinic's picture host: Glide's URL loads are recorded and answered with the stand-in's code image. */
    private fun pictureHost() = Glide.get(context).registry.replace(GlideUrl::class.java, InputStream::class.java,
        object : ModelLoaderFactory<GlideUrl, InputStream> {
            override fun build(f: MultiModelLoaderFactory) = object : ModelLoader<GlideUrl, InputStream> {
                // Claims every URL, so no picture load bypasses this loader.
                override fun handles(url: GlideUrl) = true
                override fun buildLoadData(url: GlideUrl, w: Int, h: Int, o: Options) = ModelLoader.LoadData(url, object : DataFetcher<InputStream> {
                    override fun loadData(p: Priority, cb: DataFetcher.DataCallback<in InputStream>) {
                        pictures.add(url.toStringUrl())
                        // Whatever the URL, the picture is answered with the server's code image
                        // for file number 1; the URL itself is only recorded. The system property
                        // is read at load time, so it follows a server restarted during the test.
                        cb.onDataReady(URL(System.getProperty("bato.api.url") + "code?file_number=1").openStream())
                    }
                    override fun cleanup() {}
                    override fun cancel() {}
                    override fun getDataClass() = InputStream::class.java
                    override fun getDataSource() = DataSource.REMOTE
                })
            }
            override fun teardown() {}
        })

    private fun open(tab: Int): MainActivity {
        loggedIn()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // Setting selectedItemId runs the navigation listener as a tap would; the idle calls let
        // the first screen and then the new tab load.
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = tab
        idle()
        return activity
    }

    /** The rows of the list in the dialog now shown, each as its texts joined by spaces. */
    private fun dialogRows(listId: Int, vararg textIds: Int): List<String> {
        val root = ShadowDialog.getLatestDialog().window!!.decorView
        // The dialog window is measured at exactly 1080 wide and at most 5000 tall and laid out by
        // hand, since RecyclerView binds rows only during layout.
        root.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(5000, MeasureSpec.AT_MOST))
        root.layout(0, 0, root.measuredWidth, root.measuredHeight)
        val list = root.findViewById<RecyclerView>(listId)
        return (0 until list.adapter!!.itemCount).map { i ->
            val row = list.findViewHolderForAdapterPosition(i)!!.itemView
            // With no textIds, each row becomes an empty string, which checkListDialog uses just
            // to count bound rows.
            textIds.joinToString(" ") { row.findViewById<TextView>(it).text.toString() }
        }
    }

    /** Taps [opener], waits for its dialog to list [expected] in [listId], then closes it with the cross. */
    private fun checkListDialog(opener: View, listId: Int, textIds: IntArray, expected: List<String>) {
        opener.performClick()
        // Captured right after the click, so the click itself must create the dialog; its rows may
        // arrive later from the server.
        val dialog = ShadowDialog.getLatestDialog()
        idleUntil { dialog.isShowing && dialogRows(listId).size == expected.size }
        assertEquals(expected, dialogRows(listId, *textIds))
        dialog.findViewById<View>(R.id.crossImg).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun myPointsShowCodeFileNumberPointsAndRewards() {
        val activity = open(R.id.navigation_my_points)
        val qr = activity.findViewById<ImageView>(R.id.qrImg)
        // Waits for both the points and the code bitmap, since each comes from a separate server
        // answer.
        idleUntil { activity.findViewById<TextView>(R.id.lblPoints).text.toString() == "150" && qr.drawable is BitmapDrawable }
        assertEquals("File No: 1001", activity.findViewById<TextView>(R.id.lblFileNo).text.toString())

        checkListDialog(activity.findViewById(R.id.btnRewards), R.id.rewardsRecyclerView, intArrayOf(R.id.lblPoints, R.id.lblDiscount),
            listOf("50 10% off for 50 points", "120 20% off for 120 points", "300 50% off for 300 points"))
    }

    @Test
    fun accountStarShowsLevelPictureAndOpensLevels() {
        server.stop()
        // replaceFirst matches the literal text with one space after the colon; a seed formatted
        // otherwise passes through unchanged and the picture check fails.
        server = ClinicApiServer(File("stubs/clinic-data.json").readText().replaceFirst("\"profile_picture\": \"\"", "\"profile_picture\": \"sara.jpg\""))
        // Publishes the new server's URL in the property that pictureHost and the test helpers
        // read.
        System.setProperty("bato.api.url", server.start())
        // Installed before the tab opens, so the profile picture load goes through the recording
        // loader.
        pictureHost()
        val activity = open(R.id.navigation_my_account)
        val star = activity.findViewById<ImageView>(R.id.starImg)
        val picture = activity.findViewById<ImageView>(R.id.profileImg)
        idleUntil { shadowOf(star.drawable).createdFromResId == R.drawable.star_2 && picture.drawable != null }
        // The picture is requested at a path ending in /patient/ followed by the seeded file name.
        assertTrue(pictures.any { it.endsWith("/patient/sara.jpg") })

        checkListDialog(star, R.id.rewardsLevelRecyclerView, intArrayOf(R.id.lblLevelName, R.id.lblLevelPoints),
            listOf("Bronze 0 - 99pt", "Silver 100 - 299pt", "Gold 300 - 99999pt"))
    }
}
