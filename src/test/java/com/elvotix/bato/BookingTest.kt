/*
 * Drives the booking, My Appointments, terms and payment screens under Robolectric and checks what
 * they show against answers from the test server whose base URL is read from the bato.api.url
 * system property. Small helpers lay a RecyclerView out at a fixed size so its rows get bound
 * views, read a TextView by id from every row, read and dismiss the newest alert, and tap a title
 * in the newest list dialog. The tests chain these helpers in the order a user would tap. Each
 * test calls loggedIn() first and then builds the activity it needs. The booking tests depend on
 * the server's seed data, such as which slot is already taken, and on what an earlier step in the
 * same test booked there.
 */
package com.elvotix.bato

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.elvotix.bato.activities.BookAppointmentForExitUserActivity
import com.elvotix.bato.activities.LoginActivity
import com.elvotix.bato.activities.MainActivity
import com.elvotix.bato.activities.PaymentActivity
import com.elvotix.bato.activities.PaymentForExistCustomerActivity
import com.elvotix.bato.fragments.HomeFragment
import com.elvotix.bato.fragments.PaymentFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.URL

class BookingTest : AppTest() {


    /** Lays out [rv] and returns the view of row [i]. */
    private fun row(rv: RecyclerView, i: Int): View {
        // Idling before measuring lets adapter updates still waiting on the main looper be
        // applied, so the layout below binds the rows the list holds now.
        idle()
        // The width is exactly 1080 px and the height is at most 4000 px, so every row of a short
        // list fits and gets a view holder; a list taller than 4000 px would leave later rows
        // unbound and the !! below would throw.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, 1080, rv.measuredHeight)
        // findViewHolderForAdapterPosition returns null for a position that was not laid out, so
        // asking for a missing row fails the test with a NullPointerException rather than
        // returning a wrong view.
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * Lays the list out again for each position and reads the TextView [id] from that row, in
     * adapter order; an empty adapter gives an empty list without any layout.
     */
    private fun texts(rv: RecyclerView, id: Int) = (0 until rv.adapter!!.itemCount).map { row(rv, it).findViewById<TextView>(id).text.toString() }

    /**
     * Clicks and then idles, so work the click handler posts, such as showing a dialog or starting
     * a request, has run before the next check.
     */
    private fun Activity.click(id: Int) { findViewById<View>(id).performClick(); idle() }
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The message of the latest dialog, which must be showing. */
    private fun message(): String {
        // getLatestDialog returns the last dialog created, so this reads whatever alert the
        // preceding click raised; if that click raised nothing, an older dismissed dialog is found
        // and the isShowing check fails.
        val d = ShadowDialog.getLatestDialog()
        assertTrue(d.isShowing)
        // Dismissing after reading means a later call cannot pass on this same dialog still
        // showing.
        return d.findViewById<TextView>(R.id.alertMessage).text.toString().also { d.dismiss() }
    }

    /** Picks the row titled [title] in the open list dialog of [a]; returns the titles offered. */
    private fun pick(a: BookAppointmentForExitUserActivity, title: String): List<String> {
        idle()
        // The last added DialogFragment is the list dialog opened most recently; fragments already
        // removed fail isAdded and are skipped.
        val f = a.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last { it.isAdded }
        val rv = f.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        val titles = texts(rv, R.id.tvTitle)
        // If [title] is not offered, indexOf gives -1, row() finds no holder and the test fails;
        // the click goes to the title TextView inside the row, not to the row's itemView.
        row(rv, titles.indexOf(title)).findViewById<View>(R.id.tvTitle).performClick()
        idle()
        // Returns every title read before the click, so callers can also check what the dialog
        // offered.
        return titles
    }

    private fun openBooking(): BookAppointmentForExitUserActivity {
        val a = Robolectric.buildActivity(BookAppointmentForExitUserActivity::class.java).setup().get()
        // Waits until the newest dialog is no longer showing, so checks that read
        // ShadowDialog.getLatestDialog later do not see one raised while the screen opened.
        idleUntil { !ShadowDialog.getLatestDialog().isShowing }
        return a
    }

    private fun chooseDate(a: Activity, day: Int, month: Int, year: Int) {
        a.click(R.id.selectDateLayout)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePickerDialog months are zero-based while [month] here is one-based: chooseDate(a,
        // 15, 6, 2030) passes month 5 and so sets 15 June 2030; the positive button then confirms
        // it as the user would.
        picker.updateDate(year, month - 1, day)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /**
     * Reads an endpoint of the test server directly over HTTP, so a test can check what the server
     * stored without going through the app's screens.
     */
    private fun get(path: String) = URL(System.getProperty("bato.api.url") + path).readText()

    @Test
    fun myAppointmentsSplitIntoCurrentAndCompleted() {
        loggedIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // Setting selectedItemId switches tabs the way a tap on the bottom bar does, which shows
        // the appointments screen and starts its request.
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.navigation_my_appointments
        idle()
        val current = main.findViewById<RecyclerView>(R.id.currentAppointmentRecyclerView)
        val completed = main.findViewById<RecyclerView>(R.id.completedAppointmentRecyclerView)
        // The lists fill only when the server answers, so the checks wait for the current list to
        // hold a row.
        idleUntil { current.adapter!!.itemCount > 0 }
        assertEquals(listOf("Dr. Ali Hassan"), texts(current, R.id.lblDoctorName))
        assertEquals(listOf("15-06-2030"), texts(current, R.id.lblDate))
        assertEquals(listOf("Pending"), texts(current, R.id.btnCompleted))
        // Tab 1 is the Completed tab; selecting it hides the current list and shows the completed
        // list, whose two rows both read Completed.
        val tabs = main.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals("Completed", tabs.getTabAt(1)!!.customView!!.findViewById<TextView>(R.id.nav_label).text)
        tabs.getTabAt(1)!!.select()
        assertEquals(View.GONE, current.visibility)
        assertEquals(View.VISIBLE, completed.visibility)
        assertEquals(listOf("Dental Care", "Physiotherapy"), texts(completed, R.id.lblTreatmentName))
        assertEquals(listOf("Completed", "Completed"), texts(completed, R.id.btnCompleted))
    }

    @Test
    fun bookAsExistingPatientStepByStep() {
        loggedIn()
        val a = openBooking()
        // Booking checks its fields in a fixed order, service, doctor, date, time slot and then
        // terms, and reports only the first one missing; with nothing chosen the service is asked
        // for.
        a.click(R.id.btnBookNow)
        assertEquals("Please select the service", message())
        // The doctor and date rows also refuse to open until the step before them is done, each
        // with its own message.
        a.click(R.id.selectDoctorLayout)
        assertEquals("Please select service then select the doctor", message())
        a.click(R.id.selectServiceLayout)
        pick(a, "Physiotherapy")
        // Choosing a service sets the payment label to that service's price, shown with three
        // decimals.
        assertEquals("Payment (KWD 25.000)", a.text(R.id.lblPayment))
        a.click(R.id.btnBookNow)
        assertEquals("Please select the doctor", message())
        a.click(R.id.selectDateLayout)
        assertEquals("Please select doctor then select the date and slots", message())
        a.click(R.id.selectDoctorLayout)
        // The doctors list comes from the server, so the test waits for the fragment tagged
        // doctorsDialog before reading it.
        idleUntil { a.supportFragmentManager.findFragmentByTag("doctorsDialog") != null }
        // Both doctors are offered for this service and the first is picked; its name then fills
        // the doctor row.
        assertEquals(listOf("Dr. Ali Hassan", "Dr. Yousef Karim"), pick(a, "Dr. Ali Hassan"))
        assertEquals("Dr. Ali Hassan", a.text(R.id.selectDoctorTxt))
        a.click(R.id.btnBookNow)
        assertEquals("Please select the date", message())
        // Slot 1 of this doctor on that day is taken in the seed.
        chooseDate(a, 15, 6, 2030)
        val slots = a.findViewById<RecyclerView>(R.id.timingsRecyclerView)
        idleUntil { slots.visibility == View.VISIBLE }
        // The list shows all three times, including the one already taken.
        assertEquals(listOf("09:00 AM", "10:00 AM", "11:00 AM"), texts(slots, R.id.lblTimings))
        a.click(R.id.btnBookNow)
        assertEquals("Please select the time slot", message())
        // The first row is the taken slot: tapping it leaves no slot chosen, so booking asks for a
        // time slot again.
        row(slots, 0).performClick()
        a.click(R.id.btnBookNow)
        assertEquals("Please select the time slot", message())
        // The second row, 10:00 AM, is free, so the next booking attempt moves on to the terms
        // check.
        row(slots, 1).performClick()
        a.click(R.id.btnBookNow)
        assertEquals("Please accept Terms & Conditions", message())
        a.click(R.id.termsConditionsCheckbox)
        a.click(R.id.btnBookNow)
        var next: Intent? = null
        // nextStartedActivity removes each intent as it returns it, so the also block keeps the
        // first non-null one; a second call would return null.
        idleUntil { shadowOf(a).nextStartedActivity?.also { next = it } != null }
        assertEquals(PaymentForExistCustomerActivity::class.java.name, next!!.component!!.className)
        // The Url extra carries the payment link the server returned for this booking.
        val link = next!!.getStringExtra("Url")!!
        // The server now lists slot 2 at 10:00 AM as Booked for staff 1 on that date, so the
        // booking reached it.
        assertTrue(get("time_slots?staff_id=1&date=15-06-2030").contains("\"slot_id\":\"2\",\"slot_time\":\"10:00 AM\",\"status\":\"Booked\""))
        // The page at the returned link describes the booking with the doctor's name, the date and
        // the time chosen.
        assertTrue(URL(link).readText().contains("Dr. Ali Hassan, 15-06-2030 10:00 AM"))
        // The payment screen opens on the returned link.
        val pay = Robolectric.buildActivity(PaymentForExistCustomerActivity::class.java, next).setup().get()
        // Built from the same intent, the payment screen loads exactly the link from the Url extra
        // into its WebView.
        assertEquals(link, shadowOf(pay.findViewById<WebView>(R.id.wv)).lastLoadedUrl)
        // The same slot again: the server refuses and its message shows.
        a.click(R.id.btnBookNow)
        // The server's refusal arrives asynchronously, so the test waits for a dialog that has an
        // alert message view before reading it.
        idleUntil { ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.alertMessage) != null }
        assertEquals("This slot is already booked", message())
    }

    @Test
    fun doctorsAnswerAfterLeavingTheScreenOpensNoDialog() {
        loggedIn()
        val controller = Robolectric.buildActivity(BookAppointmentForExitUserActivity::class.java).setup()
        val a = controller.get()
        idleUntil { !ShadowDialog.getLatestDialog().isShowing }
        a.click(R.id.selectServiceLayout)
        pick(a, "Physiotherapy")
        // performClick without idling leaves the doctors request unanswered when the screen stops
        // below.
        a.findViewById<View>(R.id.selectDoctorLayout).performClick()
        // Pausing, saving state and stopping before idling makes the doctors answer arrive only
        // after state was saved; the check below shows no doctors dialog fragment was added then.
        controller.pause().saveInstanceState(Bundle()).stop()
        idle()
        assertEquals(null, a.supportFragmentManager.findFragmentByTag("doctorsDialog"))
        // Back on the screen, the doctors open again.
        controller.restart().resume()
        a.click(R.id.selectDoctorLayout)
        idleUntil { a.supportFragmentManager.findFragmentByTag("doctorsDialog") != null }
    }

    @Test
    fun couponGivesDiscountAndIsBooked() {
        loggedIn()
        val a = openBooking()
        // The coupon row becomes visible only once the coupons answer has come, so the test waits
        // for it.
        idleUntil { a.findViewById<View>(R.id.selectCouponLayout).visibility == View.VISIBLE }
        a.click(R.id.selectCouponLayout)
        // As with doctors, the coupon row refuses to open until a service is chosen.
        assertEquals("Please select service then select the coupon", message())
        a.click(R.id.selectServiceLayout)
        pick(a, "Physiotherapy")
        a.click(R.id.selectCouponLayout)
        // Both coupons are offered to this patient; choosing one opens a points message that must
        // be confirmed with OK.
        assertEquals(listOf("SAVE10", "SAVE20"), pick(a, "SAVE10"))
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnOk).performClick()
        // From the service price of 25.000 KWD, SAVE10 brings the payment label to 22.500 and
        // SAVE20, further down, to 20.000.
        idleUntil { a.text(R.id.lblPayment) == "Payment (KWD 22.500)" }
        // Closing the points message without OK keeps the coupon chosen before.
        a.click(R.id.selectCouponLayout)
        pick(a, "SAVE20")
        ShadowDialog.getLatestDialog().cancel()
        idle()
        assertEquals("SAVE10", a.text(R.id.selectCouponTxt))
        assertEquals("Payment (KWD 22.500)", a.text(R.id.lblPayment))
        a.click(R.id.selectCouponLayout)
        pick(a, "SAVE20")
        val points = ShadowDialog.getLatestDialog()
        // Before OK the points message states the points SAVE20 will take from the patient's
        // total.
        assertEquals("120 points will be deducted from your total points", points.findViewById<TextView>(R.id.alertMessage).text.toString())
        points.findViewById<Button>(R.id.btnOk).performClick()
        idleUntil { a.text(R.id.lblPayment) == "Payment (KWD 20.000)" }
        a.click(R.id.selectDoctorLayout)
        idleUntil { a.supportFragmentManager.findFragmentByTag("doctorsDialog") != null }
        pick(a, "Dr. Yousef Karim")
        // A date is needed before slots show; this one uses the second doctor on 1 March 2031.
        chooseDate(a, 1, 3, 2031)
        val slots = a.findViewById<RecyclerView>(R.id.timingsRecyclerView)
        idleUntil { slots.visibility == View.VISIBLE }
        row(slots, 0).performClick()
        // The slots of a newly picked date show none chosen.
        chooseDate(a, 1, 3, 2031)
        idleUntil { slots.visibility == View.VISIBLE }
        // After the date is picked again, the first slot's text is in the colour #222222 even
        // though it was tapped before.
        assertEquals(Color.parseColor("#222222"), row(slots, 0).findViewById<TextView>(R.id.lblTimings).currentTextColor)
        row(slots, 0).performClick()
        a.click(R.id.termsConditionsCheckbox)
        a.click(R.id.btnBookNow)
        var next: Intent? = null
        idleUntil { shadowOf(a).nextStartedActivity?.also { next = it } != null }
        // The payment page for this booking shows the total after the SAVE20 discount.
        assertTrue(URL(next!!.getStringExtra("Url")).readText().contains("KWD 20.000"))
        // After the coupon booking the server reports 30 available points for file 1001.
        assertTrue(get("available_points?file_number=1001").contains("\"available_points\":30"))

        // A patient whose points reach no coupon is not offered any.
        loggedIn("1002")
        val b = openBooking()
        b.click(R.id.selectServiceLayout)
        pick(b, "Physiotherapy")
        // The doctors answer comes after the coupons answer, which was asked first.
        b.click(R.id.selectDoctorLayout)
        idleUntil { b.supportFragmentManager.findFragmentByTag("doctorsDialog") != null }
        // The coupon row stays hidden for this patient once the doctors answer has also come.
        assertEquals(View.GONE, b.findViewById<View>(R.id.selectCouponLayout).visibility)
        // An answer that offers coupons without a list shows the row with none in it.
        b.onSuccess("""{"success":1}""", 23)
        assertEquals(View.VISIBLE, b.findViewById<View>(R.id.selectCouponLayout).visibility)
    }

    @Test
    fun termsOpenInWebViewDialog() {
        loggedIn()
        val a = openBooking()
        a.click(R.id.termsConditionsTxt)
        // Several dialogs may have been shown by now, so this takes the last shown dialog that
        // holds the wv WebView, which is the terms dialog.
        val d: Dialog = ShadowDialog.getShownDialogs().last { it.findViewById<View>(R.id.wv) != null }
        assertEquals("https://app-host.example/support.php?screen=app", shadowOf(d.findViewById<WebView>(R.id.wv)).lastLoadedUrl)
        // The dialog's OK button closes it.
        d.findViewById<Button>(R.id.btnOk).performClick()
        assertFalse(d.isShowing)
    }

    /**
     * Builds a WebResourceRequest that looks like a user tapping [url] in the main frame: a GET
     * with a gesture, no redirect and no headers.
     */
    private fun tap(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /**
     * Calls the screen's WebViewClient.onPageFinished directly, so the screen reacts as if [url]
     * had finished loading.
     */
    private fun finishPage(wv: WebView, url: String) = shadowOf(wv).webViewClient.onPageFinished(wv, url)

    /**
     * Runs the same checks on each payment screen: the WebView starts on the payment page for
     * appointment 3, a tapped link is loaded by the screen itself, a finished ordinary page shows
     * Back and hides Home, and a finished [result] page swaps the two; clicking Home then runs
     * [home] to check where it led.
     */
    private fun checkResultPage(root: View, result: String, home: () -> Unit) {
        val wv = root.findViewById<WebView>(R.id.wv)
        assertEquals("${System.getProperty("bato.api.url")}payment?appointment=3", shadowOf(wv).lastLoadedUrl)
        // A link tapped in the page is loaded once, by the screen itself.
        val link = "${System.getProperty("bato.api.url")}payment?appointment=3&card=1"
        // shouldOverrideUrlLoading returning true keeps the WebView from loading the link itself;
        // lastLoadedUrl equal to the link shows that the screen loaded it instead.
        assertTrue(shadowOf(wv).webViewClient.shouldOverrideUrlLoading(wv, tap(link)))
        assertEquals(link, shadowOf(wv).lastLoadedUrl)
        val back = root.findViewById<View>(R.id.btnBack)
        val homeBtn = root.findViewById<View>(R.id.btnHome)
        finishPage(wv, shadowOf(wv).lastLoadedUrl)
        assertEquals(View.VISIBLE, back.visibility)
        assertEquals(View.GONE, homeBtn.visibility)
        // Reaching the result page hides Back and shows Home, so the user cannot go back into the
        // payment pages.
        finishPage(wv, result)
        assertEquals(View.GONE, back.visibility)
        assertEquals(View.VISIBLE, homeBtn.visibility)
        homeBtn.performClick()
        idle()
        home()
    }

    @Test
    fun paymentScreensSwapBackForHomeOnResult() {
        loggedIn()
        val url = "${System.getProperty("bato.api.url")}payment?appointment=3"
        val intent = Intent(context, PaymentActivity::class.java).putExtra("Url", url)
        val pay = Robolectric.buildActivity(PaymentActivity::class.java, intent).setup().get()
        // A failure result on PaymentActivity leads Home to LoginActivity.
        checkResultPage(pay.window.decorView, "https://clinic-app.example/demo/payment-failure.php?id=3") {
            assertEquals(LoginActivity::class.java.name, shadowOf(pay).nextStartedActivity.component!!.className)
        }
        val intent2 = Intent(context, PaymentForExistCustomerActivity::class.java).putExtra("Url", url)
        val pay2 = Robolectric.buildActivity(PaymentForExistCustomerActivity::class.java, intent2).setup().get()
        // A success result on PaymentForExistCustomerActivity leads Home to MainActivity; this
        // result URL has no id query, unlike the other two.
        checkResultPage(pay2.window.decorView, "https://clinic-app.example/demo/payment-success.php") {
            assertEquals(MainActivity::class.java.name, shadowOf(pay2).nextStartedActivity.component!!.className)
        }

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val nav = main.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        idle()
        nav.selectedItemId = R.id.navigation_my_appointments
        idle()
        // PaymentFragment takes the same Url argument and is pushed onto the back stack over My
        // Appointments, so the test can check that Home clears it.
        val fragment = PaymentFragment().apply { arguments = Bundle().apply { putString("Url", url) } }
        main.supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit()
        idle()
        // Home from the fragment selects the home tab, shows HomeFragment and leaves the back
        // stack empty.
        checkResultPage(fragment.requireView(), "https://clinic-app.example/demo/payment-success.php?id=3") {
            assertEquals(R.id.navigation_home, nav.selectedItemId)
            assertTrue(main.supportFragmentManager.findFragmentById(R.id.fragment_container) is HomeFragment)
            assertEquals(0, main.supportFragmentManager.backStackEntryCount)
        }
    }
}
