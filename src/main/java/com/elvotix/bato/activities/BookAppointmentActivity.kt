/*
 * Drives an appointment booking screen: the user picks a service, then a doctor offering it, then
 * a date, and the screen fetches that doctor's time slots for that date. Each network call goes
 * through RetrofitApiCall with a numeric request code, and onSuccess routes the reply by that code
 * (3 services, 5 doctors, 6 time slots) into lists that the picker dialogs and the slot grid read.
 * Choices flow forward through serviceId, doctorId and selectedDate, and each picker opens only
 * once the label of the step before it has text. A single onClick handles every tap, including the
 * customer-type and payment toggles, the terms checkbox that gates Book Now, and a terms page
 * shown in a WebView dialog.
 */
package com.elvotix.bato.activities

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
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
import android.widget.Toast

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elvotix.bato.R
import com.elvotix.bato.adapters.AppointmentTimingsAdapter
import com.elvotix.bato.fragments.DoctorsDialogFragment
import com.elvotix.bato.fragments.ServicesDialogFragment
import com.elvotix.bato.models.doctors.DoctorsItem
import com.elvotix.bato.models.doctors.DoctorsResponses
import com.elvotix.bato.models.ourServices.OurServicesItem
import com.elvotix.bato.models.ourServices.OurServicesResponses
import com.elvotix.bato.models.timeSlots.TimeSlotsItem
import com.elvotix.bato.models.timeSlots.TimeSlotsResponses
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
import java.util.Locale

/**
 * The activity is its own click listener and API listener, so every registered view tap lands in
 * onClick and every network reply lands in onSuccess or onError.
 */
class BookAppointmentActivity : BaseActivity(), ApiCallListener, View.OnClickListener {
    var btnBack: Button? = null
    var btnBookNow: Button? = null
    /**
     * These rows act as checkboxes; their ticked state is held only by the visibility of the
     * matching Img view, except for terms, which also has a boolean.
     */
    private var existingCustomerCheckbox: RelativeLayout? = null
    private var newCustomerCheckbox: RelativeLayout? = null
    private var kNetCheckbox: RelativeLayout? = null
    private var creditDebitCheckbox: RelativeLayout? = null
    private var termsConditionsCheckbox: RelativeLayout? = null
    var kNetCheckboxImg: ImageView? = null
    var creditDebitCheckboxImg: ImageView? = null
    var termsConditionsCheckboxImg: ImageView? = null
    var newCustomerCheckboxImg: ImageView? = null
    var existingCustomerCheckboxImg: ImageView? = null
    var fileNumberEdit: EditText? = null
    var fullNameEdit: EditText? = null
    var emailEdit: EditText? = null
    var mobileNoEdit: EditText? = null
    var civilIdEdit: EditText? = null

    var purposeLayout: RelativeLayout? = null
    var selectDoctorLayout: RelativeLayout? = null
    var selectServiceLayout: RelativeLayout? = null
    var timingsRecyclerView: RecyclerView? = null

    var purposeTxt: TextView? = null
    var selectDoctorTxt: TextView? = null
    var selectServiceTxt: TextView? = null

    var appointmentTimingsAdapter: AppointmentTimingsAdapter? = null
    var ourStaffDetails: SelectItemDetails? = null
    var ourServicesDetails: SelectItemDetails? = null
    var appointmentTimingsDetails: AppointmentTimingsDetails? = null
    /**
     * Built in idMappings from fixed arrays; the slot grid's adapter is bound to timeSlotsList1,
     * not to this list.
     */
    var appointmentTimingsList = ArrayList<AppointmentTimingsDetails>()
    var ourStaffList = ArrayList<SelectItemDetails>()
    var ourServicesList = ArrayList<SelectItemDetails>()

    var selectDateLayout: RelativeLayout? = null
    var selectDateTxt: TextView? = null

    var termsConditionsTxt: TextView? = null

    /**
     * Flipped only by the terms checkbox branch of onClick; Book Now proceeds only while it is
     * true.
     */
    var termsConditions = false
    /**
     * idMappings reads it once to choose the first customer form, and each customer toggle in
     * onClick sets it again.
     */
    var newCustomer = true

    var datePickerDialog: DatePickerDialog? = null

    /**
     * Server data filled in place by onSuccess for request codes 3, 5 and 6 in turn; the pickers
     * and the slot adapter index into these lists by the tapped position.
     */
    private var ourServicesList1 = ArrayList<OurServicesItem>()
    private var doctorsList1 = ArrayList<DoctorsItem>()
    private var timeSlotsList1 = ArrayList<TimeSlotsItem>()

    /**
     * Selection state carried forward: serviceId feeds the doctors request, and doctorId with
     * selectedDate feed the time-slots request; all start empty.
     */
    var serviceId = ""
    var doctorId = ""
    /**
     * Holds the chosen date as dd-MM-yyyy, the same text shown in selectDateTxt.
     */
    var selectedDate = ""

    /**
     * The order matters: the content view must be set before idMappings looks up views, listeners
     * can only attach to views already mapped, and the services request runs last so its data is
     * ready before the user opens the service picker.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Clearing the fullscreen flag keeps the status bar on screen for showStatusBar to colour.
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // Both layouts must define every id that idMappings and setOnClickListeners use, because
        // each lookup is dereferenced with !! and a missing view throws.
        if (AppPrefs.isLocaleEnglish(this)) {
            setContentView(R.layout.book_appointment_activity)
        } else {
            setContentView(R.layout.book_appointment_activity_ar)
        }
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
        // Payment and terms ticks start hidden, which matches termsConditions starting false.
        kNetCheckboxImg!!.setVisibility(View.GONE)
        creditDebitCheckboxImg!!.setVisibility(View.GONE)
        termsConditionsCheckboxImg!!.setVisibility(View.GONE)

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

        // newCustomer starts true, so on a fresh screen this branch runs: fields are emptied, made
        // editable and the file number field is hidden; it leaves the same state as the
        // newCustomerCheckbox branch of onClick.
        if (newCustomer){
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
            newCustomerCheckboxImg!!.setVisibility(View.VISIBLE)
            existingCustomerCheckboxImg!!.setVisibility(View.GONE)
            fileNumberEdit!!.isEnabled = true
            fullNameEdit!!.isEnabled = true
            emailEdit!!.isEnabled = true
            mobileNoEdit!!.isEnabled = true
            civilIdEdit!!.isEnabled = true
            fileNumberEdit!!.setVisibility(View.GONE)
            newCustomer = false
        }else{
            // Leaves the same state as the existingCustomerCheckbox branch of onClick: fixed
            // values, grey text, all fields disabled and the file number field shown.
            fileNumberEdit!!.setText("12345")
            fullNameEdit!!.setText("Android")
            emailEdit!!.setText("demo.user@mail.example")
            mobileNoEdit!!.setText("12345678")
            civilIdEdit!!.setText("1234")
            fileNumberEdit!!.setTextColor(Color.parseColor("#858585"))
            fullNameEdit!!.setTextColor(Color.parseColor("#858585"))
            emailEdit!!.setTextColor(Color.parseColor("#858585"))
            mobileNoEdit!!.setTextColor(Color.parseColor("#858585"))
            civilIdEdit!!.setTextColor(Color.parseColor("#858585"))
            newCustomerCheckboxImg!!.setVisibility(View.GONE)
            existingCustomerCheckboxImg!!.setVisibility(View.VISIBLE)
            fileNumberEdit!!.isEnabled = false
            fullNameEdit!!.isEnabled = false
            emailEdit!!.isEnabled = false
            mobileNoEdit!!.isEnabled = false
            civilIdEdit!!.isEnabled = false
            fileNumberEdit!!.setVisibility(View.VISIBLE)
            newCustomer = true
        }

        selectServiceLayout = findViewById(R.id.selectServiceLayout)
        selectServiceTxt = findViewById(R.id.selectServiceTxt)

        selectDoctorLayout = findViewById(R.id.selectDoctorLayout)
        selectDoctorTxt = findViewById(R.id.selectDoctorTxt)

        timingsRecyclerView = findViewById(R.id.timingsRecyclerView)
        // Three columns; with dpToPx(10) at a density of 3.0 the spacing handed to the decoration
        // is 30 px.
        val numberOfColumns = 3
        val layoutManager = GridLayoutManager(this, numberOfColumns)
        timingsRecyclerView!!.layoutManager = layoutManager
        // includeEdge true gives the grid outer margins as well as the gaps between cells.
        timingsRecyclerView!!.addItemDecoration(
            GridSpacingItemDecoration(
                numberOfColumns,
                dpToPx(10),
                true
            )
        )
        timingsRecyclerView!!.itemAnimator = DefaultItemAnimator()

        // ids has eight entries so it can pair with all eight timingTitles; timingTitles must never be longer
        // than ids.
        val ids = arrayOf("1", "2", "3", "4", "1", "2", "3", "4")

        val staffNames = arrayOf("Dr. Alex Morgan", "Dr. Jamie Rivera", "Dr. Sam Taylor","Dr. Jamie Rivera")
        // Paired with serviceNames by index, and the loop runs over serviceNames, so serviceIds
        // must be at least as long.
        val serviceIds = arrayOf("1", "2", "3")
        val serviceNames = arrayOf("Hair Services", "Beauty Services", "Skin Services")
        val timingTitles = arrayOf(
            "11:00 PM - 12:00 PM", "01:00 PM - 02:00 PM","02:30 PM - 03:30 PM", "04:00 PM - 05:00 PM",
            "05:00 PM - 06:00 PM", "05:30 PM - 06:30 PM", "07:00 PM - 08:00 PM", "08:30 PM - 09:30 PM"
        )
        // Clearing first keeps the list from gaining duplicate entries if this setup runs again.
        appointmentTimingsList.clear()
        for (i in timingTitles.indices) {
            appointmentTimingsDetails = AppointmentTimingsDetails(ids[i], timingTitles[i])
            appointmentTimingsList.add(appointmentTimingsDetails!!)
        }
        // The adapter is bound to timeSlotsList1, which is empty until a time-slots reply arrives,
        // so the grid starts hidden and case 6 of onSuccess shows it.
        appointmentTimingsAdapter = AppointmentTimingsAdapter(this, timeSlotsList1)
        timingsRecyclerView!!.adapter = appointmentTimingsAdapter
        timingsRecyclerView!!.visibility = View.GONE
        appointmentTimingsAdapter!!.setOnClickListener(object :
            AppointmentTimingsAdapter.ClickListener {
            override fun OnItemClick(position: Int, v: View?) {

            }
        })

        // staff ids are "1".."4", the first four entries of ids
        ourStaffList.clear()
        for (i in staffNames.indices) {
            ourStaffDetails = SelectItemDetails(ids[i], staffNames[i])
            ourStaffList.add(ourStaffDetails!!)
        }

        ourServicesList.clear()
        for (i in serviceNames.indices) {
            ourServicesDetails = SelectItemDetails(serviceIds[i], serviceNames[i])
            ourServicesList.add(ourServicesDetails!!)
        }

    }

    /**
     * Every tappable view routes to this activity's onClick, which tells them apart by view id.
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

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnBack -> finish()
            // The only check before leaving for MainActivity is termsConditions; finish() removes
            // this screen so Back does not return to it.
            R.id.btnBookNow -> if (termsConditions) {
                val i = Intent(this, MainActivity::class.java)
                startActivity(i)
                finish()
            } else {
                Toast.makeText(this, "Please accept Terms & Conditions", Toast.LENGTH_SHORT).show()
            }
            // Clears and re-enables the fields and hides the file number; a change here should be
            // matched in the first branch of idMappings, which sets the same state.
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
                newCustomerCheckboxImg!!.setVisibility(View.VISIBLE)
                existingCustomerCheckboxImg!!.setVisibility(View.GONE)
                fileNumberEdit!!.isEnabled = true
                fullNameEdit!!.isEnabled = true
                emailEdit!!.isEnabled = true
                mobileNoEdit!!.isEnabled = true
                civilIdEdit!!.isEnabled = true
                fileNumberEdit!!.setVisibility(View.GONE)
                newCustomer = false
            }
            // Fills fixed values, greys and disables the fields and shows the file number,
            // matching the else branch of idMappings.
            R.id.existingCustomerCheckbox -> {
                fileNumberEdit!!.setText("12345")
                fullNameEdit!!.setText("Android")
                emailEdit!!.setText("demo.user@mail.example")
                mobileNoEdit!!.setText("12345678")
                civilIdEdit!!.setText("1234")
                fileNumberEdit!!.setTextColor(Color.parseColor("#858585"))
                fullNameEdit!!.setTextColor(Color.parseColor("#858585"))
                emailEdit!!.setTextColor(Color.parseColor("#858585"))
                mobileNoEdit!!.setTextColor(Color.parseColor("#858585"))
                civilIdEdit!!.setTextColor(Color.parseColor("#858585"))
                newCustomerCheckboxImg!!.setVisibility(View.GONE)
                existingCustomerCheckboxImg!!.setVisibility(View.VISIBLE)
                fileNumberEdit!!.isEnabled = false
                fullNameEdit!!.isEnabled = false
                emailEdit!!.isEnabled = false
                mobileNoEdit!!.isEnabled = false
                civilIdEdit!!.isEnabled = false
                fileNumberEdit!!.setVisibility(View.VISIBLE)
                newCustomer = true
            }
            // The kNet and credit/debit ticks are mutually exclusive: selecting one hides the
            // other, and once either is shown neither can be cleared, only swapped.
            R.id.kNetCheckbox -> {
                kNetCheckboxImg!!.setVisibility(View.VISIBLE)
                creditDebitCheckboxImg!!.setVisibility(View.GONE)
            }
            R.id.creditDebitCheckbox -> {
                kNetCheckboxImg!!.setVisibility(View.GONE)
                creditDebitCheckboxImg!!.setVisibility(View.VISIBLE)
            }
            // Each tap flips both the tick image and termsConditions, so the two always agree.
            R.id.termsConditionsCheckbox -> if (termsConditions) {
                termsConditionsCheckboxImg!!.setVisibility(View.GONE)
                termsConditions = false
            } else {
                termsConditionsCheckboxImg!!.setVisibility(View.VISIBLE)
                termsConditions = true
            }
            // The dialog lists ourServicesList1 as returned by the start-up services request; if
            // that request failed or has not yet replied, the list is empty. A tap stores the
            // title in the label and the id in serviceId for the doctors request.
            R.id.selectServiceLayout -> {
                val dialogFragment = ServicesDialogFragment.getInstance(ourServicesList1)
                dialogFragment.isCancelable = true
                dialogFragment.setOnClick(object : ServicesDialogFragment.ClickListener {
                    override fun onItemClick(pos: Int) {
                        selectServiceTxt!!.text = ourServicesList1[pos].title
                        serviceId = ourServicesList1[pos].id.toString()
                    }
                })
                dialogFragment.show(supportFragmentManager, "servicesDialog")
            }
            R.id.selectDoctorLayout -> {
                // The gate is the service label's text, not serviceId; a doctors request is sent
                // on every tap, so the list is refetched for the current serviceId each time.
                if (selectServiceTxt!!.text != "") {
                    doctorsList()
                } else {
                    alertDialog("Please select service then select the doctor")
                }
            }
            R.id.selectDateLayout -> {
                // Gated on the doctor label having text, since the time-slots request needs
                // doctorId.
                if (selectDoctorTxt!!.text != "") {
                    appointmentDatePickerDialog()
                } else {
                    alertDialog("Please select doctor then select the date and slots")
                }
            }
            R.id.termsConditionsTxt -> {
                termsConditionsDialog2()
            }
        }
    }

    /**
     * Converts density-independent pixels to physical pixels with rounding; at a density of 2.75,
     * 10 dp is 27.5 and Math.round gives 28 px.
     */
    private fun dpToPx(dp: Int): Int {
        return Math.round(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp.toFloat(),
                resources.displayMetrics
            )
        )
    }

    /**
     * Splits spacing across columns so that every cell gets the same total horizontal inset and
     * every gap between neighbours equals spacing.
     */
    inner class GridSpacingItemDecoration(
        private val spanCount: Int,
        private val spacing: Int,
        private val includeEdge: Boolean
    ) :
        RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val position = parent.getChildAdapterPosition(view) // item position
            // Items fill rows left to right, so with three columns positions 0, 3, 6 are column 0
            // and positions 2, 5 are column 2.
            val column = position % spanCount // item column
            if (includeEdge) {
                // With spacing 30 and three columns, column 0 gets left 30 and right 10, column 1
                // gets 20 and 20, column 2 gets 10 and 30; neighbouring insets add up to 30 and
                // the outer edges get 30.
                outRect.left =
                    spacing - column * spacing / spanCount
                outRect.right =
                    (column + 1) * spacing / spanCount
                // Only the first row gets a top inset; every row gets a bottom one, so rows are
                // separated by exactly spacing.
                if (position < spanCount) { // top edge
                    outRect.top = spacing
                }
                outRect.bottom = spacing // item bottom
            } else {
                // Without edges, spacing 30 over three columns gives column 0 left 0 and right 20,
                // column 1 10 and 10, column 2 20 and 0; inner gaps are still 30 and outer edges
                // are 0.
                outRect.left =
                    column * spacing / spanCount
                outRect.right =
                    spacing - (column + 1) * spacing / spanCount
                // Rows after the first get a top inset instead of a bottom one, so the grid has no
                // outer vertical margin.
                if (position >= spanCount) {
                    outRect.top = spacing // item top
                }
            }
        }
    }

    /**
     * Request code 3 is the key that onSuccess uses to parse this reply as services.
     */
    private fun ourServices() {
        showProgress()
        val call = ApiClient.getApiInterFace().ourServices()
        RetrofitApiCall.hitApi(call, this, 3)
    }

    /**
     * Code 5; the reply opens the doctor picker, so the picker appears only after a successful
     * response.
     */
    private fun doctorsList() {
        showProgress()
        val call = ApiClient.getApiInterFace().doctors(serviceId)
        RetrofitApiCall.hitApi(call, this, 5)
    }

    /**
     * Code 6; a dd-MM-yyyy date holds only digits and hyphens, which URLEncoder leaves unchanged.
     */
    private fun timeSlots() {
        showProgress()
        val call =
            ApiClient.getApiInterFace().timeSlots(doctorId, URLEncoder.encode(selectedDate, "UTF-8"))
        RetrofitApiCall.hitApi(call, this, 6)
    }

    /**
     * Parses the reply by request code; a reply without success equal to 1 is ignored and leaves
     * the matching list as it was.
     */
    override fun onSuccess(response: String, requestCode: Int) {
        when (requestCode) {
            3 -> {
                val payload = RetrofitApiCall.getPayload(OurServicesResponses::class.java, response)
                if (payload.success == 1) {
                    // Cleared and refilled in place rather than replaced; a null data field leaves
                    // the list empty.
                    ourServicesList1.clear()
                    val dataField = payload.dataField
                    if (dataField != null) {
                        ourServicesList1.addAll(dataField)
                    }
                }
            }
            5 -> {
                val payload = RetrofitApiCall.getPayload(DoctorsResponses::class.java, response)
                if (payload.success == 1) {
                    doctorsList1.clear()
                    val dataField = payload.dataField
                    if (dataField != null) {
                        doctorsList1.addAll(dataField)
                    }
                    // The click stores the doctor's name in the label and staffId in doctorId,
                    // which the date picker path then sends with the time-slots request.
                    val dialogFragment = DoctorsDialogFragment.getInstance(doctorsList1)
                    dialogFragment.isCancelable = true
                    dialogFragment.setOnClick(object : DoctorsDialogFragment.ClickListener {
                        override fun onItemClick(pos: Int) {
                            selectDoctorTxt!!.text = doctorsList1[pos].name
                            doctorId = doctorsList1[pos].staffId.toString()
                        }
                    })
                    // After the screen saved its state (the user left it) a dialog can no longer be added.
                    if (!supportFragmentManager.isStateSaved) dialogFragment.show(supportFragmentManager, "doctorsDialog")
                }
            }
            6 -> {
                val payload = RetrofitApiCall.getPayload(TimeSlotsResponses::class.java, response)
                if (payload.success == 1) {
                    timeSlotsList1.clear()
                    val dataField = payload.dataField
                    if (dataField != null) {
                        timeSlotsList1.addAll(dataField)
                    }
                    // timeSlotsList1 is the list the adapter was built with, so after the in-place
                    // refill this redraw shows the new slots and the grid becomes visible.
                    appointmentTimingsAdapter!!.notifyDataSetChanged()
                    timingsRecyclerView!!.visibility = View.VISIBLE
                }
            }
        }
        // Runs for every request code, so each showProgress from the request methods is matched
        // whether or not the payload succeeded.
        hideProgress()
    }

    /**
     * Shows the error text as a toast and hides the progress indicator started by the failed
     * request.
     */
    override fun onError(response: String, requestCode: Int) {
        showToast(response)
        hideProgress()
    }

    /**
     * Opens a date picker that starts at the earliest allowed day or at the date already chosen,
     * and on a pick stores the date and requests time slots.
     */
    private fun appointmentDatePickerDialog() {
        var day: Int
        var month: Int
        var year: Int

        val earliestDate = Calendar.getInstance()
        // Earliest bookable day is three days after now; it is both the default start date and the
        // picker's minimum.
        earliestDate.add(Calendar.DAY_OF_YEAR, 3)
        // An empty label means no date has been chosen yet, so the picker opens on the earliest
        // day.
        if (selectDateTxt!!.text.toString() == "") {
            year = earliestDate[Calendar.YEAR]
            month = earliestDate[Calendar.MONTH]
            day = earliestDate[Calendar.DAY_OF_MONTH]
        } else {
            val date =
                selectDateTxt!!.text.toString()
            // The label holds dd-MM-yyyy, so the parts are day, month and year; Calendar months
            // are zero-based, so a month part of 03 becomes index 2.
            val dateParts: List<String> = date.split("-".toRegex())
            year = dateParts[2].toInt()
            month = dateParts[1].toInt() - 1
            day = dateParts[0].toInt()
        }
        val activity = this@BookAppointmentActivity
        datePickerDialog = DatePickerDialog(
            this@BookAppointmentActivity,
            R.style.DatePickerTheme,
            { view, selectedYear, selectedMonth, dayOfMonth ->
                val window = datePickerDialog!!.window
                val wlp = window!!.attributes
                wlp.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                wlp.copyFrom(window.attributes)
                wlp.width = AppPrefs.get_device_width(activity)
                wlp.height = AppPrefs.get_device_height(activity) / 3
                datePickerDialog!!.window!!.attributes = wlp
                val pickerDateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH)
                val displayDateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)
                val dateFormat = SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH)
                try {
                    // The picker's month is zero-based, so one is added; a day of 5 and month
                    // index 2 build "5/3/…", which parses and is then written back zero-padded as
                    // "05-03-…", the form the split above reads.
                    val date = pickerDateFormat.parse("$dayOfMonth/${selectedMonth + 1}/$selectedYear")
                    selectDateTxt!!.text = displayDateFormat.format(date)
                    selectedDate = displayDateFormat.format(date)
                    // Every date pick sends a new time-slots request for the current doctorId.
                    timeSlots()
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            },
            year, month, day
        )
        // Days before earliestDate cannot be selected in the picker.
        datePickerDialog!!.datePicker.minDate = earliestDate.timeInMillis
        datePickerDialog!!.show()
    }

    private fun termsConditionsDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.success_dialog)
        val layoutParams = dialog.window!!.attributes
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        dialog.window!!.attributes = layoutParams
        dialog.window!!.setBackgroundDrawable(ColorDrawable(0))
        dialog.setCancelable(true)

        val alertMessage = dialog.findViewById<TextView>(R.id.alertMessage)
        val btnOk = dialog.findViewById<Button>(R.id.btnOk)
        alertMessage.setText(R.string.terms_conditions)

        // Set click listener for the "Ok" button
        btnOk.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Shows a full-screen dialog whose WebView loads the terms page, with the progress indicator
     * following page loads.
     */
    private fun termsConditionsDialog2() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.webview_dialog)
        val layoutParams = dialog.window!!.attributes
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        dialog.window!!.attributes = layoutParams
        dialog.window!!.setBackgroundDrawable(ColorDrawable(0))
        dialog.setCancelable(true)

        val wv = dialog.findViewById<WebView>(R.id.wv)
        val btnOk = dialog.findViewById<Button>(R.id.btnOk)

        // Set click listener for the "Ok" button
        btnOk.setOnClickListener { dialog.dismiss() }
        wv.getSettings().setJavaScriptEnabled(true)
        wv.getSettings().setAllowFileAccess(true)
        wv.getSettings().setSaveFormData(false)
        wv.getSettings().setSavePassword(false)
        wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH)
        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE)
        wv.getSettings().setSupportZoom(false)
        showProgress()
        wv.loadUrl("https://app.example/demo/support.php")
        // Page events drive the progress indicator: it is shown when a page starts and hidden when
        // it finishes or fails.
        wv.setWebViewClient(object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // Returning true after loading the link in the same view keeps every followed link
                // inside the dialog instead of handing it to another app.
                val url = request?.url.toString()
                view?.loadUrl(url)
                return true
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                showProgress()
                Log.v("UrlStart****", url!!)
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                hideProgress()
                Log.v("UrlFinished****", url!!)
                super.onPageFinished(view, url)
            }

            // Hides the progress indicator so a failed load does not leave it showing.
            override fun onReceivedError(
                view: WebView, request: WebResourceRequest,
                error: WebResourceError
            ) {
                hideProgress()
                super.onReceivedError(view, request, error)
            }
        })
        dialog.show()
    }

    /**
     * Shows msg in a full-width, content-height dialog; Ok or a tap outside closes it.
     */
    private fun alertDialog(msg: String) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.success_dialog)
        val layoutParams = dialog.window!!.attributes
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        dialog.window!!.attributes = layoutParams
        // A fully transparent window background lets the layout's own background shape show.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(0))
        dialog.setCancelable(true)

        val alertMessage = dialog.findViewById<TextView>(R.id.alertMessage)
        val btnOk = dialog.findViewById<Button>(R.id.btnOk)
        alertMessage.text = msg

        // Set click listener for the "Ok" button
        btnOk.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Paints the status bar area with the accent colour, using an insets listener on newer
     * platforms and the window status bar colour on older ones.
     */
    private fun showStatusBar() {
        // API 35+ draws edge-to-edge, so the status bar color is painted through the insets listener
        if (Build.VERSION.SDK_INT >= 35) {
            window.decorView.setOnApplyWindowInsetsListener { view, insets ->
                val statusBarInsets = insets.getInsets(WindowInsets.Type.statusBars())
                view.setBackgroundColor(getColor(R.color.colorAccent))
                window.navigationBarColor = getColor(android.R.color.transparent)
                // Returns the insets unchanged so child views still receive them.
                insets
            }
        } else {
            window.statusBarColor = getColor(R.color.colorAccent)
        }
    }
}
