/*
 * Checks the home screen, its slide pager and the information screens of the main activity against
 * the test server's answers. start() builds MainActivity and stores it in a, and every helper
 * reads views from that activity, so start() must run before any of them. rows() waits until a
 * list has rows and lays it out so each row has a view. Lookups trim the text they read. Some
 * tests call a fragment's onSuccess directly with a crafted answer, to check that a screen keeps
 * the text it already shows.
 */
package com.elvotix.bato

import android.graphics.Color
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.elvotix.bato.activities.MainActivity
import com.elvotix.bato.fragments.CompanyProfileFragment
import com.elvotix.bato.fragments.HomeFragment
import com.elvotix.bato.fragments.InfoFragment
import com.elvotix.bato.fragments.MyProfileFromHomeFragment
import com.elvotix.bato.fragments.OurServicesFragment
import com.elvotix.bato.fragments.OurStaffFragment
import com.elvotix.bato.fragments.PrivacyPolicyFragment
import com.elvotix.bato.fragments.ServiceFragment
import com.elvotix.bato.util.MyApplication
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class HomeAndInfoTest : AppTest() {

    /**
     * Set only by start(); the helpers below throw if they run before it.
     */
    private lateinit var a: MainActivity

    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { a = it }
    /**
     * The fragment now in the container; !! fails the test if the container is empty.
     */
    private fun shown(): Fragment = a.supportFragmentManager.findFragmentById(R.id.fragment_container)!!
    private fun text(id: Int) = a.findViewById<TextView>(id).text.toString().trim()
    private fun back() { a.findViewById<Button>(R.id.btnBack).performClick(); idle() }
    /**
     * Idles before and after switching, so the previous screen has settled and the new one has
     * been added when the caller checks it.
     */
    private fun tab(id: Int) { idle(); a.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = id; idle() }
    private fun tap(id: Int) { a.findViewById<View>(id).performClick(); idle() }

    /** Lays the list out and returns its rows once the server's answer filled it. */
    private fun rows(id: Int): List<View> {
        lateinit var rv: RecyclerView
        // The list is looked up again on each try, so the check reads the list in the current
        // layout, and waiting stops as soon as its adapter has a row.
        idleUntil { rv = a.findViewById(id); rv.adapter!!.itemCount > 0 }
        // An exact 1000 by 5000 px box lets every row of these short lists be laid out; a row
        // outside it would have no holder and the !! below would throw.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1000, 5000)
        return (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
    }
    private fun rowTexts(id: Int, label: Int) = rows(id).map { it.findViewById<TextView>(label).text.toString() }

    /** Taps the picture of home slide [i], as the home pager builds it. */
    private fun tapSlide(i: Int): Fragment {
        // instantiateItem asks the pager's adapter for slide [i]'s view, and the cast assumes that
        // adapter returns the page view itself; clicking its image runs the slide's action, and
        // the fragment shown afterwards is returned.
        val pager = a.findViewById<ViewPager>(R.id.vPagerImages)
        (pager.adapter!!.instantiateItem(pager, i) as View).findViewById<ImageView>(R.id.img).performClick()
        idle()
        return shown()
    }

    @Test
    fun homeShowsUserSlidesDoctorsAndTextAndOpensProfile() {
        loggedIn()
        start()
        // The title comes from the server, so a non-empty title marks that the home answer has
        // been applied.
        idleUntil { text(R.id.lblTitle).isNotEmpty() }
        assertEquals("Welcome Sara Ahmed", text(R.id.lblUserName))
        assertEquals("File No: 1001", text(R.id.lblUserFileNo))
        // The pager and the dot tabs both have four entries, one dot per slide.
        assertEquals(4, a.findViewById<ViewPager>(R.id.vPagerImages).adapter!!.count)
        assertEquals(4, a.findViewById<TabLayout>(R.id.tabDots).tabCount)
        // The consulted doctors list has two rows for this patient, in server order.
        assertEquals(listOf("Dr. Ali Hassan", "Dr. Mona Saleh"), rowTexts(R.id.consultedDoctorsRecyclerView, R.id.lblDoctorName))
        assertEquals("Welcome", text(R.id.lblTitle))
        assertEquals("Book, follow your treatments and collect points.", text(R.id.lblContent))
        // An answer with an empty text list keeps the text shown.
        (shown() as HomeFragment).onSuccess("""{"textinfo":{"success":1,"data":[]}}""", 2)
        assertEquals("Welcome", text(R.id.lblTitle))
        // View details opens the profile screen and also selects the My Account tab.
        tap(R.id.btnViewDetails)
        assertTrue(shown() is MyProfileFromHomeFragment)
        assertEquals(R.id.navigation_my_account, a.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId)
    }

    @Test
    fun homeInArabicShowsArabicFieldsForThatPatient() {
        // Logs in as file 1002 with the Arabic locale; the labels and the server's Arabic fields
        // are shown, while the user's name is inserted as stored.
        loggedIn("1002", MyApplication.LOCALE_ARABIC)
        start()
        idleUntil { text(R.id.lblTitle).isNotEmpty() }
        assertEquals("مرحباً Sara Ahmed", text(R.id.lblUserName))
        assertEquals("رقم الملف: 1002", text(R.id.lblUserFileNo))
        assertEquals(listOf("د. يوسف كريم"), rowTexts(R.id.consultedDoctorsRecyclerView, R.id.lblDoctorName))
        assertEquals("أهلاً بك", text(R.id.lblTitle))
        assertEquals("احجز وتابع علاجك واجمع النقاط.", text(R.id.lblContent))
    }

    @Test
    fun homeWithoutServerShowsTheError() {
        loggedIn()
        // With the server stopped before the screen opens, the home request fails, a toast appears
        // and the title stays empty.
        server.stop()
        start()
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("", text(R.id.lblTitle))
    }

    @Test
    fun slidesOpenStaffServiceServicesOrTheirLink() {
        loggedIn()
        start()
        idleUntil { a.findViewById<ViewPager>(R.id.vPagerImages).adapter != null }
        assertTrue(tapSlide(0) is OurStaffFragment)
        // rows() is used only to wait until the staff list has filled.
        rows(R.id.ourStaffRecyclerView)
        idleUntil { text(R.id.lblOurStaffDesc).isNotEmpty() }
        back()
        assertTrue(tapSlide(1) is ServiceFragment)
        idleUntil { text(R.id.titleTxt).isNotEmpty() }
        back()
        assertTrue(tapSlide(2) is OurServicesFragment)
        rows(R.id.ourServicesRecyclerView)
        idleUntil { text(R.id.lblOurServicesDesc).isNotEmpty() }
        back()
        assertTrue(tapSlide(3) is InfoFragment)
        assertEquals("https://clinic-app.example/tips", shadowOf(a.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun ourServicesListsServicesAndViewMoreOpensOne() {
        loggedIn()
        start()
        tab(R.id.navigation_my_account)
        tap(R.id.ourServicesLayout)
        // The services list shows three services in server order with the page's description above
        // them.
        assertEquals(listOf("Physiotherapy", "Dental Care", "Nutrition"), rowTexts(R.id.ourServicesRecyclerView, R.id.lblServiceName))
        assertEquals("Care for body and smile under one roof.", text(R.id.lblOurServicesDesc))
        // View more on the second row opens that service's own screen, titled with its name.
        rows(R.id.ourServicesRecyclerView)[1].findViewById<Button>(R.id.btnViewMore).performClick()
        idle()
        assertTrue(shown() is ServiceFragment)
        idleUntil { text(R.id.titleTxt).isNotEmpty() }
        assertEquals("Dental Care", text(R.id.titleTxt))
        // The service title is drawn in the colour #C2185B.
        assertEquals(Color.parseColor("#C2185B"), a.findViewById<TextView>(R.id.titleTxt).currentTextColor)
    }

    @Test
    fun serviceShowsTitleDescriptionAndPictures() {
        loggedIn()
        start()
        idleUntil { a.findViewById<ViewPager>(R.id.vPagerImages).adapter != null }
        tapSlide(1)
        idleUntil { text(R.id.titleTxt).isNotEmpty() }
        assertEquals("Physiotherapy", text(R.id.titleTxt))
        assertEquals("Sessions for back, neck and sports injuries.", text(R.id.lblServiceDesc))
        // The service's picture pager holds two pictures.
        assertEquals(2, a.findViewById<ViewPager>(R.id.kk_pager).adapter!!.count)
    }

    @Test
    fun ourStaffShowsPageTextAndStaff() {
        loggedIn()
        start()
        tab(R.id.navigation_my_account)
        tap(R.id.ourStaffLayout)
        // My Account's staff row lists four staff members in server order.
        assertEquals(listOf("Dr. Ali Hassan", "Dr. Mona Saleh", "Dr. Yousef Karim", "Huda Fares"),
            rowTexts(R.id.ourStaffRecyclerView, R.id.lblDoctorName))
        idleUntil { text(R.id.lblOurStaffDesc).isNotEmpty() }
        assertEquals("Specialists who listen first.", text(R.id.lblOurStaffDesc))
        // A failed page answer keeps the text shown.
        (shown() as OurStaffFragment).onSuccess("""{"success":0,"message":"Not found"}""", 18)
        assertEquals("Specialists who listen first.", text(R.id.lblOurStaffDesc))
    }

    @Test
    fun myAccountRowsOpenTheirInfoPages() {
        loggedIn()
        start()
        tab(R.id.navigation_my_account)
        // Each My Account row opens the web page screen with its title and loads the page named in
        // the triple with screen=app; back returns to My Account before the next row.
        for ((row, title, page) in listOf(
            Triple(R.id.companyProfileLayout, "Company Profile", "about-us"),
            Triple(R.id.instructionsLayout, "Instructions", "instructions"),
            Triple(R.id.contactUsLayout, "Contact Us", "contact-us"),
            Triple(R.id.privacyPolicyLayout, "Privacy Policy", "privacy-policy"),
            Triple(R.id.termsConditionsLayout, "Terms & Conditions", "support"))) {
            tap(row)
            assertEquals(title, text(R.id.titleTxt))
            assertEquals("https://clinic.example/$page.php?screen=app", shadowOf(a.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
            back()
        }
        // Committing these fragments directly, with commitNow applying them at once, shows each
        // still sets its own title without going through the row click.
        for ((page, title) in listOf(CompanyProfileFragment() to "Company Profile", PrivacyPolicyFragment() to "Privacy Policy")) {
            a.supportFragmentManager.beginTransaction().replace(R.id.fragment_container, page).commitNow()
            assertEquals(title, text(R.id.titleTxt))
        }
    }
}
