/*
 * Drives the appointment booking screens under Robolectric against the test server. The tests
 * check the prompt shown for each missing choice, the service, doctor, date and slot labels, and
 * which screen a finished booking opens. busy and settle watch for the loading dialog, and message
 * reads the alert text. row forces a RecyclerView layout so its rows exist. chooseAll picks
 * service, doctor and date in the order the screens accept. Each test builds its own activity and
 * taps through the screen as a user would.
 */
package com.elvotix.bato

import android.app.Activity
import android.app.DatePickerDialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.elvotix.bato.activities.BookAppointmentActivity
import com.elvotix.bato.activities.BookAppointmentActivityNew
import com.elvotix.bato.activities.LoginActivity
import com.elvotix.bato.activities.MainActivity
import com.elvotix.bato.activities.PaymentActivity
import com.elvotix.bato.fragments.BookAnAppointmentFragment
import com.elvotix.bato.fragments.PaymentFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URL
import java.time.LocalDate
import java.time.format.DateTimeFormatter

class NewBookingTest : AppTest() {

    /**
     * Ten days after the test run, so the chosen date is never in the past. dayText is that day in
     * dd-MM-yyyy, the form the screens are expected to display; for example, 2030-06-15 becomes
     * 15-06-2030.
     */
    private val day = LocalDate.now().plusDays(10)
    private val dayText = day.format(DateTimeFormatter.ofPattern("dd-MM-yyyy"))

    /**
     * True while any showing dialog has a ProgressBar as the first child of its content view, the
     * shape of the screens' loading dialog. The safe call and the is check give false for dialogs
     * without such a child.
     */
    private fun busy() = ShadowDialog.getShownDialogs().any {
        it.isShowing && it.findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0) is ProgressBar
    }

    /** Waits until the screen's progress spinner is gone, i.e. the server has answered. */
    private fun settle() = idleUntil { !busy() }

    /** Text of the message dialog showing now, or null. */
    private fun message() = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(R.id.alertMessage) != null }
        ?.findViewById<TextView>(R.id.alertMessage)?.text?.toString()

    /**
     * Idles after the click, so the next check sees what the click caused.
     */
    private fun Activity.tap(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Measures the list at exactly 1000 wide and at most 4000 tall, then lays it out, because
     * RecyclerView creates and binds rows only during layout. Without this,
     * findViewHolderForAdapterPosition returns null and the !! throws. Each call lays the list out
     * again, so rows reflect the adapter's current data.
     */
    private fun RecyclerView.row(i: Int): View {
        measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1000, measuredHeight)
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * An itemCount of 0 gives an empty list. A row that falls past the 4000-pixel height has no
     * holder and fails inside row.
     */
    private fun RecyclerView.labels() = (0 until adapter!!.itemCount).map { row(it).findViewById<TextView>(R.id.lblTimings).text.toString() }

    /** Taps row [i] of the open pick list (services or doctors dialog). */
    private fun AppCompatActivity.choose(tag: String, i: Int) {
        // The list is filled from a server answer, so the loading dialog must be gone before its
        // rows can be read.
        settle()
        // The dialog is found by its fragment tag and cast directly, so an absent or differently
        // tagged dialog fails here instead of giving null.
        val list = (supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireView().findViewById<RecyclerView>(R.id.recyclerView)
        list.row(i).findViewById<TextView>(R.id.tvTitle).performClick()
        idle()
    }

    /** Picks the first service and its first doctor (Physiotherapy, Dr. Ali Hassan), then [date] in the date picker. */
    private fun AppCompatActivity.chooseAll(date: LocalDate) {
        // Service comes before doctor and doctor before date; the original booking screen refuses
        // a date before a doctor, as bookAppointmentScreenLoadsChoicesAndReturnsToMain checks.
        tap(R.id.selectServiceLayout)
        choose("servicesDialog", 0)
        tap(R.id.selectDoctorLayout)
        choose("doctorsDialog", 0)
        tap(R.id.selectDateLayout)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months count from 0, so June (monthValue 6) is passed as 5.
        picker.updateDate(date.year, date.monthValue - 1, date.dayOfMonth)
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        // Confirming the date loads that day's time slots, so the spinner must clear before the
        // grid is read.
        settle()
    }

    private fun grid(a: Activity) = a.findViewById<RecyclerView>(R.id.timingsRecyclerView)

    @Test
    fun newPatientBooksAndGoesToPayment() {
        val a = Robolectric.buildActivity(BookAppointmentActivityNew::class.java).setup().get()
        settle()
        val civil = a.findViewById<EditText>(R.id.civilIdEdit)
        // Eleven digits are not yet a full civil id. The test expects no lookup (no spinner) and
        // the name field still locked. Only the twelfth digit, appended next, starts the lookup
        // that unlocks the form.
        civil.setText("29901010123")
        assertFalse(busy())
        assertFalse(a.findViewById<EditText>(R.id.fullNameEdit).isEnabled)
        civil.append("4")
        settle()
        assertTrue(a.findViewById<EditText>(R.id.fullNameEdit).isEnabled && a.findViewById<Button>(R.id.btnBookNow).isEnabled)
        a.findViewById<EditText>(R.id.fullNameEdit).setText("Omar Ali")
        a.findViewById<EditText>(R.id.emailEdit).setText("omar@example.com")
        a.findViewById<EditText>(R.id.mobileNoEdit).setText("99887766")
        // With the form filled but nothing picked, booking must stop at the first missing choice,
        // the service.
        a.tap(R.id.btnBookNow)
        assertEquals("Please select the service", message())
        a.chooseAll(day)
        assertEquals("Physiotherapy / Dr. Ali Hassan / $dayText / Payment (KWD 25.000)",
            listOf(R.id.selectServiceTxt, R.id.selectDoctorTxt, R.id.selectDateTxt, R.id.lblPayment).joinToString(" / ") { a.text(it) })
        // The grid lists each offered slot label in adapter order; row 1 here is 10:00 AM.
        assertEquals(listOf("09:00 AM", "10:00 AM", "11:00 AM"), grid(a).labels())
        a.tap(R.id.btnBookNow)
        assertEquals("Please select the time slot", message())
        // Picks 10:00 AM, the time the payment page must name at the end.
        grid(a).row(1).performClick()
        a.tap(R.id.btnBookNow)
        assertEquals("Please accept Terms & Conditions", message())
        a.tap(R.id.termsConditionsCheckbox)
        a.tap(R.id.btnBookNow)
        settle()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(PaymentActivity::class.java.name, next.component!!.className)
        // Fetches the page the payment activity was given in its Url extra and checks that it
        // describes this booking.
        val page = URL(next.getStringExtra("Url")).readText()
        assertTrue(page, page.contains("Physiotherapy") && page.contains("Dr. Ali Hassan, $dayText 10:00 AM"))
    }

    @Test
    fun knownCivilIdIsSentToLogin() {
        val a = Robolectric.buildActivity(BookAppointmentActivityNew::class.java).setup().get()
        settle()
        // Twelve digits at once start the lookup. This id belongs to an existing member, so the
        // form stays locked and the dialog's OK leads to login.
        a.findViewById<EditText>(R.id.civilIdEdit).setText("285010112345")
        settle()
        assertEquals("You are already member. Please login...", message())
        assertFalse(a.findViewById<EditText>(R.id.fullNameEdit).isEnabled || a.findViewById<Button>(R.id.btnBookNow).isEnabled)
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnOk).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun bookAppointmentScreenLoadsChoicesAndReturnsToMain() {
        val a = Robolectric.buildActivity(BookAppointmentActivity::class.java).setup().get()
        settle()
        // Tapping the date before any doctor is chosen must only prompt.
        a.tap(R.id.selectDateLayout)
        assertEquals("Please select doctor then select the date and slots", message())
        a.chooseAll(day)
        assertEquals("Physiotherapy / Dr. Ali Hassan / $dayText",
            listOf(R.id.selectServiceTxt, R.id.selectDoctorTxt, R.id.selectDateTxt).joinToString(" / ") { a.text(it) })
        assertEquals(View.VISIBLE, grid(a).visibility)
        assertEquals(listOf("09:00 AM", "10:00 AM", "11:00 AM"), grid(a).labels())
        // Reopening the picker starts on the chosen day.
        a.tap(R.id.selectDateLayout)
        val picker = (ShadowDialog.getLatestDialog() as DatePickerDialog).datePicker
        // The reopened picker's month is zero-based, so it is compared with monthValue minus one.
        assertEquals(listOf(day.year, day.monthValue - 1, day.dayOfMonth), listOf(picker.year, picker.month, picker.dayOfMonth))
        ShadowDialog.getLatestDialog().dismiss()
        a.tap(R.id.btnBookNow)
        // This screen reports a missing terms tick with a toast, not the alert dialog used by the
        // new-patient screen.
        assertEquals("Please accept Terms & Conditions", ShadowToast.getTextOfLatestToast())
        a.tap(R.id.termsConditionsCheckbox)
        a.tap(R.id.btnBookNow)
        assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        // Booking here returns to MainActivity and closes this screen.
        assertTrue(a.isFinishing)
    }

    @Test
    fun loggedInPatientBooksFromFragmentAndSeesPayment() {
        loggedIn()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        settle()
        main.supportFragmentManager.beginTransaction().replace(R.id.fragment_container, BookAnAppointmentFragment()).commit()
        // idle lets the fragment transaction commit, and settle then waits for the fragment's own
        // loading.
        idle()
        settle()
        // Seed: Dr. Ali Hassan's 09:00 AM slot on 15-06-2030 is already taken.
        main.chooseAll(LocalDate.of(2030, 6, 15))
        // The fragment writes the fee as amount then currency, unlike the activity's "KWD 25.000".
        assertEquals("Payment (25.000 KWD)", main.text(R.id.lblPayment))
        assertEquals(listOf("09:00 AM", "10:00 AM", "11:00 AM"), grid(main).labels())
        // Row 0 is the already taken 09:00 AM slot. Tapping it must not select it, so booking with
        // terms ticked still asks for a slot.
        grid(main).row(0).performClick()
        main.tap(R.id.termsConditionsCheckbox)
        main.tap(R.id.btnBookNow)
        assertEquals("Please select the time slot", message())
        grid(main).row(1).performClick()
        // Clicked without idling, so the booking request is still unanswered when the activity is
        // paused, saved and stopped next.
        main.findViewById<View>(R.id.btnBookNow).performClick()
        // The user leaves the app before the answer; the payment screen is there on return.
        controller.pause().saveInstanceState(Bundle()).stop()
        idle()
        controller.restart().resume()
        // The test requires the answer that arrived while stopped to end in PaymentFragment once
        // the activity is back.
        idleUntil { main.supportFragmentManager.findFragmentById(R.id.fragment_container) is PaymentFragment }
        val shown = main.supportFragmentManager.findFragmentById(R.id.fragment_container)
        val page = URL(shown!!.requireArguments().getString("Url")).readText()
        assertTrue(page, page.contains("Dr. Ali Hassan, 15-06-2030 10:00 AM"))
    }
}
