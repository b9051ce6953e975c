/*
 * Robolectric tests of the My Treatments screen of MainActivity: each test opens a record through
 * openRecord, which must run first because it sets the activity field the other helpers read. The
 * flow switches the bottom navigation to My Treatments, waits for the treatment list, taps one
 * treatment and waits for its visit list. The tests then expand a visit and check its details, its
 * chat and the one-message-until-reply rule. Helpers run a full measure and layout pass before
 * reading rows, because RecyclerView creates view holders only for rows that have been laid out.
 */
package com.elvotix.bato

import android.view.View
import android.view.View.MeasureSpec
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elvotix.bato.activities.MainActivity
import com.elvotix.bato.fragments.MyTreatmentsFragment
import com.elvotix.bato.fragments.TreatmentRecordFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class TreatmentsTest : AppTest() {

    /**
     * Set only by openRecord; any helper used before it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var activity: MainActivity


    private fun list(id: Int): RecyclerView = activity.findViewById<RecyclerView>(id).also { it.layout() }

    /**
     * Measures from rootView so the whole window tree is sized: 1080 px wide exactly, at most 5000
     * px tall. Rows below 5000 px get no view holder.
     */
    private fun View.layout() {
        val root = rootView
        root.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(5000, MeasureSpec.AT_MOST))
        root.layout(0, 0, root.measuredWidth, root.measuredHeight)
    }

    /**
     * Lays out again first so that clicks and adapter updates since the last pass are reflected;
     * the !! throws when position i is off screen or out of range.
     */
    private fun RecyclerView.row(i: Int): View = also { it.layout() }.findViewHolderForAdapterPosition(i)!!.itemView

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Gives one entry per adapter position, in adapter order; an empty adapter gives an empty
     * list.
     */
    private fun RecyclerView.texts(id: Int) = (0 until adapter!!.itemCount).map { row(it).text(id) }

    /** Opens My Treatments, waits for the list and taps the treatment named [name]. */
    private fun openRecord(name: String): RecyclerView {
        // loggedIn() runs before the activity is built, so the activity sees its effect from
        // onCreate on.
        loggedIn()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // Setting selectedItemId runs the navigation listener as a tap would.
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.navigation_my_treatments
        // Safe calls because the list view and its adapter may not exist until the fragment is
        // attached and the data has arrived.
        idleUntil { activity.findViewById<RecyclerView>(R.id.myTreatmentsRecyclerView)?.adapter?.itemCount == 2 }
        val treatments = list(R.id.myTreatmentsRecyclerView)
        assertEquals(listOf("Physiotherapy", "Dental Care"), treatments.texts(R.id.lblTreatmentName))
        // indexOf gives the adapter position, e.g. "Dental Care" gives 1; a missing name gives -1,
        // and row(-1) fails on the !!.
        treatments.row(treatments.texts(R.id.lblTreatmentName).indexOf(name)).performClick()
        // Exactly one visit is expected in the opened record.
        idleUntil { activity.findViewById<RecyclerView>(R.id.treatmentRecordRecyclerView)?.adapter?.itemCount == 1 }
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is TreatmentRecordFragment)
        assertEquals(name, activity.findViewById<TextView>(R.id.titleTxt).text.toString())
        return list(R.id.treatmentRecordRecyclerView)
    }

    /** Opens the Physiotherapy record with its first visit open. */
    private fun openFirstVisit(): RecyclerView = openRecord("Physiotherapy").also {
        // Tapping layout1 toggles the visit open; idle() lets the toggle reach the layout.
        it.row(0).findViewById<View>(R.id.layout1).performClick()
        idle()
    }

    private fun chat(visit: View) = visit.findViewById<RecyclerView>(R.id.chatMsgRecyclerView).let { c ->
        c.layout()
        (0 until c.adapter!!.itemCount).map { c.row(it).text(R.id.lblName) + " " + c.row(it).text(R.id.lblMsg) }
    }

    @Test
    fun myTreatmentsOpenTheRecordOfEachVisit() {
        val record = openRecord("Physiotherapy")
        var visit = record.row(0)
        assertEquals("12-01-2025", visit.text(R.id.lblTreatmentDate))
        assertEquals(View.GONE, visit.findViewById<View>(R.id.pnlDescription).visibility)
        visit.findViewById<View>(R.id.layout1).performClick()
        idle()
        // Row fetched again after the click, since the adapter may have rebound or replaced the
        // earlier item view.
        visit = record.row(0)
        assertEquals(View.VISIBLE, visit.findViewById<View>(R.id.pnlDescription).visibility)
        assertEquals("Dr. Ali Hassan", visit.text(R.id.lblDoctorName))
        assertEquals("Lower back pain, 6 sessions planned.", visit.text(R.id.lblDescription))
        assertEquals("Good progress, keep the daily stretches.", visit.text(R.id.lblDoctorsFeedback))
        assertEquals(1, visit.findViewById<RecyclerView>(R.id.imagesRecyclerView).adapter!!.itemCount)
        assertEquals(listOf("Sara Ahmed: Can I swim this week?", "Dr. Ali Hassan: Yes, gently."), chat(visit))
        // A second tap on layout1 collapses the visit again.
        visit.findViewById<View>(R.id.layout1).performClick()
        idle()
        assertEquals(View.GONE, record.row(0).findViewById<View>(R.id.pnlDescription).visibility)
    }

    /**
     * Null when there is no dialog, when the latest one is not showing, or when it has no
     * alertMessage view; only the latest dialog is read.
     */
    private fun dialogText() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(R.id.alertMessage)?.text?.toString()

    @Test
    fun messageToDoctorIsSentOnceUntilTheReply() {
        val record = openFirstVisit()
        var visit = record.row(0)
        val send = visit.findViewById<Button>(R.id.btnSend)
        assertEquals("You can send only one message at a time", visit.text(R.id.lblNote))
        assertTrue(send.isEnabled)

        // Count taken before the tap so that the next check can tell exactly how many dialogs the
        // tap opened.
        val shown = ShadowDialog.getShownDialogs().size
        send.performClick()
        idle()
        assertEquals("Please enter your query", dialogText())
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size) // no progress: nothing was sent
        // Closes the alert so the next dialogText() cannot match this one.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnOk).performClick()
        // The server refuses a message of spaces, and its reason is shown.
        visit.findViewById<EditText>(R.id.queryEdit).setText("   ")
        send.performClick()
        // Polled rather than idled once, since this answer comes back asynchronously.
        idleUntil { dialogText() == "Please enter your query" }
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnOk).performClick()
        idle()

        visit = record.row(0)
        visit.findViewById<EditText>(R.id.queryEdit).setText("May I run again?")
        visit.findViewById<Button>(R.id.btnSend).performClick()
        idleUntil { dialogText() == "Message sent successfully" }
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnOk).performClick()
        // Waits for three chat rows: the two shown earlier plus the new message.
        idleUntil { record.row(0).findViewById<RecyclerView>(R.id.chatMsgRecyclerView).adapter!!.itemCount == 3 }
        // The refreshed record keeps the opened visit open.
        visit = record.row(0)
        assertEquals(View.VISIBLE, visit.findViewById<View>(R.id.pnlDescription).visibility)
        assertEquals("Sara Ahmed: May I run again?", chat(visit).last())
        // After a sent message the note changes and Send is disabled until a reply.
        assertEquals("You can send another message after the doctor replies", visit.text(R.id.lblNote))
        assertFalse(visit.findViewById<Button>(R.id.btnSend).isEnabled)
    }

    @Test
    fun leavingBeforeTheReplyKeepsTheAppRunning() {
        val record = openFirstVisit()
        val visit = record.row(0)
        visit.findViewById<EditText>(R.id.queryEdit).setText("May I run again?")
        // Back is tapped without idling, so the send answer arrives only after the record screen
        // has been left.
        visit.findViewById<Button>(R.id.btnSend).performClick()
        activity.findViewById<View>(R.id.btnBack).performClick()
        idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is MyTreatmentsFragment)
        // No dialog may still be showing once the app is back on the treatment list.
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
    }
}
