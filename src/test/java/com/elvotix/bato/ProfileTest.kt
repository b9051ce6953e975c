/*
 * Exercises the patient profile and change-password screens of MainActivity against the test
 * server. openProfile and openChangePassword reach each screen through the taps a user makes. The
 * small helpers read texts, type, or click and idle, and pick chooses a row from a picker dialog.
 * stored reads patient 1001's record straight from the server, so tests can check what an update
 * saved apart from what the screen shows. Tests that need other seed data stop the server, start a
 * new one from an edited seed and publish its URL in the bato.api.url property before logging in.
 */
package com.elvotix.bato

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import clinic.stub.ClinicApiServer
import com.elvotix.bato.activities.LoginActivity
import com.elvotix.bato.activities.MainActivity
import com.elvotix.bato.fragments.ChangePasswordFragment
import com.elvotix.bato.fragments.MyProfileFromHomeFragment
import com.elvotix.bato.util.MyApplication
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL

class ProfileTest : AppTest() {

    /**
     * Builds a fresh activity on each call, so a reopened profile loads its data from the server
     * again.
     */
    private fun main(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * The !! fails at once if nothing is in the fragment container.
     */
    private fun shown(a: MainActivity) = a.supportFragmentManager.findFragmentById(R.id.fragment_container)!!
    private fun text(a: MainActivity, id: Int) = a.findViewById<TextView>(id).text.toString()
    /**
     * Reads the most recently shown dialog even if it has since been dismissed; gives null when
     * there is no dialog or it has no alertMessage view.
     */
    private fun message() = ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.alertMessage)?.text?.toString()
    private fun click(a: MainActivity, id: Int) { a.findViewById<View>(id).performClick(); idle() }
    /** Taps [id], waits for any request it sent to be answered, then returns the message shown (a server answer would replace it). */
    private fun submit(a: MainActivity, id: Int): String? { click(a, id); return message() }
    private fun type(a: MainActivity, id: Int, s: String) = a.findViewById<EditText>(id).setText(s)

    /** Opens the profile as a user does: Home's View Details, or My Account's My Profile row. */
    private fun openProfile(fromHome: Boolean = true): MainActivity {
        val a = main()
        idle()
        // Home's View Details button, or the My Account tab then its My Profile row; both must
        // land on the same fragment.
        if (fromHome) click(a, R.id.btnViewDetails) else {
            a.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.navigation_my_account
            idle()
            click(a, R.id.myProfileLayout)
        }
        assertTrue(shown(a) is MyProfileFromHomeFragment)
        // Waits until the surgeries field has text, taken as the sign that the server's details
        // are on screen; a patient with an empty surgeries field would never satisfy this wait.
        idleUntil { text(a, R.id.surgeriesTxt).isNotEmpty() }
        return a
    }

    /** Picks the row at [pos] in the picker dialog that a tap on [id] opens. */
    private fun pick(a: MainActivity, id: Int, pos: Int) {
        click(a, id)
        // The newest DialogFragment in the activity's manager is taken as the picker the tap
        // opened.
        val dialog = a.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last()
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // measure(0, 0) passes UNSPECIFIED specs; the 1000 by 2000 layout then makes the
        // RecyclerView bind its rows, so the holder at pos exists.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        list.findViewHolderForAdapterPosition(pos)!!.itemView.findViewById<View>(R.id.tvTitle).performClick()
        idle()
    }

    /** Patient 1001's details as the server holds them. */
    private fun stored() = JsonParser.parseString(
        URL(System.getProperty("bato.api.url") + "personal_details?file_number=1001").readText()
    ).asJsonObject.getAsJsonArray("data")[0].asJsonObject

    @Test
    fun profileShowsPersonalAndMedicalFromServer() {
        loggedIn("1002")
        val a = openProfile()
        assertEquals("Khaled Nasser", text(a, R.id.nameTxt))
        assertEquals("1002", text(a, R.id.fileNoTxt))
        assertEquals("khaled@example.com", text(a, R.id.emailTxt))
        assertEquals("66654321", text(a, R.id.mobileTxt))
        assertEquals("290070154321", text(a, R.id.civilIdTxt))
        assertEquals("Male", text(a, R.id.genderTxt))
        assertEquals("03-09-1990", text(a, R.id.dobTxt))
        assertEquals("O+", text(a, R.id.bloodGroupTxt))
        assertEquals("Single", text(a, R.id.maritalStatusTxt))
        assertEquals("178", text(a, R.id.heightTxt))
        assertEquals("80", text(a, R.id.weightTxt))
        // The medical fields stay hidden until the second tab is selected, which also hides the
        // personal fields.
        assertEquals(View.GONE, a.findViewById<View>(R.id.medicalLayout).visibility)
        a.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.medicalLayout).visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.personalLayout).visibility)
        assertEquals("None", text(a, R.id.allergiesTxt))
        assertEquals("Salbutamol", text(a, R.id.currentMedicationTxt))
        assertEquals("None", text(a, R.id.pastMedicationTxt))
        assertEquals("Asthma", text(a, R.id.chronicDiseaseTxt))
        assertEquals("None", text(a, R.id.injuriesTxt))
        assertEquals("None", text(a, R.id.surgeriesTxt))
    }

    @Test
    fun myAccountRowOpensSameProfileInArabicWords() {
        // In Arabic, the gender and marital status words are expected in Arabic, while free text
        // such as name and surgeries appears as stored.
        loggedIn("1001", MyApplication.LOCALE_ARABIC)
        val a = openProfile(fromHome = false)
        assertEquals("Sara Ahmed", text(a, R.id.nameTxt))
        assertEquals("أنثى", text(a, R.id.genderTxt))
        assertEquals("متزوج", text(a, R.id.maritalStatusTxt))
        assertEquals("Appendectomy (2010)", text(a, R.id.surgeriesTxt))
    }

    @Test
    fun updateStoresDetailsAndReloadShowsThem() {
        loggedIn()
        var a = openProfile()
        type(a, R.id.nameTxt, "Sara A. Ali")
        type(a, R.id.emailTxt, "sara.ali@example.com")
        type(a, R.id.mobileTxt, "55598765")
        type(a, R.id.civilIdTxt, "285010199999")
        type(a, R.id.heightTxt, "166")
        type(a, R.id.weightTxt, "60")
        // Per the assertions below, gender row 0 is Male, blood group row 7 is O-, and marital
        // status row 2 is Divorced.
        pick(a, R.id.genderTxt, 0)
        pick(a, R.id.bloodGroupTxt, 7)
        pick(a, R.id.maritalStatusTxt, 2)
        assertEquals("Male", text(a, R.id.genderTxt))
        assertEquals("O-", text(a, R.id.bloodGroupTxt))
        assertEquals("Divorced", text(a, R.id.maritalStatusTxt))
        click(a, R.id.dobTxt)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // The picker opens on the stored birth date: year 1985 and month 3, which is April since
        // months count from 0.
        assertEquals(1985, picker.datePicker.year)
        assertEquals(3, picker.datePicker.month)
        // Month 6 is July, so this sets 5 July 1986, shown as 05-07-1986.
        picker.updateDate(1986, 6, 5)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("05-07-1986", text(a, R.id.dobTxt))
        click(a, R.id.btnUpdate)
        idleUntil { message() == "Your details submitted successfully" }

        // A fresh activity reloads the profile, so these values come from the server and not from
        // the edited fields.
        a = openProfile()
        assertEquals("Sara A. Ali", text(a, R.id.nameTxt))
        assertEquals("sara.ali@example.com", text(a, R.id.emailTxt))
        assertEquals("55598765", text(a, R.id.mobileTxt))
        assertEquals("285010199999", text(a, R.id.civilIdTxt))
        assertEquals("Male", text(a, R.id.genderTxt))
        assertEquals("05-07-1986", text(a, R.id.dobTxt))
        assertEquals("O-", text(a, R.id.bloodGroupTxt))
        assertEquals("Divorced", text(a, R.id.maritalStatusTxt))
        assertEquals("166", text(a, R.id.heightTxt))
        assertEquals("60", text(a, R.id.weightTxt))
    }

    @Test
    fun updateWithEmptyRequiredFieldShowsMessageAndSendsNothing() {
        // A patient with no recorded gender, as the booking form registers them.
        server.stop()
        // The seed is edited as a JSON tree, so its formatting does not matter; the first
        // patient's gender is blanked.
        val seed = JsonParser.parseString(File("stubs/clinic-data.json").readText()).asJsonObject
        seed.getAsJsonArray("patients")[0].asJsonObject.addProperty("gender", "")
        server = ClinicApiServer(seed.toString())
        System.setProperty("bato.api.url", server.start())
        loggedIn()
        val a = openProfile()
        // Weight is changed, so any update that reached the server would show in stored, where it
        // must stay 62.
        type(a, R.id.weightTxt, "99")
        // Each required text field is cleared alone, checked for its prompt, then restored, so the
        // next check meets only one missing field.
        for ((id, msg) in listOf(
            R.id.nameTxt to "Please enter your name", R.id.emailTxt to "Please enter your email id",
            R.id.mobileTxt to "Please enter your mobile number", R.id.civilIdTxt to "Please enter your civil Id number"
        )) {
            val before = text(a, id)
            type(a, id, "")
            assertEquals(msg, submit(a, R.id.btnUpdate))
            type(a, id, before)
        }
        // The gender check runs only once every text field passes, so it is tested last.
        assertEquals("", text(a, R.id.genderTxt))
        assertEquals("Please select your gender", submit(a, R.id.btnUpdate))
        assertEquals("62", stored().get("weight").asString)
        // A refusal from the server is shown as it words it, and nothing is stored.
        pick(a, R.id.genderTxt, 1)
        type(a, R.id.civilIdTxt, "290070154321")
        click(a, R.id.btnUpdate)
        idleUntil { message() == "Civil id belongs to another patient" }
        assertEquals("62", stored().get("weight").asString)
    }

    private fun openChangePassword(): MainActivity {
        val a = main()
        idle()
        a.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.navigation_my_account
        idle()
        click(a, R.id.changePasswordLayout)
        assertTrue(shown(a) is ChangePasswordFragment)
        return a
    }

    /**
     * Does not idle, so callers wait for the login result themselves.
     */
    private fun login(password: String): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.fileNumberEdit).setText("1001")
        login.findViewById<EditText>(R.id.passwordEdit).setText(password)
        login.findViewById<Button>(R.id.btnLogin).performClick()
        return login
    }

    @Test
    fun changePasswordStoresNewPasswordForLogin() {
        loggedIn()
        val a = openChangePassword()
        // A space typed at the end belongs to the password.
        type(a, R.id.newPasswordEdit, "newpass7 ")
        type(a, R.id.confirmPasswordEdit, "newpass7 ")
        click(a, R.id.btnChangePassword)
        idleUntil { message() == "Password Changed Successfully" }
        // A successful change clears the new password field.
        assertEquals("", text(a, R.id.newPasswordEdit))

        val old = login("secret1")
        idleUntil { message() == "Invalid Credentials" }
        // A rejected login must not start any activity.
        assertEquals(null, shadowOf(old).nextStartedActivity)
        val ok = login("newpass7 ")
        idleUntil { shadowOf(ok).nextStartedActivity?.component?.className == MainActivity::class.java.name }
    }

    @Test
    fun changePasswordChecksFieldsAndEyeIconsToggle() {
        loggedIn()
        val a = openChangePassword()
        // The checks run in order: empty new password, empty confirmation, then a mismatch of
        // abc123 against abc124.
        assertEquals("Please enter new password", submit(a, R.id.btnChangePassword))
        type(a, R.id.newPasswordEdit, "abc123")
        assertEquals("Please confirm new password", submit(a, R.id.btnChangePassword))
        type(a, R.id.confirmPasswordEdit, "abc124")
        assertEquals("Password Mismatch", submit(a, R.id.btnChangePassword))

        for ((edit, eye) in listOf(R.id.newPasswordEdit to R.id.newPasswordImg, R.id.confirmPasswordEdit to R.id.confirmPasswordImg)) {
            val field = a.findViewById<EditText>(edit)
            val icon = a.findViewById<ImageView>(eye)
            assertTrue(field.transformationMethod is PasswordTransformationMethod)
            // The first tap shows the text plainly with the password_invisible icon; the second
            // masks it again with password_visible.
            click(a, eye)
            assertFalse(field.transformationMethod is PasswordTransformationMethod)
            assertEquals(R.drawable.password_invisible, shadowOf(icon.drawable).createdFromResId)
            click(a, eye)
            assertTrue(field.transformationMethod is PasswordTransformationMethod)
            assertEquals(R.drawable.password_visible, shadowOf(icon.drawable).createdFromResId)
        }
    }
}
