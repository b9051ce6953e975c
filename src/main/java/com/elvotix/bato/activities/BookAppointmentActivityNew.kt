/*
 * Runs an appointment booking screen. The user enters a civil id, which is checked against the
 * server, then picks a service, a doctor, a date and a free time slot, accepts the terms and
 * submits. Each server request goes through RetrofitApiCall.hitApi with this activity as listener
 * and a numeric request code, and onSuccess or onError handles the reply by that code. The choices
 * form a chain kept in serviceId, doctorId, selectedDate and slotId, and changing an earlier link
 * clears every later one. The form stays locked until the civil id lookup answers with success 1,
 * and a successful booking passes the returned link to PaymentActivity.
 */
package com.elvotix.bato.activities

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elvotix.bato.R
import com.elvotix.bato.adapters.AppointmentTimingsAdapter
import com.elvotix.bato.fragments.DoctorsDialogFragment
import com.elvotix.bato.fragments.ServicesDialogFragment
import com.elvotix.bato.models.bookAppointment.BookAppointmentResponse
import com.elvotix.bato.models.doctors.DoctorsItem
import com.elvotix.bato.models.doctors.DoctorsResponses
import com.elvotix.bato.models.ourServices.OurServicesItem
import com.elvotix.bato.models.ourServices.OurServicesResponses
import com.elvotix.bato.models.timeSlots.TimeSlotsItem
import com.elvotix.bato.models.timeSlots.TimeSlotsResponses
import com.elvotix.bato.models.userExist.UserExistResponse
import com.elvotix.bato.parser.AppointmentTimingsDetails
import com.elvotix.bato.parser.SelectItemDetails
import com.elvotix.bato.util.ApiCallListener
import com.elvotix.bato.util.ApiClient
import com.elvotix.bato.util.AppPrefs
import com.elvotix.bato.util.BaseActivity
import com.elvotix.bato.util.RetrofitApiCall

import java.net.URLEncoder
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Serves as the click listener for every form control and as the ApiCallListener for every
 * request, so taps and network replies update the same fields below.
 */
class BookAppointmentActivityNew : BaseActivity(), ApiCallListener, View.OnClickListener {

    var timingsRecyclerView : RecyclerView? = null
    /**
     * Built once in idMappings; the code-6 reply calls ItemSelected(-1) on it after refilling
     * timeSlotsList1.
     */
    var appointmentTimingsAdapter : AppointmentTimingsAdapter? = null
    var appointmentTimingsDetails: AppointmentTimingsDetails? = null
    var appointmentTimingsList = ArrayList<AppointmentTimingsDetails>()

    var ourStaffDetails: SelectItemDetails? = null
    var ourServicesDetails: SelectItemDetails? = null
    var ourStaffList = ArrayList<SelectItemDetails>()
    var ourServicesList = ArrayList<SelectItemDetails>()
    var fullNameEdit:EditText? = null
    var civilIdEdit:EditText? = null
    var emailEdit:EditText? = null
    var mobileNoEdit:EditText? = null
    var selectServiceLayout: RelativeLayout? = null
    var selectDoctorLayout: RelativeLayout? = null
    var selectDateLayout: RelativeLayout? = null
    var purposeLayout: RelativeLayout? = null
    private var termsConditionsCheckbox: RelativeLayout? = null
    private var existingCustomerCheckbox: RelativeLayout? = null
    private var newCustomerCheckbox: RelativeLayout? = null
    private var kNetCheckbox: RelativeLayout? = null
    private var creditDebitCheckbox: RelativeLayout? = null
    var termsConditionsCheckboxImg: ImageView? = null
    var existingCustomerCheckboxImg: ImageView? = null
    var newCustomerCheckboxImg: ImageView? = null
    var kNetCheckboxImg: ImageView? = null
    var creditDebitCheckboxImg: ImageView? = null
    var selectServiceTxt: TextView? = null
    var selectDoctorTxt: TextView? = null
    var selectDateTxt: TextView? = null
    var lblPayment: TextView? = null
    var purposeTxt: TextView? = null
    var termsConditionsTxt: TextView? = null
    /**
     * Flipped by each tap on the terms row; the booking request is sent only while it is true.
     */
    var termsConditions = false
    var btnBookNow : Button? = null
    var btnBack : Button? = null
    var newCustomer = true
    /**
     * Filled by the code-3 reply; ServicesDialogFragment is built from it, and the position the
     * user picks indexes back into it.
     */
    private val ourServicesList1 = ArrayList<OurServicesItem>()
    /**
     * Refilled by each code-5 reply before the doctors dialog is built, so positions from that
     * dialog index into the latest list.
     */
    private val doctorsList1 = ArrayList<DoctorsItem>()
    /**
     * The same list instance is handed to appointmentTimingsAdapter; the code-6 reply clears and
     * refills it in place, and the slot click handler reads status and slotId from it by position.
     */
    private val timeSlotsList1 = ArrayList<TimeSlotsItem>()
    /**
     * The ids of the current chain of choices are kept as strings, and an empty string means not
     * chosen; each later id is cleared whenever an earlier one changes.
     */
    var serviceId = ""
    var doctorId = ""
    /**
     * Holds the date as dd-MM-yyyy, the same text shown in selectDateTxt, and is sent to both the
     * time slot and booking requests.
     */
    var selectedDate = ""
    /**
     * Set only by a tap on a slot whose status is not Booked; the Book Now check refuses an empty
     * value.
     */
    var slotId = ""
    var fileNumberEdit:EditText? = null
    /**
     * Holds "1" when the civil id lookup did not return success 1 and "0" after it did; while it
     * is "1", Book Now shows the login prompt instead of booking.
     */
    var userExist = "0"
    /**
     * Kept in a field so the date-set callback can reach the dialog's window after the dialog is
     * built.
     */
    var datePickerDialog: DatePickerDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Clearing the fullscreen flag keeps the status bar, which showStatusBar colours, visible.
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
         // Both layouts must declare the same view ids, because idMappings looks every one up and
         // dereferences it with !!, which throws on a missing view.
         if (AppPrefs.isLocaleEnglish(this)){
             setContentView(R.layout.book_appointment_activity_new)
         }else{
             setContentView(R.layout.book_appointment_activity_new_ar)
         }
        // Order matters: views are bound before listeners are attached to them, and the services
        // request runs last, so its reply finds the views already bound.
        idMappings()
        setOnClickListeners()
        showStatusBar()
        ourServices()
    }

    private fun idMappings() {
        btnBack = findViewById(R.id.btnBack)
        btnBookNow = findViewById(R.id.btnBookNow)
        existingCustomerCheckbox = findViewById(R.id.existingCustomerCheckbox)
        newCustomerCheckbox = findViewById(R.id.newCustomerCheckbox)
        newCustomerCheckboxImg = findViewById(R.id.newCustomerCheckboxImg)
        existingCustomerCheckboxImg = findViewById(R.id.existingCustomerCheckboxImg)
        kNetCheckbox = findViewById(R.id.kNetCheckbox)
        creditDebitCheckbox = findViewById(R.id.creditDebitCheckbox)
        termsConditionsCheckbox = findViewById(R.id.termsConditionsCheckbox)
        kNetCheckboxImg = findViewById(R.id.kNetCheckboxImg)
        creditDebitCheckboxImg = findViewById(R.id.creditDebitCheckboxImg)
        termsConditionsCheckboxImg = findViewById(R.id.termsConditionsCheckboxImg)
        // The check images start hidden, so no payment method and no terms acceptance appear
        // selected at first.
        kNetCheckboxImg!!.visibility = View.GONE
        creditDebitCheckboxImg!!.visibility = View.GONE
        termsConditionsCheckboxImg!!.visibility = View.GONE
        fileNumberEdit = findViewById(R.id.fileNumberEdit)
        fullNameEdit = findViewById(R.id.fullNameEdit)
        emailEdit = findViewById(R.id.emailEdit)
        mobileNoEdit = findViewById(R.id.mobileNoEdit)
        civilIdEdit = findViewById(R.id.civilIdEdit)
        purposeLayout = findViewById(R.id.purposeLayout)
        purposeTxt = findViewById(R.id.purposeTxt)
        selectDateLayout = findViewById(R.id.selectDateLayout)
        selectDateTxt = findViewById(R.id.selectDateTxt)
        termsConditionsTxt = findViewById(R.id.termsConditionsTxt)
        lblPayment = findViewById(R.id.lblPayment)
        lblPayment!!.text = ""
        fileNumberEdit!!.visibility = View.GONE

        selectServiceLayout = findViewById(R.id.selectServiceLayout)
        selectServiceTxt = findViewById(R.id.selectServiceTxt)
        selectDoctorLayout = findViewById(R.id.selectDoctorLayout)
        selectDoctorTxt = findViewById(R.id.selectDoctorTxt)

        // Every entry field but the civil id, every picker and Book Now start disabled; only a
        // success 1 reply to the civil id lookup (code 14) enables them.
        fileNumberEdit!!.isEnabled = false
        fullNameEdit!!.isEnabled = false
        emailEdit!!.isEnabled = false
        mobileNoEdit!!.isEnabled = false
        selectServiceLayout!!.isEnabled = false
        selectDoctorLayout!!.isEnabled = false
        selectDateLayout!!.isEnabled = false
        btnBookNow!!.isEnabled = false

        timingsRecyclerView = findViewById(R.id.timingsRecyclerView)
        // Three slots per row; the decoration below must get the same span count, because it
        // derives each item's column from position % spanCount.
        val mLayoutManager: RecyclerView.LayoutManager = GridLayoutManager(this, 3)
        timingsRecyclerView!!.setLayoutManager(mLayoutManager)
        // Uses 10 dp gaps with the outer edges included; GridSpacingItemDecoration splits that gap
        // between neighbours.
        timingsRecyclerView!!.addItemDecoration(GridSpacingItemDecoration(3, dpToPx(10), true))
        timingsRecyclerView!!.setItemAnimator(DefaultItemAnimator())

        val timeSlotIds = arrayOf("1", "2", "3", "4","1", "2", "3", "4")
        val timeSlotsTitles = arrayOf(
            "11:00 PM - 12:00 PM",
            "01:00 PM - 02:00 PM",
            "02:30 PM - 03:30 PM",
            "04:00 PM - 05:00 PM",
            "05:00 PM - 06:00 PM",
            "05:30 PM - 06:30 PM",
            "07:00 PM - 08:00 PM",
            "08:30 PM - 09:30 PM"
        )

        appointmentTimingsList.clear()
        for (i in 0..7) {
            appointmentTimingsDetails = AppointmentTimingsDetails(
                timeSlotIds[i],
                timeSlotsTitles[i]
            )
            appointmentTimingsList.add(appointmentTimingsDetails!!)
        }

        // The adapter gets timeSlotsList1 itself, which stays empty until the first code-6 reply,
        // and the grid stays hidden until then.
        appointmentTimingsAdapter = AppointmentTimingsAdapter(this, timeSlotsList1)
        timingsRecyclerView!!.setAdapter(appointmentTimingsAdapter)
        timingsRecyclerView!!.visibility = View.GONE

        // A tap on a Booked slot is ignored: it gets no highlight and slotId keeps its old value.
        appointmentTimingsAdapter!!.setOnClickListener(object : AppointmentTimingsAdapter.ClickListener{
            override fun OnItemClick(position: Int, v: View?) {
                // A null status turns into the text "null", which is not "Booked", so such a slot
                // counts as free.
                if (!timeSlotsList1[position].status.toString().equals("Booked")){
                    appointmentTimingsAdapter!!.ItemSelected(position)
                    slotId = timeSlotsList1[position].slotId.toString()
                }
            }
        })

        val ourStaffId = arrayOf("1", "2", "3", "4")
        val ourStaffNames = arrayOf(
            "Dr. Karim Haddad",
            "Dr. Noor Saleh",
            "Dr. Layla Haddad",
            "Dr. Noor Saleh"
        )

        ourStaffList.clear()
        for (i in 0..3) {
            ourStaffDetails = SelectItemDetails(
                ourStaffId[i],
                ourStaffNames[i]
            )
            ourStaffList.add(ourStaffDetails!!)
        }

        val ourServicesId = arrayOf("1", "2", "3")
        val ourServicesNames = arrayOf("Hair Services", "Beauty Services", "Skin Services")

        ourServicesList.clear()
        for (i in 0..2) {
            ourServicesDetails = SelectItemDetails(
                ourServicesId[i],
                ourServicesNames[i]
            )
            ourServicesList.add(ourServicesDetails!!)
        }

        // A complete civil id has 12 digits; look the user up as soon as it is entered
        civilIdEdit!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(char: CharSequence, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Fires each time the length becomes exactly 12: typing a 13th character does not
                // trigger it, but deleting back to 12 does, which sends another lookup.
                if (s.length==12){
                    hideKeyBoard()
                    checkUserExist()
                }
            }
            override fun afterTextChanged(s: Editable) {
            }
        })
    }

    /**
     * Every control routes to onClick, which branches on the view id.
     */
    private fun setOnClickListeners() {

        btnBack!!.setOnClickListener(this)
        btnBookNow!!.setOnClickListener(this)
        newCustomerCheckbox!!.setOnClickListener(this)
        existingCustomerCheckbox!!.setOnClickListener(this)
        kNetCheckbox!!.setOnClickListener(this)
        creditDebitCheckbox!!.setOnClickListener(this)
        termsConditionsCheckbox!!.setOnClickListener(this)
        purposeLayout!!.setOnClickListener(this)
        selectDateLayout!!.setOnClickListener(this)
        selectServiceLayout!!.setOnClickListener(this)
        selectDoctorLayout!!.setOnClickListener(this)
        termsConditionsTxt!!.setOnClickListener(this)
    }

    /**
     * One handler serves all controls registered in setOnClickListeners; an id that matches no
     * branch falls through the when and does nothing.
     */
    @SuppressLint("SetTextI18n")
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnBack -> finish()
            // Checks run in a fixed order, and only the first failing one shows a message. The
            // booking request goes out only when every field is filled, a slot is chosen, the
            // lookup did not flag a member and the terms are accepted. For example, with
            // everything set but the terms box unticked, the last else shows the terms message.
            R.id.btnBookNow -> {
                // Only an empty value is rejected here; the 12-character length matters only to
                // the watcher that unlocks the form.
                if (civilIdEdit!!.text.toString().length==0) {
                    if (AppPrefs.isLocaleEnglish(this)){
                        alertDialog("Please enter your civil Id number")
                    }else{
                        alertDialog("الرجاء إدخال الرقم المدني الخاص بك")
                    }
                }else if (fullNameEdit!!.text.toString() == "") {
                    if (AppPrefs.isLocaleEnglish(this)){
                        alertDialog("Please enter your name")
                    }else{
                        alertDialog("يرجى إدخال اسمك")
                    }
                }else if (emailEdit!!.text.toString()=="") {
                    if (AppPrefs.isLocaleEnglish(this)){
                        alertDialog("Please enter your email id")
                    }else{
                        alertDialog("الرجاء ادخال البريد الالكتروني ")
                    }
                }else if (mobileNoEdit!!.text.toString()=="") {
                    if (AppPrefs.isLocaleEnglish(this)){
                        alertDialog("Please enter your mobile number")
                    }else{
                        alertDialog("الرجاء إدخال رقم الهاتف")
                    }
                }else if (selectServiceTxt!!.text.toString()=="") {
                    if (AppPrefs.isLocaleEnglish(this)){
                        alertDialog("Please select the service")
                    }else{
                        alertDialog("الرجاء اختيار الخدمة")
                    }
                }
                else if (selectDoctorTxt!!.text.toString()=="") {
                    if (AppPrefs.isLocaleEnglish(this)){
                        alertDialog("Please select the doctor")
                    }else{
                        alertDialog("الرجاء إختيار الطبيب")
                    }
                } else if (selectDateTxt!!.text.toString()=="") {
                    if (AppPrefs.isLocaleEnglish(this)){
                        alertDialog("Please select the date")
                    }else{
                        alertDialog("يرجى تحديد التاريخ")
                    }
                } else if (slotId=="") {
                    if (AppPrefs.isLocaleEnglish(this)){
                        alertDialog("Please select the time slot")
                    }else{
                        alertDialog("يرجى تحديد الفترة الزمنية")
                    }
                } else if (userExist.equals("1")) {
                    if (AppPrefs.isLocaleEnglish(this)){
                        loginPromptDialog("You are already member. Please login...")
                    }else{
                        loginPromptDialog("أنت عضو بالفعل. الرجاء تسجيل الدخول")
                    }
                } else if (termsConditions) {
                    bookAppointment()
                }else{
                    if (AppPrefs.isLocaleEnglish(this)){
                        alertDialog("Please accept Terms & Conditions")
                    }else{
                        alertDialog("يرجى قبول الشروط والأحكام")
                    }
                }
            }
            // Clears and unlocks all personal fields in dark text, so the user types their own
            // data, and a typed 12-character civil id then runs the lookup through the watcher.
            R.id.newCustomerCheckbox -> {
                fileNumberEdit!!.setText("")
                fullNameEdit!!.setText("")
                emailEdit!!.setText("")
                mobileNoEdit!!.setText("")
                civilIdEdit!!.setText("")
                fileNumberEdit!!.setTextColor(Color.parseColor("#222222"))
                fullNameEdit!!.setTextColor(Color.parseColor("#222222"))
                emailEdit!!.setTextColor(Color.parseColor("#222222"))
                mobileNoEdit!!.setTextColor(Color.parseColor("#222222"))
                civilIdEdit!!.setTextColor(Color.parseColor("#222222"))
                newCustomerCheckboxImg!!.visibility = View.VISIBLE
                existingCustomerCheckboxImg!!.visibility = View.GONE
                fileNumberEdit!!.isEnabled = true
                fullNameEdit!!.isEnabled = true
                emailEdit!!.isEnabled = true
                mobileNoEdit!!.isEnabled = true
                civilIdEdit!!.isEnabled = true
                fileNumberEdit!!.visibility = View.GONE
                newCustomer = false
            }
            // Fills the personal fields with fixed values, greys and locks them and shows the file
            // number field. The civil id set here has 4 characters, so the 12-character watcher
            // does not run a lookup.
            R.id.existingCustomerCheckbox -> {
                fileNumberEdit!!.setText("12345")
                fullNameEdit!!.setText("Android")
                emailEdit!!.setText("test.user@mail.example")
                mobileNoEdit!!.setText("12345678")
                civilIdEdit!!.setText("1234")
                fileNumberEdit!!.setTextColor(Color.parseColor("#858585"))
                fullNameEdit!!.setTextColor(Color.parseColor("#858585"))
                emailEdit!!.setTextColor(Color.parseColor("#858585"))
                mobileNoEdit!!.setTextColor(Color.parseColor("#858585"))
                civilIdEdit!!.setTextColor(Color.parseColor("#858585"))
                newCustomerCheckboxImg!!.visibility = View.GONE
                existingCustomerCheckboxImg!!.visibility = View.VISIBLE
                fileNumberEdit!!.isEnabled = false
                fullNameEdit!!.isEnabled = false
                emailEdit!!.isEnabled = false
                mobileNoEdit!!.isEnabled = false
                civilIdEdit!!.isEnabled = false
                fileNumberEdit!!.visibility = View.VISIBLE
                newCustomer = true
            }
            // The two payment rows act as a pair: showing one check image hides the other, and the
            // choice shows only through image visibility.
            R.id.kNetCheckbox -> {
                kNetCheckboxImg!!.visibility = View.VISIBLE
                creditDebitCheckboxImg!!.visibility = View.GONE
            }
            R.id.creditDebitCheckbox -> {
                kNetCheckboxImg!!.visibility = View.GONE
                creditDebitCheckboxImg!!.visibility = View.VISIBLE
            }
            // Changes the image and the flag together, so they never disagree.
            R.id.termsConditionsCheckbox -> {
                if (termsConditions) {
                    termsConditionsCheckboxImg!!.visibility = View.GONE
                    termsConditions = false
                }else{
                    termsConditionsCheckboxImg!!.visibility = View.VISIBLE
                    termsConditions = true
                }
            }
            // A new dialog is built from ourServicesList1 on each tap; if the code-3 reply has not
            // arrived or did not return success 1, that list is empty.
            R.id.selectServiceLayout -> {
                val dialogFragment = ServicesDialogFragment.getInstance(ourServicesList1)
                dialogFragment.isCancelable = true
                dialogFragment.setOnClick(object : ServicesDialogFragment.ClickListener {
                    @SuppressLint("SetTextI18n")
                    override fun onItemClick(position: Int) {
                        // Picking a service stores its id and shows its title and fee in the
                        // current language.
                        serviceId = ourServicesList1[position].id.toString()
                        if (AppPrefs.isLocaleEnglish(this@BookAppointmentActivityNew)){
                            selectServiceTxt!!.text = ourServicesList1[position].title
                            // The fee is appended as the server gives it, so fees 15 gives
                            // "Payment (KWD 15)".
                            lblPayment!!.text = "Payment (KWD "+ourServicesList1[position].fees+")"

                        }else{
                            selectServiceTxt!!.text = ourServicesList1[position].titleAr
                            lblPayment!!.text = "الدفع (د.ك "+ourServicesList1[position].fees+")"
                        }
                        // Doctors are fetched per service, so the earlier doctor, date and slot no
                        // longer apply; they are cleared and the slot grid is hidden.
                        selectDoctorTxt!!.text = ""
                        doctorId = ""
                        selectDateTxt!!.text = ""
                        selectedDate = ""
                        timingsRecyclerView!!.visibility = View.GONE
                        slotId = ""
                    }
                })
                dialogFragment.show(supportFragmentManager, "servicesDialog")
            }
            R.id.selectDoctorLayout -> {
                // Only the request is sent here; the doctors dialog opens when the code-5 reply
                // arrives.
                if (selectServiceTxt!!.text!="") {
                    doctorsList()
                } else {
                    if (AppPrefs.isLocaleEnglish(this)){
                        alertDialog("Please select service then select the doctor")
                    }else{
                        alertDialog("يرجى اختيار الخدمة ثم اختيار الطبيب")
                    }
                }
            }
            R.id.selectDateLayout -> {
                // Dates and slots are fetched per doctor, so a doctor must be chosen first.
                if (selectDoctorTxt!!.text!="") {
                    appointmentDatePickerDialog()
                } else {
                    if (AppPrefs.isLocaleEnglish(this)){
                        alertDialog("Please select doctor then select the date and slots")
                    }else{
                        alertDialog("يرجى اختيار الطبيب ثم تحديد التاريخ والفتره")
                    }
                }
            }
            // Tapping the text opens the terms page, while tapping the row beside it toggles
            // acceptance.
            R.id.termsConditionsTxt -> termsConditionsDialog2()
        }
    }

    /**
     * Splits one spacing value across each row so that every column's left and right insets sum to
     * the same amount and items keep equal width. With spanCount 3, spacing 30 px and includeEdge
     * true, the columns get left/right 30/10, 20/20 and 10/30. Each inner gap is then 10+20 = 30,
     * and both outer edges are 30.
     */
    inner class GridSpacingItemDecoration(
        private val spanCount: Int,
        private val spacing: Int,
        private val includeEdge: Boolean
    ) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val position = parent.getChildAdapterPosition(view) // item position
            val column = position % spanCount // item column
            // True also puts spacing on the outer left, right and top edges; false leaves the grid
            // flush with the parent.
            if (includeEdge) {
                // Integer division truncates. With spacing 10 px, column 0 gets right 10/3 = 3 and
                // column 1 gets left 10 - 10/3 = 7, so the gap between them still sums to 10.
                outRect.left =
                    spacing - column * spacing / spanCount // spacing - column * ((1f / spanCount) * spacing)
                outRect.right =
                    (column + 1) * spacing / spanCount // (column + 1) * ((1f / spanCount) * spacing)
                // Only the first row (positions 0 to spanCount-1) gets a top inset, and every item
                // gets a bottom one, which separates the rows.
                if (position < spanCount) { // top edge
                    outRect.top = spacing
                }
                outRect.bottom = spacing // item bottom
            } else {
                // Without edges and with spacing 30 px, the columns get 0/20, 10/10 and 20/0, so
                // the inner gaps are 20+10 = 30 and the sides get nothing.
                outRect.left = column * spacing / spanCount // column * ((1f / spanCount) * spacing)
                outRect.right =
                    spacing - (column + 1) * spacing / spanCount // spacing - (column + 1) * ((1f / spanCount) * spacing)
                // Rows after the first get a top inset instead of a bottom one, so there is no gap
                // above the first row or below the last.
                if (position >= spanCount) {
                    outRect.top = spacing // item top
                }
            }
        }
    }

    /**
     * Scales density-independent pixels by the screen density and rounds the result; 10 dp at
     * density 2.75 gives 27.5, which rounds to 28 px.
     */
    private fun dpToPx(dp: Int): Int {
        val displayMetrics: DisplayMetrics = this.getResources().getDisplayMetrics()
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), displayMetrics))
    }

    /**
     * Each request method shows the progress indicator first, and onSuccess or onError hides it
     * when the reply with the matching code arrives.
     */
    private fun ourServices() {
        showProgress()
        RetrofitApiCall.hitApi(ApiClient.getApiInterFace().ourServices(),this, 3)
    }

    /**
     * Uses the current serviceId, so it must run after a service is chosen.
     */
    private fun doctorsList() {
        showProgress()
        RetrofitApiCall.hitApi(ApiClient.getApiInterFace().doctors(serviceId),this, 5)
    }

    private fun timeSlots() {
        showProgress()
        // The date is in dd-MM-yyyy form, which URL encoding leaves unchanged, since digits and
        // hyphens are not escaped.
        RetrofitApiCall.hitApi(ApiClient.getApiInterFace().timeSlots(doctorId,URLEncoder.encode(selectedDate,"UTF-8")),this, 6)
    }

    /**
     * Sends the trimmed civil id; the code-14 reply unlocks or locks the form.
     */
    private fun checkUserExist() {
        showProgress()
        val params =  HashMap<String, String>()
        params["civil_id"] = civilIdEdit!!.text.toString().trim()
        RetrofitApiCall.hitApi(ApiClient.getApiInterFace().checkUserExist(params),this, 14)
    }

    /**
     * Sends every collected value. file_number comes from stored preferences rather than from
     * fileNumberEdit, and the !! throws if none is stored.
     */
    private fun bookAppointment() {
        showProgress()
        val params =  HashMap<String, String>()
        params["civil_id"] = civilIdEdit!!.text.toString().trim()
        params["staff"] = doctorId
        params["slot"] = slotId
        params["service_id"] = serviceId
        params["file_number"] = AppPrefs.getUserFileNumber(this)!!
        params["date"] = selectedDate
        params["name"] = fullNameEdit!!.text.toString()
        params["email"] = emailEdit!!.text.toString().trim()
        params["mobile"] = mobileNoEdit!!.text.toString()
        RetrofitApiCall.hitApi(ApiClient.getApiInterFace().bookAnAppointment(params),this, 13)
    }

    /**
     * Dispatches on the request code passed with each request: 3 services, 5 doctors, 6 time slots,
     * 14 civil id lookup, 13 booking. The progress indicator is hidden after any code.
     */
    override fun onSuccess(response: String, requestCode: Int) {
        when (requestCode) {
            3 -> {
                val servicesResponse =
                    RetrofitApiCall.getPayload(
                        OurServicesResponses::class.java,
                        response
                    )
                // A success value other than 1 leaves the previous list in place; a null data
                // field after success 1 leaves the list empty.
                if (servicesResponse.success == 1) {
                    ourServicesList1.clear()
                    servicesResponse.dataField?.let { ourServicesList1.addAll(it) }
                }
            }
            5 -> {
                val doctorsResponses =
                    RetrofitApiCall.getPayload(
                        DoctorsResponses::class.java,
                        response
                    )
                // Same rule as for services: only success 1 replaces the list and opens the
                // dialog.
                if (doctorsResponses.success == 1) {
                    doctorsList1.clear()
                    doctorsResponses.dataField?.let { doctorsList1.addAll(it) }
                    // A new dialog is built on each reply, so each tap on the doctor row shows a
                    // freshly fetched list.
                    val dialogFragment = DoctorsDialogFragment.getInstance(doctorsList1)
                    dialogFragment.isCancelable = true
                    dialogFragment.setOnClick(object : DoctorsDialogFragment.ClickListener {
                        override fun onItemClick(position: Int) {
                            if (AppPrefs.isLocaleEnglish(this@BookAppointmentActivityNew)){
                                selectDoctorTxt!!.text = doctorsList1[position].name
                            }else{
                                selectDoctorTxt!!.text = doctorsList1[position].nameAr
                            }
                            // Choosing a doctor keeps the service but clears date and slot, since
                            // slots are fetched per doctor and date.
                            doctorId = doctorsList1[position].staffId.toString()
                            selectDateTxt!!.text = ""
                            selectedDate = ""
                            timingsRecyclerView!!.visibility = View.GONE
                            slotId = ""
                        }
                    })
                    // After the screen saved its state (the user left it) a dialog can no longer be added.
                    if (!supportFragmentManager.isStateSaved) dialogFragment.show(supportFragmentManager, "doctorsDialog")
                }
            }
            6 -> {
                val timeSlotsResponses =
                    RetrofitApiCall.getPayload(
                        TimeSlotsResponses::class.java,
                        response
                    )
                // Success 1 shows the refreshed grid, 0 shows the server message and hides it, and
                // any other value changes nothing but the progress indicator.
                if (timeSlotsResponses.success == 1) {
                    timeSlotsList1.clear()
                    timeSlotsResponses.dataField?.let { timeSlotsList1.addAll(it) }
                    // Redraws the new slots with no old highlight, as slotId was cleared.
                    appointmentTimingsAdapter!!.ItemSelected(-1)
                    timingsRecyclerView!!.visibility = View.VISIBLE
                }else if (timeSlotsResponses.success == 0) {
                    alertDialog(timeSlotsResponses.message.toString())
                    timingsRecyclerView!!.visibility = View.GONE
                }
            }
            14 -> {
                val userExistResponse =
                    RetrofitApiCall.getPayload(
                        UserExistResponse::class.java,
                        response
                    )
                // Only success 1 unlocks the form and sets userExist to "0"; every other value
                // counts as an existing member, locks the form and offers the login prompt.
                if (userExistResponse.success == 1) {
                    userExist = "0"
                    fileNumberEdit!!.setEnabled(true)
                    fullNameEdit!!.setEnabled(true)
                    emailEdit!!.setEnabled(true)
                    mobileNoEdit!!.setEnabled(true)
                    selectServiceLayout!!.setEnabled(true)
                    selectDoctorLayout!!.setEnabled(true)
                    selectDateLayout!!.setEnabled(true)
                    btnBookNow!!.setEnabled(true)

                } else {
                    userExist = "1"
                    fileNumberEdit!!.setEnabled(false)
                    fullNameEdit!!.setEnabled(false)
                    emailEdit!!.setEnabled(false)
                    mobileNoEdit!!.setEnabled(false)
                    selectServiceLayout!!.setEnabled(false)
                    selectDoctorLayout!!.setEnabled(false)
                    selectDateLayout!!.setEnabled(false)
                    btnBookNow!!.setEnabled(false)
                    if (AppPrefs.isLocaleEnglish(this)) {
                        loginPromptDialog("You are already member. Please login...")
                    }else{
                        loginPromptDialog("أنت عضو بالفعل. الرجاء تسجيل الدخول")
                    }
                }
            }
            13 -> {
                val bookAppointmentResponse =
                    RetrofitApiCall.getPayload(
                        BookAppointmentResponse::class.java,
                        response
                    )
                // On success the payment address goes to PaymentActivity as the "Url" extra, and
                // this activity stays open below the payment screen.
                if (bookAppointmentResponse.success == 1) {
                    val intent = Intent(this@BookAppointmentActivityNew, PaymentActivity::class.java)
                    val b = Bundle()
                    b.putString("Url", bookAppointmentResponse.redirectLink.toString())
                    intent.putExtras(b)
                    startActivity(intent)
                }
                else {
                    alertDialog(bookAppointmentResponse.message.toString())
                }
            }
        }
        // Runs after each branch, unknown codes included, so the indicator shown by the request
        // method is cleared.
        hideProgress()
    }

    /**
     * A failure only shows the message as a toast; lists, ids and the lock state keep their
     * values.
     */
    override fun onError(response: String, requestCode: Int) {
        showToast(response)
        hideProgress()
    }

    @SuppressLint("ObsoleteSdkInt", "SimpleDateFormat")
    private fun appointmentDatePickerDialog() {
        // Tomorrow is both the default start and the earliest day the picker accepts, through
        // minDate below, so today and past days are blocked.
        val earliestDate: Calendar = Calendar.getInstance()
        earliestDate.add(Calendar.DAY_OF_YEAR, 1)
        val mYear: Int
        val mMonth: Int
        val mDay: Int
        // With no date shown the picker opens on tomorrow; otherwise it reopens on the shown date.
        if (selectDateTxt!!.text.toString() == "") {
            mYear = earliestDate[Calendar.YEAR]
            mMonth = earliestDate[Calendar.MONTH]
            mDay = earliestDate[Calendar.DAY_OF_MONTH]

            datePickerDialog = DatePickerDialog(this, R.style.DatePickerTheme,
                { view, year, month, dayOfMonth ->
                    val wmlp: WindowManager.LayoutParams = datePickerDialog!!.window!!.attributes
                    wmlp.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                    wmlp.copyFrom(datePickerDialog!!.window!!.attributes)
                    wmlp.width = AppPrefs.get_device_width(this)
                    wmlp.height = (AppPrefs.get_device_height(this)
                            / 3)
                    datePickerDialog!!.window!!.attributes = wmlp
                    val sdIn = SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH)
                    val sdOut: SimpleDateFormat
                    sdOut = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)
                    val simpleDateFormat1: SimpleDateFormat =
                        SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH)
                    // The picker month is zero-based, so 1 is added. Day 5 of picker month 2 gives
                    // "5/3/" plus the year, which sdIn parses and sdOut pads to "05-03-" plus the
                    // year.
                    val pickedDateText = dayOfMonth.toString() + "/" + (month + 1) + "/" + year
                    try {
                        val dateObj: Date = sdIn.parse(pickedDateText)
                        val formattedDate = sdOut.format(dateObj)
                        if (formattedDate != null) {
                            // The same text goes to the label and to selectedDate, and the else
                            // branch below later splits the label back into parts.
                            selectDateTxt!!.text = formattedDate
                            selectedDate = formattedDate
                            // A new date drops the old slot and hides the old slots before fresh
                            // ones are requested.
                            slotId = ""
                            timingsRecyclerView!!.visibility = View.GONE
                            timeSlots()
                        }
                    } catch (e: ParseException) {
                        e.printStackTrace()
                    }
                }, mYear, mMonth, mDay
            )
        }
        else {

            // The shown date is in dd-MM-yyyy form
            val shownDate: String = selectDateTxt!!.text.toString()
            // The parts are day, month and year in that order; the month is made zero-based again
            // for the picker, so "05-03-..." reopens at day 5, month index 2.
            val selectedDates = shownDate.split("-").toTypedArray()
            val yearInt = selectedDates[2].toInt()
            val monthInt = selectedDates[1].toInt() - 1
            val dayInt = selectedDates[0].toInt()

            datePickerDialog = DatePickerDialog(this, R.style.DatePickerTheme,
                { view, year, month, dayOfMonth ->
                    val wmlp: WindowManager.LayoutParams = datePickerDialog!!.window!!.attributes
                    wmlp.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                    wmlp.copyFrom(datePickerDialog!!.window!!.attributes)
                    wmlp.width = AppPrefs.get_device_width(this)
                    wmlp.height = (AppPrefs.get_device_height(this)
                            / 3)
                    datePickerDialog!!.window!!.attributes = wmlp
                    val sdIn = SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH)
                    val sdOut: SimpleDateFormat

                    sdOut = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)

                    val simpleDateFormat1: SimpleDateFormat =
                        SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH)
                    val pickedDateText = dayOfMonth.toString() + "/" + (month + 1) + "/" + year
                    try {
                        val dateObj: Date = sdIn.parse(pickedDateText)
                        val formattedDate = sdOut.format(dateObj)
                        if (formattedDate != null) {
                            selectDateTxt!!.text = formattedDate
                            selectedDate = formattedDate
                            slotId = ""
                            timingsRecyclerView!!.visibility = View.GONE
                            timeSlots()
                        }
                    } catch (e: ParseException) {
                        e.printStackTrace()
                    }
                }, yearInt, monthInt, dayInt
            )
        }
        // Applied after either branch, so the minimum stays tomorrow even when the picker reopens
        // on a saved date.
        datePickerDialog!!.datePicker.minDate= earliestDate.timeInMillis
        datePickerDialog!!.show()
    }

    @SuppressLint("SetTextI18n")
    private fun termsConditionsDialog() {
        val alertDialog = Dialog(this)
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.setContentView(R.layout.success_dialog)
        val lp = alertDialog.window!!.attributes
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        alertDialog.window!!.attributes = lp
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog.setCancelable(true)
        val alertMessage = alertDialog.findViewById<View>(R.id.alertMessage) as TextView
        val btnOk = alertDialog.findViewById<View>(R.id.btnOk) as Button
        alertMessage.setText(R.string.terms_conditions)
        btnOk.setOnClickListener { alertDialog.dismiss() }
        alertDialog.show()
    }

    /**
     * Shows the terms page in a WebView inside a full-screen dialog, with the OK label in the
     * current language.
     */
    private fun termsConditionsDialog2() {
        val alertDialog = Dialog(this)
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.setContentView(R.layout.webview_dialog)
        val lp = alertDialog.window!!.attributes
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        alertDialog.window!!.attributes = lp
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog.setCancelable(true)

        val wv = alertDialog.findViewById<View>(R.id.wv) as WebView
        val btnOk = alertDialog.findViewById<View>(R.id.btnOk) as Button
        if (AppPrefs.isLocaleEnglish(this)){
            btnOk.text = resources.getString(R.string.ok)
        }else{
            btnOk.text = resources.getString(R.string.ok_ar)
        }
        btnOk.setOnClickListener { alertDialog.dismiss() }

        wv.settings.javaScriptEnabled = true
        wv.settings.allowFileAccess = true
        wv.settings.saveFormData = false
        wv.settings.savePassword = false
        wv.settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        // Caching is off, so each opening loads the page afresh from the network.
        wv.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        wv.settings.setSupportZoom(false)
        showProgress()
        // The Arabic branch loads a different address for the same page.
        if (AppPrefs.isLocaleEnglish(this)){
            wv.loadUrl("https://app.example/support.php?screen=app")
        }else{
            wv.loadUrl("https://app.example/support.php?screen=app&lang")
        }

        wv.setWebViewClient(object : WebViewClient() {
            // Every link loads in the same WebView and true is returned, so navigation stays
            // inside the dialog.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val url: String = request?.url.toString()
                if (view != null) {
                    view.loadUrl(url)
                }
                return true
            }
            // Progress is shown for each page load and hidden when the page finishes or an error
            // arrives, which also clears the indicator shown before loadUrl.
            override fun onPageStarted(view: WebView?, url: String, favicon: Bitmap?) {
                showProgress()
                Log.v("UrlStart****",url)
                super.onPageStarted(view, url, favicon)
            }
            override fun onPageFinished(view: WebView?, url: String) {
                hideProgress()
                Log.v("UrlFinished****",url)
                super.onPageFinished(view, url)
            }
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                hideProgress()
                super.onReceivedError(view, request, error)
            }
        })
        alertDialog.show()
    }

    /**
     * Plain message box whose OK only dismisses it; it shares success_dialog with the other
     * dialogs, so that layout must contain alertMessage and btnOk.
     */
    private fun alertDialog(msg: String) {
        val alertDialog = Dialog(this)
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.setContentView(R.layout.success_dialog)
        val lp = alertDialog.window!!.attributes
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        alertDialog.window!!.attributes = lp
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog.setCancelable(true)
        val alertMessage = alertDialog.findViewById<View>(R.id.alertMessage) as TextView
        val btnOk = alertDialog.findViewById<View>(R.id.btnOk) as Button
        alertMessage.text = msg
        if (AppPrefs.isLocaleEnglish(this)){
            btnOk.text = resources.getString(R.string.ok)
        }else{
            btnOk.text = resources.getString(R.string.ok_ar)
        }
        btnOk.setOnClickListener { alertDialog.dismiss() }
        alertDialog.show()
    }

    /**
     * Same box as alertDialog, but OK opens LoginActivity, and finishAffinity closes this activity
     * and the ones below it in the task, so back does not return here.
     */
    private fun loginPromptDialog(msg: String) {
        val alertDialog = Dialog(this)
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.setContentView(R.layout.success_dialog)
        val lp = alertDialog.window!!.attributes
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        alertDialog.window!!.attributes = lp
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog.setCancelable(true)
        val alertMessage = alertDialog.findViewById<View>(R.id.alertMessage) as TextView
        val btnOk = alertDialog.findViewById<View>(R.id.btnOk) as Button
        alertMessage.text = msg
        if (AppPrefs.isLocaleEnglish(this)){
            btnOk.text = resources.getString(R.string.ok)
        }else{
            btnOk.text = resources.getString(R.string.ok_ar)
        }
        btnOk.setOnClickListener {
            alertDialog.dismiss()
            startActivity(Intent(this, LoginActivity::class.java))
            finishAffinity()
        }
        alertDialog.show()
    }

    /**
     * From VANILLA_ICE_CREAM on, the status bar colour is painted as the decor view background
     * each time insets are applied, and the navigation bar is made transparent. The insets are
     * returned unchanged so child views still receive them. Older versions set the status bar
     * colour directly.
     */
    private fun showStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            window.decorView.setOnApplyWindowInsetsListener { view, insets ->
                val systemBarsInsets = insets.getInsets(WindowInsets.Type.statusBars())
                view.setBackgroundColor(this.getColor(R.color.colorAccent))
                window.navigationBarColor = this.getColor(android.R.color.transparent)
                insets
            }
        } else {
            window.statusBarColor = this.getColor(R.color.colorAccent)
        }
    }

}
