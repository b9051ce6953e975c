/*
 * Hosts the main screens in a single fragment container and switches them from a bottom navigation
 * bar. Selecting a tab normally goes through changeFragment, which clears the fragment back stack
 * and then replaces the container, so usually nothing is stacked. openMyProfile is the exception:
 * it sets profileScreen and selects the account tab, and the selected listener then pushes the
 * profile fragment onto the back stack. The header back button, not system back, leaves that
 * screen or steps back. The layout depends on the stored locale.
 */
package com.elvotix.bato.activities

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.elvotix.bato.R
import com.elvotix.bato.fragments.HomeFragment
import com.elvotix.bato.fragments.MyAccountFragment
import com.elvotix.bato.fragments.MyAppointmentsFragment
import com.elvotix.bato.fragments.MyPointsFragment
import com.elvotix.bato.fragments.MyProfileFromHomeFragment
import com.elvotix.bato.fragments.MyTreatmentsFragment
import com.elvotix.bato.util.AppPrefs

class MainActivity : AppCompatActivity(), View.OnClickListener {
    var btnBack: Button? = null
    /**
     * Read and cleared only in the account-tab branch of the selected listener.
     */
    var profileScreen: Boolean = false
    var bottomNavigation: BottomNavigationView? = null

    /**
     * Runs when a different tab is chosen, either by a tap or by setting selectedItemId in code.
     * Returning true marks the item selected; an unmatched id falls through to false, and the bar
     * then leaves its selection unchanged.
     */
    private val navigationItemSelectedListener =
        BottomNavigationView.OnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.navigation_home -> {
                    changeFragment(HomeFragment())
                    return@OnNavigationItemSelectedListener true
                }

                R.id.navigation_my_treatments -> {
                    changeFragment(MyTreatmentsFragment())
                    return@OnNavigationItemSelectedListener true
                }

                R.id.navigation_my_appointments -> {
                    changeFragment(MyAppointmentsFragment())
                    return@OnNavigationItemSelectedListener true
                }

                R.id.navigation_my_points -> {
                    changeFragment(MyPointsFragment())
                    return@OnNavigationItemSelectedListener true
                }

                R.id.navigation_my_account -> {
                    // This flag is set by openMyProfile and used only once. The
                    // profile screen goes onto the back stack, while the next plain selection of
                    // this tab shows MyAccountFragment with the stack cleared.
                    if (profileScreen) {
                        profileScreen = false
                        val fragment = MyProfileFromHomeFragment()
                        // Unlike changeFragment, this path keeps the back stack and pushes onto
                        // it, so the previous fragment can be restored and onClick can recognise
                        // this screen.
                        supportFragmentManager.beginTransaction()
                            .replace(R.id.fragment_container, fragment).addToBackStack(null).commit()
                    } else {
                        changeFragment(MyAccountFragment())
                    }

                    return@OnNavigationItemSelectedListener true
                }
            }
            false
        }

    /**
     * Because this listener is registered, tapping the tab that is already selected calls it
     * instead of the selected listener. Every branch is empty and the points tab matches none, so
     * a reselection never reloads a fragment.
     */
    private val navigationItemReselectedListener =
        BottomNavigationView.OnNavigationItemReselectedListener { item ->
            when (item.itemId) {
                R.id.navigation_home, R.id.navigation_my_treatments, R.id.navigation_my_appointments, R.id.navigation_my_account -> {
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        // Both layouts must contain btnBack, bottom_navigation and fragment_container, because
        // idMappings casts them and dereferences them with !!.
        if (AppPrefs.isLocaleEnglish(this)) {
            setContentView(R.layout.activity_main)
        } else {
            setContentView(R.layout.activity_main_ar)
        }

        // idMappings must run first because it assigns btnBack, which setOnClickListeners
        // dereferences.
        idMappings()
        setOnClickListeners()
        showStatusBar()
    }


    private fun idMappings() {
        btnBack = findViewById<View>(R.id.btnBack) as Button

        bottomNavigation = findViewById(R.id.bottom_navigation)
        bottomNavigation!!.setOnNavigationItemSelectedListener(navigationItemSelectedListener)
        bottomNavigation!!.setOnNavigationItemReselectedListener(navigationItemReselectedListener)

        // Setting isChecked only highlights the tab and fires no listener, so the home fragment is
        // loaded explicitly below. A recreated activity keeps its restored fragment, and the bar
        // restores its tab.
        bottomNavigation!!.menu.getItem(0).isChecked = true

        if (supportFragmentManager.findFragmentById(R.id.fragment_container) == null) changeFragment(HomeFragment())
    }

    private fun setOnClickListeners() {
        btnBack!!.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnBack -> {
                // Selecting home runs the selected listener, which calls changeFragment; that pops
                // the profile's back-stack entry and shows HomeFragment.
                if (getCurrentFragmentName() == "MyProfileFromHomeFragment") {
                    bottomNavigation!!.selectedItemId = R.id.navigation_home
                } else {
                    // Calling super bypasses the empty override, so the default handling runs: a
                    // non-empty back stack is popped, otherwise the activity finishes.
                    super.onBackPressed()
                }
            }
        }
    }

    /**
     * Passing a null name with INCLUSIVE pops every back-stack entry. The container is then
     * replaced under the tag "fragment", and commitAllowingStateLoss lets this happen even after
     * state is saved.
     */
    private fun changeFragment(targetFragment: Fragment) {
        if (targetFragment is MyAccountFragment) {
            supportFragmentManager.popBackStack(
                null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE
            ) // TODO will remove stack on every new screen
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, targetFragment, "fragment")
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commitAllowingStateLoss()
        } else {
            supportFragmentManager.popBackStack(
                null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE
            ) // TODO will remove stack on every new screen
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, targetFragment, "fragment")
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commitAllowingStateLoss()
        }
    }

    override fun onBackPressed() {
        // System back is ignored; the header back button handles navigation
    }

    /**
     * GONE also frees the button's layout space. This needs btnBack, so it only works after
     * onCreate.
     */
    fun setHeaders(showBackButton: Boolean) {
        if (showBackButton) {
            btnBack!!.visibility = View.VISIBLE
        } else {
            btnBack!!.visibility = View.GONE
        }
    }

    /**
     * The flag must be set before selectedItemId, because that assignment synchronously invokes
     * the listener that reads it. If the account tab is already selected, only the empty
     * reselected listener runs, so the flag stays true until the next selection of that tab.
     */
    fun openMyProfile() {
        profileScreen = true
        bottomNavigation!!.selectedItemId = R.id.navigation_my_account
    }

    /**
     * Gives the simple class name of the contained fragment, e.g. "MyProfileFromHomeFragment"; !!
     * throws if the container is empty.
     */
    private fun getCurrentFragmentName(): String {
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
        return fragment!!.javaClass.simpleName
    }

    /**
     * On API 35+ the accent color goes on the decor view, which the status bar overlays, and the
     * insets are returned unconsumed; older versions color the status bar itself.
     */
    private fun showStatusBar() {
        // Edge-to-edge
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            window.decorView.setOnApplyWindowInsetsListener { v, insets ->
                val statusBarInsets = insets.getInsets(WindowInsets.Type.statusBars())
                v.setBackgroundColor(getColor(R.color.colorAccent))
                window.navigationBarColor = (getColor(android.R.color.transparent))
                return@setOnApplyWindowInsetsListener insets
            }
        } else {
            window.statusBarColor = getColor(R.color.colorAccent)
        }
        // Edge-to-edge ends
    }
}
