/*
 * Checks the splash, language, login and main screens: where each leads, what it stores in
 * AppPrefs and what it shows. open() builds and sets up an activity from an optional intent, and
 * next() opens the activity that another one started, so a test can follow the app from screen to
 * screen. Logins go to the test server, and the test waits for the answer dialog or for the login
 * screen to finish before checking prefs. Language choices are checked both through stored prefs
 * and through the Arabic or English text the next screen shows.
 */
package com.elvotix.bato

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.elvotix.bato.activities.LoginActivity
import com.elvotix.bato.activities.MainActivity
import com.elvotix.bato.activities.SelectLanguageActivity
import com.elvotix.bato.activities.SplashActivity
import com.elvotix.bato.fragments.ChangePasswordFragment
import com.elvotix.bato.fragments.HomeFragment
import com.elvotix.bato.fragments.MyAccountFragment
import com.elvotix.bato.fragments.MyAppointmentsFragment
import com.elvotix.bato.fragments.MyPointsFragment
import com.elvotix.bato.fragments.MyProfileFromHomeFragment
import com.elvotix.bato.fragments.MyTreatmentsFragment
import com.elvotix.bato.util.AppPrefs
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.onesignal.OneSignal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

class LoginAndMainTest : AppTest() {

    /**
     * Passing the started intent on keeps its extras and action for the new activity.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    /** The activity [from] started next, opened from its intent. */
    private fun next(from: Activity): Activity {
        // nextStartedActivity removes the intent it returns; if nothing was started it is null and
        // the component lookup throws, failing the test.
        val intent = shadowOf(from).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        return open(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()
    private fun dialogText() = dialog().findViewById<TextView>(R.id.alertMessage).text.toString()
    private fun click(d: Dialog, id: Int) { d.findViewById<View>(id).performClick(); idle() }

    private fun splashTarget(): String {
        val splash = open(SplashActivity::class.java)
        // Advances the main looper by three seconds; the splash must have finished by then, and
        // the name of the activity it started is returned.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertTrue(splash.isFinishing)
        return shadowOf(splash).nextStartedActivity.component!!.className
    }

    private fun MainActivity.shown() = supportFragmentManager.findFragmentById(R.id.fragment_container)!!
    private fun MainActivity.tab(id: Int) { idle(); findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = id; idle() }

    /**
     * Only fills the fields and clicks: callers must wait for the server's answer themselves.
     */
    private fun logIn(login: Activity, fileNumber: String, password: String) {
        login.findViewById<EditText>(R.id.fileNumberEdit).setText(fileNumber)
        login.findViewById<EditText>(R.id.passwordEdit).setText(password)
        login.findViewById<Button>(R.id.btnLogin).performClick()
    }

    @Test
    fun splashOpensMainWhenLoggedInElseLogin() {
        // With the language already marked chosen, splash opens LoginActivity for a logged-out
        // user and MainActivity once loggedIn() has run.
        AppPrefs.setLanguageSelected(context, true)
        assertEquals(LoginActivity::class.java.name, splashTarget())
        loggedIn()
        assertEquals(MainActivity::class.java.name, splashTarget())
    }

    @Test
    fun choosingLanguageStoresItAndOpensNextScreen() {
        val english = open(SelectLanguageActivity::class.java)
        english.findViewById<Button>(R.id.btnEnglish).performClick()
        // English stores locale en and language id 1, Arabic further down stores ar and 2, and
        // both set the selected flag.
        assertEquals(listOf("en", "1", true), listOf(AppPrefs.getLocale(context), AppPrefs.getLanguageId(context), AppPrefs.isLanguageSelected(context)))
        val loginEn = next(english)
        assertTrue(loginEn is LoginActivity)
        assertEquals("Forgot password?", loginEn.findViewById<TextView>(R.id.forgotPasswordTxt).text.toString())

        val arabic = open(SelectLanguageActivity::class.java)
        arabic.findViewById<Button>(R.id.btnArabic).performClick()
        assertEquals(listOf("ar", "2", true), listOf(AppPrefs.getLocale(context), AppPrefs.getLanguageId(context), AppPrefs.isLanguageSelected(context)))
        val loginAr = next(arabic)
        assertEquals("نسيت كلمة المرور؟", loginAr.findViewById<TextView>(R.id.forgotPasswordTxt).text.toString())
        loginAr.findViewById<Button>(R.id.btnLogin).performClick()
        // Clicking login with empty fields on the Arabic login screen shows the file number
        // message in Arabic.
        assertEquals("الرجاء إدخال رقم الملف الخاص بك", dialogText())

        // Already logged in: the choice leads straight to the main screen, in Arabic.
        loggedIn(locale = "en")
        val again = open(SelectLanguageActivity::class.java)
        again.findViewById<Button>(R.id.btnArabic).performClick()
        val main = next(again)
        assertTrue(main is MainActivity && again.isFinishing)
        assertEquals("رجوع", main.findViewById<Button>(R.id.btnBack).text.toString())
    }

    @Test
    fun loginWithServerOpensMain() {
        AppPrefs.setLanguageSelected(context, true)
        val login = open(LoginActivity::class.java)
        logIn(login, "1002", "wrong")
        // Login shows two dialogs in turn, a progress dialog and then the alert with the server's
        // answer, so waiting for two means the answer has come.
        idleUntil { ShadowDialog.getShownDialogs().size == 2 }
        assertEquals("Invalid Credentials", dialogText())
        assertFalse(AppPrefs.isLoggedIn(context))

        logIn(login, "1002", "secret2")
        idleUntil { login.isFinishing }
        // A successful login stores the logged-in flag, the server's user id 2, the file number
        // and the user's name.
        assertEquals(listOf(true, "2", "1002"), listOf(AppPrefs.isLoggedIn(context), AppPrefs.getUserId(context), AppPrefs.getUserFileNumber(context)))
        assertEquals("Khaled Nasser", AppPrefs.getUserName(context))
        // The file number is also set as the OneSignal external user id.
        assertEquals("1002", OneSignal.externalUserId)
        val main = next(login) as MainActivity
        assertTrue(main.shown() is HomeFragment)
    }

    @Test
    fun emptyLoginFieldsShowMessageAndSendNothing() {
        val login = open(LoginActivity::class.java)
        login.findViewById<Button>(R.id.btnLogin).performClick()
        assertEquals("Please enter your file number", dialogText())
        login.findViewById<EditText>(R.id.fileNumberEdit).setText("1001")
        login.findViewById<Button>(R.id.btnLogin).performClick()
        assertEquals("Please enter your password", dialogText())
        idle()
        // Only the two messages were shown: no progress spinner, no answer, nothing started.
        assertEquals(2, ShadowDialog.getShownDialogs().size)
        assertNull(shadowOf(login).nextStartedActivity)

        val password = login.findViewById<EditText>(R.id.passwordEdit)
        val eye = login.findViewById<ImageView>(R.id.passwordImg)
        // The eye toggles the password between hidden and shown, and its icon switches between
        // password_invisible while shown and password_visible while hidden.
        assertTrue(password.transformationMethod is PasswordTransformationMethod)
        eye.performClick()
        assertFalse(password.transformationMethod is PasswordTransformationMethod)
        assertEquals(R.drawable.password_invisible, shadowOf(eye.drawable).createdFromResId)
        eye.performClick()
        assertTrue(password.transformationMethod is PasswordTransformationMethod)
        assertEquals(R.drawable.password_visible, shadowOf(eye.drawable).createdFromResId)
    }

    @Test
    fun forgotPasswordCallsClinicOncePermitted() {
        val login = open(LoginActivity::class.java)
        login.findViewById<TextView>(R.id.forgotPasswordTxt).performClick()
        val d = dialog()
        assertEquals("Contact admin to reset your password", dialogText())
        assertEquals("Call", d.findViewById<Button>(R.id.btnOk).text.toString())
        // Call closes the dialog and only asks for CALL_PHONE; no call intent is started before
        // the permission is granted.
        click(d, R.id.btnOk)
        assertFalse(d.isShowing)
        val asked = shadowOf(login).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CALL_PHONE), asked.requestedPermissions.toList())
        assertNotEquals(Intent.ACTION_CALL, shadowOf(login).nextStartedActivity?.action)

        shadowOf(login.application).grantPermissions(Manifest.permission.CALL_PHONE)
        // Granting in the shadow application and then delivering the result with the same request
        // code makes the screen place the call to the clinic's tel number.
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val call = shadowOf(login).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:+965 55501234", call.data.toString())
    }

    @Test
    fun bottomTabsShowTheirScreensAndBackReturns() {
        loggedIn()
        val main = open(MainActivity::class.java)
        val back = main.findViewById<Button>(R.id.btnBack)
        assertTrue(main.shown() is HomeFragment)
        // Each bottom tab shows its own fragment class; the map ends on Home, so the next steps
        // start there.
        mapOf(
            R.id.navigation_my_treatments to MyTreatmentsFragment::class.java,
            R.id.navigation_my_appointments to MyAppointmentsFragment::class.java,
            R.id.navigation_my_points to MyPointsFragment::class.java,
            R.id.navigation_my_account to MyAccountFragment::class.java,
            R.id.navigation_home to HomeFragment::class.java,
        ).forEach { (item, cls) -> main.tab(item); assertEquals(cls, main.shown().javaClass) }

        // Home's "view details" opens the profile; back returns to Home.
        main.shown().requireView().findViewById<Button>(R.id.btnViewDetails).performClick(); idle()
        assertTrue(main.shown() is MyProfileFromHomeFragment)
        assertEquals(View.VISIBLE, back.visibility)
        // Back from the profile returns to Home and selects the home tab again.
        back.performClick(); idle()
        assertTrue(main.shown() is HomeFragment)
        assertEquals(R.id.navigation_home, main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId)

        // A screen pushed from My Account is popped by the header back button.
        main.tab(R.id.navigation_my_account)
        main.shown().requireView().findViewById<View>(R.id.changePasswordLayout).performClick(); idle()
        assertTrue(main.shown() is ChangePasswordFragment)
        back.performClick(); idle()
        assertTrue(main.shown() is MyAccountFragment)
        // On the My Account root the header back button is hidden again.
        assertEquals(View.GONE, back.visibility)
    }

    @Test
    fun recreatedMainKeepsItsTabAndScreen() {
        loggedIn()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().tab(R.id.navigation_my_appointments)
        // After recreation the same tab stays selected and My Appointments is still shown.
        val main = controller.recreate().get()
        idle()
        assertTrue(main.shown() is MyAppointmentsFragment)
        assertEquals(R.id.navigation_my_appointments, main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId)
    }

    @Test
    fun logoutAfterYesOpensLogin() {
        AppPrefs.setLanguageSelected(context, true)
        val login = open(LoginActivity::class.java)
        // Logs in through the real server so logout can be checked against stored prefs.
        logIn(login, "1001", "secret1")
        idleUntil { login.isFinishing }
        val main = next(login) as MainActivity
        main.tab(R.id.navigation_my_account)
        val logout = main.shown().requireView().findViewById<Button>(R.id.btnLogout)

        logout.performClick()
        assertEquals("Are you sure you want to logout?", dialogText())
        // No keeps the user logged in and main open.
        click(dialog(), R.id.btnNo)
        assertTrue(AppPrefs.isLoggedIn(context))
        assertFalse(main.isFinishing)

        logout.performClick()
        click(dialog(), R.id.btnYes)
        assertFalse(AppPrefs.isLoggedIn(context))
        // Yes clears the login: user id back to 0, an empty file number, no name, locale en and no
        // OneSignal external id; main finishes and LoginActivity opens.
        assertEquals(listOf("0", "", null), listOf(AppPrefs.getUserId(context), AppPrefs.getUserFileNumber(context), AppPrefs.getUserName(context)))
        assertEquals("en", AppPrefs.getLocale(context))
        assertNull(OneSignal.externalUserId)
        assertTrue(main.isFinishing)
        assertTrue(next(main) is LoginActivity)
    }

    @Test
    fun changeLanguageAfterYesReopensMainInArabic() {
        loggedIn()
        val main = open(MainActivity::class.java)
        main.tab(R.id.navigation_my_account)
        main.shown().requireView().findViewById<View>(R.id.changeLanguageLayout).performClick()
        assertEquals("Do you want to change the language to Arabic?", dialogText())
        click(dialog(), R.id.btnNo)
        assertEquals("en", AppPrefs.getLocale(context))

        main.shown().requireView().findViewById<View>(R.id.changeLanguageLayout).performClick()
        click(dialog(), R.id.btnYes)
        // Yes stores Arabic, finishes main and starts a new MainActivity, whose back label and
        // logout question are in Arabic.
        assertEquals(listOf("ar", "2"), listOf(AppPrefs.getLocale(context), AppPrefs.getLanguageId(context)))
        assertTrue(main.isFinishing)
        val arabic = next(main) as MainActivity
        assertEquals("رجوع", arabic.findViewById<Button>(R.id.btnBack).text.toString())
        arabic.tab(R.id.navigation_my_account)
        arabic.shown().requireView().findViewById<Button>(R.id.btnLogout).performClick()
        assertEquals("هل أنت متأكد أنك تريد تسجيل الخروج؟", dialogText())
    }
}
