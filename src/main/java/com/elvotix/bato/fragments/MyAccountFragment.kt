/*
 * Shows the account screen inside MainActivity: a menu of rows that open other fragments or
 * dialogs, a star for the user's rewards level, and logout and language switching. On the first
 * onCreateView it inflates an English or Arabic layout, binds views, builds the rewards-level
 * dialog, wires clicks, then calls the my-rewards API. Replies arrive in onSuccess keyed by
 * request code. Code 21 sets the profile picture and star and then starts the rewards-level
 * request, and code 22 fills the list the dialog's adapter shows. The inflated view and all of
 * this setup are kept in rootView and reused on later onCreateView calls.
 */
package com.elvotix.bato.fragments

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.onesignal.OneSignal
import com.elvotix.bato.R
import com.elvotix.bato.activities.LoginActivity
import com.elvotix.bato.activities.MainActivity
import com.elvotix.bato.adapters.RewardsLevelAdapter
import com.elvotix.bato.models.myRewards.MyRewardsResponse
import com.elvotix.bato.models.rewardsLevel.RewardsLevelDataField
import com.elvotix.bato.models.rewardsLevel.RewardsLevelResponse
import com.elvotix.bato.util.ApiCallListener
import com.elvotix.bato.util.ApiClient
import com.elvotix.bato.util.AppPrefs
import com.elvotix.bato.util.BaseFragment
import com.elvotix.bato.util.MyApplication
import com.elvotix.bato.util.RetrofitApiCall

/**
 * Acts as its own click listener for every menu row and both star and cross images, and as the
 * ApiCallListener for both API requests, telling them apart by request code.
 */
class MyAccountFragment : BaseFragment(), ApiCallListener, View.OnClickListener {

    /**
     * Cached inflated view; once set, onCreateView returns it as is and skips all binding and
     * loading.
     */
    var rootView: View? = null
    var savedInstanceState: Bundle? = null
    /**
     * Built once in rewardsLevelDialog() and reused for every show and dismiss, so the list inside
     * it keeps its data between openings.
     */
    lateinit var rewardsLevelDialog: Dialog
    lateinit var crossImg: ImageView
    lateinit var rewardsLevelRecyclerView: RecyclerView
    lateinit var profileImg: ImageView
    lateinit var starImg: ImageView
    var myProfileLayout: RelativeLayout? = null
    lateinit var rewardsLevelAdapter: RewardsLevelAdapter
    var changePasswordLayout: RelativeLayout? = null
    var changeLanguageLayout: RelativeLayout? = null
    var languageTxt: TextView? = null
    var companyProfileLayout: RelativeLayout? = null
    var ourServicesLayout: RelativeLayout? = null
    var ourStaffLayout: RelativeLayout? = null
    var instructionsLayout: RelativeLayout? = null
    var contactUsLayout: RelativeLayout? = null
    var termsConditionsLayout: RelativeLayout? = null
    var privacyPolicyLayout: RelativeLayout? = null
    var btnLogout: Button? = null
    /**
     * The same list instance is handed to RewardsLevelAdapter, so appending here and notifying the
     * adapter is how rewards levels reach the dialog.
     */
    private var rewardsLevelList: ArrayList<RewardsLevelDataField> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.savedInstanceState = savedInstanceState
    }

    /**
     * Runs again whenever the fragment's view is recreated, for example when returning from the
     * back stack, but the setup only runs while rootView is still null.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The host is cast to MainActivity and then force-unwrapped, so this fragment needs a
        // MainActivity host; any other host throws here.
        val activity = activity as MainActivity?
        activity!!.setHeaders(false)
        // Only the first creation picks the layout by locale; a locale change takes effect through
        // the activity restart in changeLanguageDialog, not here.
        if (rootView == null) {
            if (AppPrefs.isLocaleEnglish(activity)) {
                rootView = inflater.inflate(R.layout.my_account_fragment, container, false)
            } else {
                rootView = inflater.inflate(R.layout.my_account_fragment_ar, container, false)
            }
            // Order matters: idMappings assigns the views and the dialog's crossImg that
            // setOnClickListeners uses, and myRewards needs profileImg and starImg bound before
            // its reply arrives.
            idMappings()
            setOnClickListeners()
            myRewards()
        }
        return rootView
    }
    private fun idMappings() {
        myProfileLayout= rootView!!.findViewById(R.id.myProfileLayout) as RelativeLayout
        changePasswordLayout= rootView!!.findViewById(R.id.changePasswordLayout) as RelativeLayout
        changeLanguageLayout= rootView!!.findViewById(R.id.changeLanguageLayout) as RelativeLayout
        languageTxt= rootView!!.findViewById(R.id.languageTxt) as TextView
        companyProfileLayout= rootView!!.findViewById(R.id.companyProfileLayout) as RelativeLayout
        ourServicesLayout= rootView!!.findViewById(R.id.ourServicesLayout) as RelativeLayout
        ourStaffLayout= rootView!!.findViewById(R.id.ourStaffLayout) as RelativeLayout
        instructionsLayout= rootView!!.findViewById(R.id.instructionsLayout) as RelativeLayout
        contactUsLayout= rootView!!.findViewById(R.id.contactUsLayout) as RelativeLayout
        privacyPolicyLayout= rootView!!.findViewById(R.id.privacyPolicyLayout) as RelativeLayout
        termsConditionsLayout= rootView!!.findViewById(R.id.termsConditionsLayout) as RelativeLayout
        btnLogout=rootView!!.findViewById(R.id.btnLogout) as Button
        profileImg=rootView!!.findViewById(R.id.profileImg) as ImageView
        starImg=rootView!!.findViewById(R.id.starImg) as ImageView

        // Must run before the adapter lines below, because it is what assigns
        // rewardsLevelRecyclerView and crossImg.
        rewardsLevelDialog()


        // Starts with the list empty; entries appear only after the code 22 reply appends to
        // rewardsLevelList.
        rewardsLevelAdapter = RewardsLevelAdapter(requireActivity(), rewardsLevelList)
        rewardsLevelRecyclerView.adapter = rewardsLevelAdapter

        rewardsLevelAdapter.setOnClickListener(object : RewardsLevelAdapter.ClickListener {
            override fun OnItemClick(position: Int, v: View?) {
            }
        })

    }
    /**
     * Every view registered here is routed to onClick, which dispatches on the view id.
     */
    private fun setOnClickListeners() {
        myProfileLayout!!.setOnClickListener(this)
        changePasswordLayout!!.setOnClickListener(this)
        changeLanguageLayout!!.setOnClickListener(this)
        companyProfileLayout!!.setOnClickListener(this)
        ourServicesLayout!!.setOnClickListener(this)
        ourStaffLayout!!.setOnClickListener(this)
        instructionsLayout!!.setOnClickListener(this)
        contactUsLayout!!.setOnClickListener(this)
        privacyPolicyLayout!!.setOnClickListener(this)
        termsConditionsLayout!!.setOnClickListener(this)
        btnLogout!!.setOnClickListener(this)
        starImg.setOnClickListener(this)
        // crossImg lives in the rewards-level dialog's content, not in rootView, yet shares the
        // same handler.
        crossImg.setOnClickListener(this)
    }
    /**
     * Each navigation branch replaces fragment_container and adds to the back stack, so pressing
     * back returns to this screen instead of leaving it.
     */
    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.myProfileLayout) {
            val myProfileFragment = MyProfileFromHomeFragment()
            (activity as MainActivity).supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, myProfileFragment).addToBackStack(null).commit()
        }else if(id==R.id.changePasswordLayout){
            val changePasswordFragment = ChangePasswordFragment()
            (activity as MainActivity).supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, changePasswordFragment).addToBackStack(null).commit()
        }else if(id==R.id.changeLanguageLayout){
            // Opens a confirm dialog; the actual switch happens only on its yes button.
            changeLanguageDialog()
        }else if(id==R.id.companyProfileLayout){
            // Company profile, instructions, contact us, privacy policy and terms all reuse
            // InfoFragment, passing a page address under "Url" and a screen title under "Title".
            val infoFragment = InfoFragment()
            val bundle = Bundle()
            // For a non-English locale the same page is requested with an extra lang query
            // parameter; the title resource is the same in both branches.
            if (AppPrefs.isLocaleEnglish(activity)) {
                bundle.putString("Url", "https://clinic.example/about-us.php?screen=app")
                bundle.putString("Title", resources.getString(R.string.company_profile))
            } else {
                bundle.putString("Url", "https://clinic.example/about-us.php?screen=app&lang")
                bundle.putString("Title", resources.getString(R.string.company_profile))
            }
            infoFragment.arguments = bundle
            (activity as MainActivity).supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, infoFragment).addToBackStack(null).commit()
        }else if(id==R.id.ourServicesLayout){
            val ourServicesFragment = OurServicesFragment()
            (activity as MainActivity).supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, ourServicesFragment).addToBackStack(null).commit()
        }else if(id==R.id.ourStaffLayout) {
            val ourStaffFragment = OurStaffFragment()
            (activity as MainActivity).supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, ourStaffFragment).addToBackStack(null).commit()
        }else if(id==R.id.instructionsLayout){
            val infoFragment = InfoFragment()
            val bundle = Bundle()
            if (AppPrefs.isLocaleEnglish(activity)) {
                bundle.putString("Url", "https://clinic.example/instructions.php?screen=app")
                bundle.putString("Title", resources.getString(R.string.instructions))
            } else {
                bundle.putString("Url", "https://clinic.example/instructions.php?screen=app&lang")
                bundle.putString("Title", resources.getString(R.string.instructions))
            }
            infoFragment.arguments = bundle
            (activity as MainActivity).supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, infoFragment).addToBackStack(null).commit()
        }else if(id==R.id.contactUsLayout){
            val infoFragment = InfoFragment()
            val bundle = Bundle()
            if (AppPrefs.isLocaleEnglish(activity)) {
                bundle.putString("Url", "https://clinic.example/contact-us.php?screen=app")
                bundle.putString("Title", resources.getString(R.string.contact_us))
            } else {
                bundle.putString("Url", "https://clinic.example/contact-us.php?screen=app&lang")
                bundle.putString("Title", resources.getString(R.string.contact_us))
            }
            infoFragment.arguments = bundle
            (activity as MainActivity).supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, infoFragment).addToBackStack(null).commit()
        }else if(id==R.id.privacyPolicyLayout){
            val infoFragment = InfoFragment()
            val bundle = Bundle()
            if (AppPrefs.isLocaleEnglish(activity)) {
                bundle.putString("Url", "https://clinic.example/privacy-policy.php?screen=app")
                bundle.putString("Title", resources.getString(R.string.privacy_policy))
            } else {
                bundle.putString("Url", "https://clinic.example/privacy-policy.php?screen=app&lang")
                bundle.putString("Title", resources.getString(R.string.privacy_policy))
            }
            infoFragment.arguments = bundle
            (activity as MainActivity).supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, infoFragment).addToBackStack(null).commit()
        }else if(id==R.id.termsConditionsLayout){
            val infoFragment = InfoFragment()
            val bundle = Bundle()
            if (AppPrefs.isLocaleEnglish(activity)) {
                bundle.putString("Url", "https://clinic.example/support.php?screen=app")
                bundle.putString("Title", getResources().getString(R.string.terms_conditions))
            } else {
                bundle.putString("Url", "https://clinic.example/support.php?screen=app&lang")
                bundle.putString("Title", getResources().getString(R.string.terms_conditions))
            }
            infoFragment.arguments = bundle
            (activity as MainActivity).supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, infoFragment).addToBackStack(null).commit()
        } else if (id == R.id.btnLogout) {
            // Logout needs a confirmation, so this only opens the dialog.
            logoutDialog()
        } else if (id == R.id.starImg) {
            // The dialog was built during setup, so showing it needs no extra work and shows
            // whatever levels have loaded so far.
            rewardsLevelDialog.show()
        }else if (id == R.id.crossImg) {
            // Since rewardsLevelDialog is not cancelable, this cross image is the close path the
            // code provides.
            rewardsLevelDialog.dismiss()
        }
    }

    /**
     * Builds a fresh Dialog each time it is called; nothing is cached between openings.
     */
    private fun changeLanguageDialog() {
        val dialog = Dialog(requireActivity())

        // Has to be requested before setContentView, or the Dialog raises an error.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        if (AppPrefs.isLocaleEnglish(activity)) {
            dialog.setContentView(R.layout.language_change_dialog)
        } else {
            dialog.setContentView(R.layout.language_change_dialog_ar)
        }
        // Full-width, content-height window with a transparent background, so only the layout's
        // own drawn shape is visible around the message.
        val window = dialog.window
        val layoutParams = window!!.attributes
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = layoutParams
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(true)
        val messageTxt = dialog.findViewById<View>(R.id.alertMessage) as TextView
        val btnYes = dialog.findViewById<View>(R.id.btnYes) as Button
        val btnNo = dialog.findViewById<View>(R.id.btnNo) as Button
        // The message and button labels are picked by the current locale, matching the English or
        // Arabic layout chosen above.
        if (AppPrefs.isLocaleEnglish(activity)) {
            messageTxt.text = requireActivity().resources.getString(R.string.language_from_eng_ar)
            btnYes.text = requireActivity().resources.getString(R.string.yes)
            btnNo.text = requireActivity().resources.getString(R.string.no)
        } else {
            messageTxt.text = requireActivity().resources.getString(R.string.language_from_eng_ar_ar)
            btnYes.text = requireActivity().resources.getString(R.string.yes_ar)
            btnNo.text = requireActivity().resources.getString(R.string.no_ar)
        }
        // The yes button flips the language: English becomes Arabic and anything else becomes
        // English.
        btnYes.setOnClickListener {
            dialog.dismiss()
            if (AppPrefs.isLocaleEnglish(activity)) {
                AppPrefs.setLocale(requireActivity()
                    , MyApplication.LOCALE_ARABIC)
                // Language id "2" is stored alongside the Arabic locale, and "1" alongside English
                // in the other branch.
                AppPrefs.setLanguageId(requireActivity(), "2")
                AppPrefs.setLanguageSelected(requireActivity(), true)
            } else {
                AppPrefs.setLocale(requireActivity()
                    , MyApplication.LOCALE_ENGLISH)
                AppPrefs.setLanguageId(requireActivity(), "1")
                AppPrefs.setLanguageSelected(requireActivity(), true)
            }
            // Restarting MainActivity and finishing every activity in the task makes each screen
            // inflate again, so layout choices made through isLocaleEnglish pick up the new
            // locale.
            startActivity(Intent(activity, MainActivity::class.java))
            activity?.finishAffinity()
        }
        btnNo.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Reuses the language-change dialog layout and only swaps its texts, since it needs the same
     * message plus yes/no shape.
     */
    private fun logoutDialog() {
        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        if (AppPrefs.isLocaleEnglish(activity)) {
            dialog.setContentView(R.layout.language_change_dialog)
        } else {
            dialog.setContentView(R.layout.language_change_dialog_ar)
        }
        val window = dialog.window
        val layoutParams = window!!.attributes
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = layoutParams
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(true)
        val logoutDesc = dialog.findViewById<View>(R.id.alertMessage) as TextView
        val btnYes = dialog.findViewById<View>(R.id.btnYes) as Button
        val btnNo = dialog.findViewById<View>(R.id.btnNo) as Button
        if (AppPrefs.isLocaleEnglish(activity)) {
            logoutDesc.text = requireActivity().resources.getString(R.string.are_you_sure_you_want_to_logout_)
            btnYes.text = requireActivity().resources.getString(R.string.yes)
            btnNo.text = requireActivity().resources.getString(R.string.no)
        } else {
            logoutDesc.text = requireActivity().resources.getString(R.string.are_you_sure_you_want_to_logout_ar_)
            btnYes.text = requireActivity().resources.getString(R.string.yes_ar)
            btnNo.text = requireActivity().resources.getString(R.string.no_ar)
        }
        // Confirming clears the stored session and leaves for the login screen.
        btnYes.setOnClickListener {
            dialog.dismiss()
            // Removes only the four user keys; other values in the default preferences, such as
            // the locale settings, stay.
            val preferences = PreferenceManager.getDefaultSharedPreferences(requireActivity())
            val editor = preferences.edit()
            editor.remove("userLogin")
            editor.remove("userName")
            editor.remove("userId")
            editor.remove("userFileNumber")
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so LoginActivity already sees the keys gone.
            editor.apply()
            // Unlinks this device's OneSignal push subscription from the user who is logging out.
            OneSignal.removeExternalUserId()
            startActivity(Intent(activity, LoginActivity::class.java))
            // Finishing the whole task keeps back navigation from returning to screens of the
            // logged-out session.
            activity?.finishAffinity()
        }
        btnNo.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }
    /**
     * Sends the user's file number from AppPrefs; the reply comes back to onSuccess or onError
     * with request code 21.
     */
    private fun myRewards() {
        showProgress()
        RetrofitApiCall.hitApi(
            ApiClient.getApiInterFace().myRewards(
                AppPrefs.getUserFileNumber(requireActivity())), this@MyAccountFragment, 21)
    }
    /**
     * Called only from the code 21 success path, so level data is requested only after the user's
     * own rewards have loaded.
     */
    private fun rewardsLevel() {
        showProgress()
        RetrofitApiCall.hitApi(
            ApiClient.getApiInterFace().rewardsLevel(), this@MyAccountFragment, 22)
    }

    /**
     * Both requests end here; hideProgress at the bottom runs for every request code, including
     * unknown ones.
     */
    override fun onSuccess(response: String, requestCode: Int) {
        when(requestCode){
            21 ->{
                val myRewardsResponse = RetrofitApiCall.getPayload(MyRewardsResponse::class.java,response)
                // On a reply without success 1, nothing is updated and the rewards-level request
                // never starts.
                if (myRewardsResponse.success.equals(1)) {
                    // An empty profile value skips image loading and leaves whatever image the
                    // layout sets on profileImg.
                    if (myRewardsResponse.profile.equals("")) {
                    } else {
                        // Skipping both Glide caches makes every load fetch the picture again, so
                        // a changed profile photo under the same file name still appears.
                        Glide.with(requireActivity())
                            .load("https://clinic.example/panel/images/patient/" + myRewardsResponse.profile)
                            .circleCrop()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .into(profileImg!!)
                    }
                    // Expects at least one entry in dataField; only the first entry is read.
                    val myRewardsDataField = myRewardsResponse.dataField[0]
                    val level = myRewardsDataField.level
                    // Maps the level name to a star image; a level other than these three leaves
                    // starImg unchanged.
                    when (level) {
                        "Silver" ->  // Silver star image
                            starImg.setImageResource(R.drawable.star_2)

                        "Gold" ->  // Gold star image
                            starImg.setImageResource(R.drawable.star_3)

                        "Bronze" ->  // Bronze star image
                            starImg.setImageResource(R.drawable.star_1)
                    }
                    // Chains the second request once the star is set.
                    rewardsLevel()
                }
            }
            22 ->{
                val levelResponse = RetrofitApiCall.getPayload(RewardsLevelResponse::class.java,response)
                if (levelResponse.success.equals(1)) {
                    // Appends to the list shared with the adapter, then notifyDataSetChanged
                    // redraws every row in the dialog.
                    rewardsLevelList.addAll(levelResponse.dataField)
                    rewardsLevelAdapter.notifyDataSetChanged()
                }
            }
        }
        hideProgress()
    }

    /**
     * The response text is shown directly to the user and the spinner is cleared, with no retry.
     */
    override fun onError(response: String, requestCode: Int) {
        showToast(response)
        hideProgress()
    }

    /**
     * Builds the single rewards-level dialog and assigns the crossImg and rewardsLevelRecyclerView
     * fields that later setup relies on.
     */
    private fun rewardsLevelDialog() {
        rewardsLevelDialog = Dialog(requireActivity())
        rewardsLevelDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        if (AppPrefs.isLocaleEnglish(activity)) {
            rewardsLevelDialog.setContentView(R.layout.rewards_level_dialog)
        } else {
            rewardsLevelDialog.setContentView(R.layout.rewards_level_dialog_ar)
        }
        val window = rewardsLevelDialog.window
        val layoutParams = window!!.attributes
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = layoutParams
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Back presses and outside touches do not close this dialog, leaving crossImg as its close
        // control.
        rewardsLevelDialog.setCancelable(false)
        rewardsLevelDialog.setCanceledOnTouchOutside(false)

        // Looked up in the dialog's content view, since these views are not part of rootView.
        crossImg = rewardsLevelDialog.findViewById(R.id.crossImg)
        rewardsLevelRecyclerView= rewardsLevelDialog.findViewById(R.id.rewardsLevelRecyclerView) as RecyclerView
        // One span makes the grid behave like a vertical list.
        val mLayoutManager = GridLayoutManager(context, 1)
        rewardsLevelRecyclerView.layoutManager = mLayoutManager
        // With one column and edges included, each row gets the 5 dp spacing on left, right and
        // bottom, and the first row also on top.
        rewardsLevelRecyclerView.addItemDecoration(GridSpacingItemDecoration(1, dpToPx(5), true))
        rewardsLevelRecyclerView.itemAnimator = DefaultItemAnimator()
    }

    /**
     * Converts density-independent pixels to pixels for the current screen: at density 2.0, 5 dp
     * is 10 px; at 2.625, 13.125 rounds to 13.
     */
    private fun dpToPx(dp: Int): Int {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(),
            requireActivity().resources.displayMetrics))
    }
    /**
     * Spreads spacing over a grid so that adjacent items are spaced equally; includeEdge also adds
     * spacing at the outer edges.
     */
    inner class GridSpacingItemDecoration(private val spanCount: Int, private val spacing: Int, private val includeEdge: Boolean) : RecyclerView.ItemDecoration() {

        /**
         * All arithmetic is integer and runs left to right, so column * spacing / spanCount is
         * (column * spacing) / spanCount, rounded down.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view) // item position
            val column = position % spanCount // item column
            // With edges, spanCount 3 and spacing 30: column 0 gets left 30, right 10; column 1
            // left 20, right 20; column 2 left 10, right 30, so every gap between neighbours sums
            // to 30.
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount // (column + 1) * ((1f / spanCount) * spacing)
                // Only the first row gets top spacing; other rows rely on the bottom spacing of
                // the row above.
                if (position < spanCount) { // top edge
                    outRect.top = spacing
                }
                outRect.bottom = spacing // item bottom
            } else {
                // Without edges, spanCount 3 and spacing 30: column 0 gets left 0, right 20;
                // column 1 left 10, right 10; column 2 left 20, right 0, so outer edges stay flush
                // and inner gaps are 30.
                outRect.left = column * spacing / spanCount // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Rows after the first get top spacing instead of bottom spacing, leaving no gap
                // above the first row or below the last.
                if (position >= spanCount) {
                    outRect.top = spacing // item top
                }
            }
        }
    }
}
