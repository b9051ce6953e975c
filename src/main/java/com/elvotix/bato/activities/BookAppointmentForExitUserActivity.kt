/*
 * Runs a booking flow for a customer with a stored file number: service, doctor, date, time slot
 * and an optional coupon, then the booking. Each network call hands RetrofitApiCall this activity
 * and a numeric request code, and onSuccess branches on that code: 3 loads services and chains 23
 * for coupons, 5 loads doctors, 6 loads time slots, 24 reprices with a coupon and 15 books. The
 * choices sit in shared string fields, and each earlier choice clears the later ones so a stale
 * slot or date is not carried into a new choice. Book Now checks the choices in order and, on
 * success, opens the payment screen with the returned link.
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
import com.elvotix.bato.fragments.SelectCouponDialogFragment
import com.elvotix.bato.fragments.ServicesDialogFragment
import com.elvotix.bato.models.bookAppointment.BookAppointmentResponse
import com.elvotix.bato.models.discountedFees.DiscountedFeesDataField
import com.elvotix.bato.models.discountedFees.DiscountedFeesResponse
import com.elvotix.bato.models.doctors.DoctorsItem
import com.elvotix.bato.models.doctors.DoctorsResponses
import com.elvotix.bato.models.eligibleCoupon.EligibleCouponDataField
import com.elvotix.bato.models.eligibleCoupon.EligibleCouponResponse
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
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.Locale

/**
 * Acts as the click listener for every tappable view and as the ApiCallListener for every request,
 * so onClick dispatches on view ids and onSuccess on request codes instead of using separate
 * listener objects.
 */
class BookAppointmentForExitUserActivity : BaseActivity(), ApiCallListener, View.OnClickListener {
    /**
     * View fields are assigned in idMappings and dereferenced with !! everywhere else, so nothing
     * may touch them before onCreate has called it.
     */
    var btnBack: Button? = null
    var btnBookNow: Button? = null
    var timingsRecyclerView: RecyclerView? = null
    private var existingCustomerCheckbox: RelativeLayout? = null
    private var newCustomerCheckbox: RelativeLayout? = null
    var newCustomerCheckboxImg: ImageView? = null
    var existingCustomerCheckboxImg: ImageView? = null
    private var kNetCheckbox: RelativeLayout? = null
    private var creditDebitCheckbox: RelativeLayout? = null
    private var termsConditionsCheckbox: RelativeLayout? = null
    var kNetCheckboxImg: ImageView? = null
    var creditDebitCheckboxImg: ImageView? = null
    var termsConditionsCheckboxImg: ImageView? = null
    var selectServiceTxt: TextView? = null
    var selectServiceLayout: RelativeLayout? = null
    var selectDoctorTxt: TextView? = null
    var selectDoctorLayout: RelativeLayout? = null
    var selectCouponTxt: TextView? = null
    var selectCouponLayout: RelativeLayout? = null
    var termsConditionsTxt: TextView? = null
    var lblPayment: TextView? = null
    var purposeTxt: TextView? = null
    var purposeLayout: RelativeLayout? = null
    var selectDateTxt: TextView? = null
    var selectDateLayout: RelativeLayout? = null

    var appointmentTimingsAdapter: AppointmentTimingsAdapter? = null
    var appointmentTimingsDetails: AppointmentTimingsDetails? = null
    var appointmentTimingsList: ArrayList<AppointmentTimingsDetails> =
        ArrayList<AppointmentTimingsDetails>()
    var ourStaffDetails: SelectItemDetails? = null
    var ourStaffList: ArrayList<SelectItemDetails> = ArrayList<SelectItemDetails>()
    var ourServicesDetails: SelectItemDetails? = null
    var ourServicesList: ArrayList<SelectItemDetails> = ArrayList<SelectItemDetails>()

    /**
     * Kept in a field so the date-set callback can reach the window of its own dialog.
     */
    var datePickerDialog: DatePickerDialog? = null

    var newCustomer: Boolean = true
    var fileNumberEdit: EditText? = null
    var fullNameEdit: EditText? = null
    var emailEdit: EditText? = null
    var mobileNoEdit: EditText? = null
    var civilIdEdit: EditText? = null

    /**
     * Lists behind the pickers and the slot grid, filled from API responses. They are only cleared
     * and refilled in place, never reassigned, so a position from a dialog or adapter callback
     * indexes the current contents of the same list.
     */
    private var ourServicesList1: ArrayList<OurServicesItem> = ArrayList<OurServicesItem>()
    private var doctorsList1: ArrayList<DoctorsItem> = ArrayList<DoctorsItem>()
    private var timeSlotsList1: ArrayList<TimeSlotsItem> = ArrayList<TimeSlotsItem>()
    private var eligibleCouponList1: ArrayList<EligibleCouponDataField> = ArrayList<EligibleCouponDataField>()

    /**
     * An empty string means not chosen yet. Book Now tests slotId directly but tests service,
     * doctor and date through their labels, which are always cleared together with these ids.
     */
    var serviceId: String = ""
    var doctorId: String = ""
    var selectedDate: String = ""
    var slotId: String = ""
    var userExist: String = "0"
    /**
     * Sent as coupon_name with both the booking and the fee request; empty means no coupon.
     * couponPoints is only stored and restored here, never sent.
     */
    var couponName: String = ""
    var couponPoints: String = ""
    // The coupon in force before the latest pick, put back if its points message is cancelled.
    private var keptCouponName: String = ""
    private var keptCouponPoints: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Clears the fullscreen flag so the status bar, coloured later by showStatusBar, is
        // visible.
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // The Arabic layout is a separate resource and must define every id that idMappings looks
        // up, since each lookup is dereferenced with !!.
        if (AppPrefs.isLocaleEnglish(this)) {
            setContentView(R.layout.book_appointment_activity_new)
        } else {
            setContentView(R.layout.book_appointment_activity_new_ar)
        }
        // Order matters: idMappings fills the view fields that setOnClickListeners dereferences,
        // and ourServices starts the request chain (services, then coupons) that fills the
        // pickers.
        idMappings()
        setOnClickListeners()
        showStatusBar()
        ourServices()

    }

    /**
     * Gives grid cells equal gaps. Each cell's left and right insets are shares of spacing picked
     * by its column, so the right inset of one cell plus the left inset of the next always add up
     * to exactly spacing, even with integer division.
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
            val position: Int = parent.getChildAdapterPosition(view) // item position
            // With 3 spans, positions 0, 1 and 2 fall in columns 0, 1 and 2, and position 3 starts
            // column 0 of the next row.
            val column: Int = position % spanCount // item column
            // With spanCount 3 and spacing 30 px: column 0 gets left 30 and right 10, column 1
            // gets 20 and 20, column 2 gets 10 and 30. Outer edges are 30 and every inner gap is
            // 10 + 20 = 30, so all cells keep the same width. The first row also gets a top inset
            // and every row a bottom one.
            if (includeEdge) {
                outRect.left =
                    spacing - column * spacing / spanCount
                outRect.right =
                    (column + 1) * spacing / spanCount
                if (position < spanCount) { // top edge
                    outRect.top = spacing
                }
                outRect.bottom = spacing // item bottom
            } else {
                outRect.left =
                    column * spacing / spanCount
                outRect.right =
                    spacing - (column + 1) * spacing / spanCount
                if (position >= spanCount) {
                    outRect.top = spacing // item top
                }
            }
        }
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
        selectCouponLayout = findViewById(R.id.selectCouponLayout)
        selectCouponTxt = findViewById(R.id.selectCouponTxt)

        // The coupon row stays hidden until the coupon response (code 23) reports success; the
        // payment and terms ticks start hidden, matching termsConditions starting as false.
        selectCouponLayout!!.visibility = View.GONE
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
        // The fee label starts empty and is filled when a service is picked or a discounted fee
        // arrives.
        lblPayment!!.text = ""

        fileNumberEdit!!.visibility = View.GONE
        fullNameEdit!!.visibility = View.GONE
        emailEdit!!.visibility = View.GONE
        mobileNoEdit!!.visibility = View.GONE
        civilIdEdit!!.visibility = View.GONE

        newCustomerCheckboxImg!!.visibility = View.GONE


        selectServiceLayout = findViewById(R.id.selectServiceLayout)
        selectServiceTxt = findViewById(R.id.selectServiceTxt)
        selectDoctorLayout = findViewById(R.id.selectDoctorLayout)
        selectDoctorTxt = findViewById(R.id.selectDoctorTxt)

        timingsRecyclerView = findViewById(R.id.timingsRecyclerView)
        // Three columns; the decoration below must get the same span count, or its column
        // arithmetic would not line up with the real columns.
        val gridLayoutManager: GridLayoutManager = GridLayoutManager(this, 3)
        timingsRecyclerView!!.layoutManager = gridLayoutManager
        // 10 dp in pixels for this screen; at density 3.0 that is 30 px.
        val spacingInPixels = dpToPx(10)
        timingsRecyclerView!!.addItemDecoration(GridSpacingItemDecoration(3, spacingInPixels, true))
        timingsRecyclerView!!.itemAnimator = DefaultItemAnimator()


        val id: Array<String> = arrayOf<String>("1", "2", "3", "4", "1", "2", "3", "4")
        val title: Array<String> = arrayOf<String>(
            "11:00 PM - 12:00 PM", "01:00 PM - 02:00 PM", "02:30 PM - 03:30 PM", "04:00 PM - 05:00 PM",
            "05:00 PM - 06:00 PM", "05:30 PM - 06:30 PM", "07:00 PM - 08:00 PM", "08:30 PM - 09:30 PM"
        )

        appointmentTimingsList.clear()
        for (position in 0..7) {
            appointmentTimingsDetails = AppointmentTimingsDetails(id[position], title[position])
            appointmentTimingsList.add(appointmentTimingsDetails!!)
        }
        // The adapter gets timeSlotsList1, which onSuccess code 6 refills in place; the grid stays
        // hidden until slots for a doctor and date arrive.
        appointmentTimingsAdapter = AppointmentTimingsAdapter(this, timeSlotsList1)
        timingsRecyclerView!!.adapter = appointmentTimingsAdapter
        timingsRecyclerView!!.visibility = View.GONE
        appointmentTimingsAdapter!!.setOnClickListener(object : AppointmentTimingsAdapter.ClickListener {
            override fun OnItemClick(position: Int, v: View?) {
                // A slot whose status reads Booked is ignored. Any other status, including a
                // missing one (the template then yields the text null), is highlighted and its id
                // stored as the slot to book.
                if ("${timeSlotsList1.get(position).status}" == "Booked") {
                } else {
                    appointmentTimingsAdapter!!.ItemSelected(position)
                    slotId = "${timeSlotsList1.get(position).slotId}"
                }
            }
        })


        val idOurStaff: Array<String> = arrayOf<String>("1", "2", "3", "4")
        val nameOurStaff: Array<String> = arrayOf<String>(
            "Dr. Alex Morgan", "Dr. Jamie Rivers", "Dr. Casey Brooks", "Dr. Jamie Rivers"
        )

        ourStaffList.clear()
        for (index in 0..3) {
            ourStaffDetails = SelectItemDetails(idOurStaff[index], nameOurStaff[index])
            ourStaffList.add(ourStaffDetails!!)
        }

        val idOurServices: Array<String> = arrayOf<String>("1", "2", "3")
        val nameOurServices: Array<String> =
            arrayOf<String>("Hair Services", "Beauty Services", "Skin Services")

        ourServicesList.clear()
        for (index in 0..2) {
            ourServicesDetails =
                SelectItemDetails(idOurServices[index], nameOurServices[index])

            ourServicesList.add(ourServicesDetails!!)
        }

        civilIdEdit!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            // Fires on every edit that leaves exactly 12 characters, so pasting 12 at once
            // triggers it too, and deleting then retyping one character sends the check again.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.length == 12) {
                    hideKeyBoard()
                    checkUserExist()
                }
            }

            override fun afterTextChanged(s: Editable) {
            }
        })

    }

    /**
     * All taps go to onClick, which tells them apart by view id.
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
        selectCouponLayout!!.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.btnBack) {
            finish()
        } else if (id == R.id.btnBookNow) {
            // Checks run in form order and stop at the first gap, so one tap shows at most one
            // message; the terms box is checked last, right before request 15 is sent.
            if (selectServiceTxt!!.text.toString() == "") {
                if (AppPrefs.isLocaleEnglish(this)) {
                    alertDialog("Please select the service")
                } else {
                    alertDialog("الرجاء اختيار الخدمة")
                }
            } else if (selectDoctorTxt!!.text.toString() == "") {
                if (AppPrefs.isLocaleEnglish(this)) {
                    alertDialog("Please select the doctor")
                } else {
                    alertDialog("الرجاء إختيار الطبيب")
                }
            } else if (selectDateTxt!!.text.toString() == "") {

                if (AppPrefs.isLocaleEnglish(this)) {
                    alertDialog("Please select the date")
                } else {
                    alertDialog("يرجى تحديد التاريخ")
                }
            } else if (slotId == "") {

                if (AppPrefs.isLocaleEnglish(this)) {
                    alertDialog("Please select the time slot")
                } else {
                    alertDialog("يرجى تحديد الفترة الزمنية")
                }
            } else if (termsConditions) {
                bookAppointmentForExistCustomer()
            } else {
                if (AppPrefs.isLocaleEnglish(this)) {
                    alertDialog("Please accept Terms & Conditions")
                } else {
                    alertDialog("يرجى قبول الشروط والأحكام")
                }
            }

        } else if (id == R.id.newCustomerCheckbox) {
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
        } else if (id == R.id.existingCustomerCheckbox) {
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
        } else if (id == R.id.kNetCheckbox) {
            // Picking one payment option hides the other's tick, so at most one tick is shown.
            kNetCheckboxImg!!.visibility = View.VISIBLE
            creditDebitCheckboxImg!!.visibility = View.GONE
        } else if (id == R.id.creditDebitCheckbox) {
            kNetCheckboxImg!!.visibility = View.GONE
            creditDebitCheckboxImg!!.visibility = View.VISIBLE
        } else if (id == R.id.termsConditionsCheckbox) {
            // Toggles the flag Book Now checks and keeps the tick image in step with it.
            if (termsConditions) {
                termsConditionsCheckboxImg!!.visibility = View.GONE
                termsConditions = false
            } else {
                termsConditionsCheckboxImg!!.visibility = View.VISIBLE
                termsConditions = true
            }
        } else if (id == R.id.selectServiceLayout) {
            // Opens with whatever ourServicesList1 holds at this moment, which is empty until
            // request 3 has succeeded.
            val servicesDialog: ServicesDialogFragment =
                ServicesDialogFragment.getInstance(ourServicesList1)
            servicesDialog.setCancelable(true)
            servicesDialog.setOnClick(object : ServicesDialogFragment.ClickListener {
                override fun onItemClick(pos: Int) {

                    // pos indexes ourServicesList1, the list the dialog was built from.
                    serviceId = "${ourServicesList1.get(pos).id}"

                    // Title and fee label follow the current language; the fee number is the same
                    // in both.
                    if (AppPrefs.isLocaleEnglish(this@BookAppointmentForExitUserActivity)) {
                        selectServiceTxt!!.text = ourServicesList1.get(pos).title

                        lblPayment!!.text = "Payment (KWD " + ourServicesList1.get(pos).fees + ")"
                    } else {
                        selectServiceTxt!!.text = ourServicesList1.get(pos).titleAr

                        lblPayment!!.text = "الدفع (د.ك "+ ourServicesList1.get(pos).fees + ")"
                    }

                    // A new service invalidates every later choice: doctor, date, slot and coupon
                    // are cleared, so Book Now asks for them again and a coupon is not sent for a
                    // service it was not priced with.
                    selectDoctorTxt!!.text = ""
                    doctorId = ""

                    selectDateTxt!!.text = ""
                    selectedDate = ""

                    timingsRecyclerView!!.visibility = View.GONE
                    slotId = ""

                    couponName = ""
                    couponPoints = ""
                    selectCouponTxt!!.text = ""
                }
            })
            servicesDialog.show(supportFragmentManager, "servicesDialog")
        } else if (id == R.id.selectDoctorLayout) {
            // Doctors are fetched per service, so this only starts request 5 once a service label
            // is set; the picker itself is opened from onSuccess code 5.
            if (selectServiceTxt!!.text != "") {
                doctorsList()
            } else {
                if (AppPrefs.isLocaleEnglish(this)) {
                    alertDialog("Please select service then select the doctor")
                }else{
                    alertDialog("يرجى اختيار الخدمة ثم اختيار الطبيب")
                }
            }
        } else if (id == R.id.selectDateLayout) {
            // A date needs a doctor because the slot request that follows a date pick is keyed by
            // doctorId.
            if (selectDoctorTxt!!.text != "") {
                appointmentDatePickerDialog()
            } else {
                if (AppPrefs.isLocaleEnglish(this)) {
                    alertDialog("Please select doctor then select the date and slots")
                }else{
                    alertDialog("يرجى اختيار الطبيب ثم تحديد التاريخ والفتره")
                }
            }
        } else if (id == R.id.termsConditionsTxt) {
            termsConditionsDialog2()
        } else if (id == R.id.selectCouponLayout) {
            // A coupon waits for a service because its fee request sends serviceId along with the
            // coupon name.
            if (selectServiceTxt!!.text != "") {
                val mSelectCouponDialog: SelectCouponDialogFragment =
                    SelectCouponDialogFragment.getInstance(eligibleCouponList1)
                mSelectCouponDialog.setCancelable(true)
                mSelectCouponDialog.setOnClick(object : SelectCouponDialogFragment.ClickListener {
                    override fun onItemClick(pos: Int) {

                        if (AppPrefs.isLocaleEnglish(this@BookAppointmentForExitUserActivity)) {
                            selectCouponTxt!!.text = eligibleCouponList1.get(pos).couponName
                        } else {
                            selectCouponTxt!!.text = eligibleCouponList1.get(pos).couponName
                        }

                        // Saves the coupon in force before overwriting it, so cancelling the
                        // points dialog can restore it.
                        keptCouponName = couponName
                        keptCouponPoints = couponPoints
                        couponName = "${eligibleCouponList1.get(pos).couponName}"
                        couponPoints = "${eligibleCouponList1.get(pos).points}"

                        // The points message opens a dialog whose OK button requests the
                        // discounted fee. Cancelling that dialog puts back the coupon before.
                        if (AppPrefs.isLocaleEnglish(this@BookAppointmentForExitUserActivity)) {
                            couponPointsDialog(
                                eligibleCouponList1.get(pos).points + " " + getString(R.string.points_will_be_deducted_from_your_total_points)
                            )
                        } else {
                            couponPointsDialog(
                                eligibleCouponList1.get(pos).points + " " + getString(R.string.points_will_be_deducted_from_your_total_points_ar)
                            )
                        }
                    }
                })
                mSelectCouponDialog.show(supportFragmentManager, "servicesDialog")
            } else {
                if (AppPrefs.isLocaleEnglish(this)) {
                    alertDialog("Please select service then select the coupon")
                }else{
                    alertDialog("الرجاء تحديد الخدمة ثم تحديد القسيمة")
                }
            }
        }


    }

    /**
     * Set only by the terms checkbox; Book Now refuses to book while it is false.
     */
    var termsConditions: Boolean = false

    /**
     * Converts dp to whole pixels by rounding; at density 2.75, 10 dp is 27.5 and rounds to 28.
     */
    private fun dpToPx(dp: Int): Int {
        val displayMetrics: DisplayMetrics = resources.displayMetrics
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), displayMetrics))
    }

    /**
     * Request 3. Its success handler starts the coupon request 23 whatever the success flag says,
     * but an onError result does not.
     */
    private fun ourServices() {
        showProgress()
        RetrofitApiCall.hitApi(ApiClient.getApiInterFace().ourServices(), this, 3)
    }

    /**
     * Request 5 for the doctors of the chosen serviceId.
     */
    private fun doctorsList() {
        showProgress()
        RetrofitApiCall.hitApi(ApiClient.getApiInterFace().doctors(serviceId), this, 5)
    }

    /**
     * Request 6 for the chosen doctor and date. selectedDate is in dd-MM-yyyy form, which URL
     * encoding leaves unchanged because digits and hyphens need no escaping.
     */
    private fun timeSlots() {
        showProgress()
        RetrofitApiCall.hitApi(
            ApiClient.getApiInterFace().timeSlots(
                doctorId,
                URLEncoder.encode(selectedDate, "UTF-8")
            ), this, 6
        )
    }

    private fun checkUserExist() {
        showProgress()
        val map: HashMap<String, String> = HashMap<String, String>()
        map.put("civil_id", civilIdEdit!!.text.toString().trim())
        RetrofitApiCall.hitApi(ApiClient.getApiInterFace().checkUserExist(map), this, 14)
    }

    private fun bookAppointment() {
        showProgress()
        val map: HashMap<String, String> = HashMap<String, String>()
        map.put("civil_id", civilIdEdit!!.text.toString().trim())
        map.put("staff", doctorId)
        map.put("slot", slotId)
        map.put("service_id", serviceId)
        map.put("file_number", AppPrefs.getUserFileNumber(this)!!)
        map.put("date", selectedDate)
        map.put("name", fullNameEdit!!.text.toString())
        map.put("email", emailEdit!!.text.toString().trim())
        map.put("mobile", mobileNoEdit!!.text.toString())

        RetrofitApiCall.hitApi(ApiClient.getApiInterFace().bookAnAppointment(map), this, 13)
    }

    /**
     * Request 15 books with the stored file number rather than the contact fields.
     * getUserFileNumber must return a value, as the !! throws before anything is sent otherwise.
     * coupon_name is sent even when empty, meaning no coupon.
     */
    private fun bookAppointmentForExistCustomer() {
        showProgress()
        val map: HashMap<String, String> = HashMap<String, String>()
        map.put("staff", doctorId)
        map.put("slot", slotId)
        map.put("service_id", serviceId)
        map.put("file_number", AppPrefs.getUserFileNumber(this)!!)
        map.put("date", selectedDate)
        map.put("coupon_name", couponName)
        RetrofitApiCall.hitApi(
            ApiClient.getApiInterFace().bookAnAppointmentForExistCustomer(map),
            this,
            15
        )
    }

    /**
     * Request 23 for the coupons this file number may use; its answer decides whether the coupon
     * row is shown.
     */
    private fun eligibleCoupon() {
        showProgress()
        RetrofitApiCall.hitApi(
            ApiClient.getApiInterFace().eligibleCoupon(AppPrefs.getUserFileNumber(this)),
            this,
            23
        )
    }

    /**
     * Request 24 to reprice the chosen service with couponName; its only caller is the OK button
     * of the coupon points dialog.
     */
    private fun discountedFeesWithServiceIdAndCoupon() {
        showProgress()
        RetrofitApiCall.hitApi(
            ApiClient.getApiInterFace().discountedFeesWithServiceIdAndCoupon(
                serviceId,
                couponName
            ), this, 24
        )
    }

    /**
     * Each branch is a separate if on requestCode, and hideProgress at the end runs for every
     * code, including right after code 3 has started request 23 with its own showProgress.
     */
    override fun onSuccess(response: String, requestCode: Int) {
        if (requestCode == 3) {
            val ourServicesResponses: OurServicesResponses =
                RetrofitApiCall.getPayload(OurServicesResponses::class.java, response)
            // On success the list is replaced rather than appended to; a null data field leaves it
            // empty.
            if (ourServicesResponses.success == 1) {
                ourServicesList1.clear()
                val ourServicesDetailsList: List<OurServicesItem?>? =
                    ourServicesResponses.dataField
                if (ourServicesDetailsList != null) {
                    ourServicesList1.addAll(ourServicesDetailsList as Collection<OurServicesItem>)
                }
            }

            eligibleCoupon()
        }
        if (requestCode == 5) {
            val doctorsResponses: DoctorsResponses =
                RetrofitApiCall.getPayload(DoctorsResponses::class.java, response)
            // The doctors dialog opens only on success; any other value just ends with
            // hideProgress.
            if (doctorsResponses.success == 1) {
                doctorsList1.clear()
                val doctorsItemList: List<DoctorsItem?>? = doctorsResponses.dataField
                if (doctorsItemList != null) {
                    doctorsList1.addAll(doctorsItemList as Collection<DoctorsItem>)
                }

                val doctorsDialog: DoctorsDialogFragment =
                    DoctorsDialogFragment.getInstance(doctorsList1)
                doctorsDialog.setCancelable(true)
                doctorsDialog.setOnClick(object : DoctorsDialogFragment.ClickListener {
                    override fun onItemClick(pos: Int) {
                        // Picking a doctor clears date and slot below, since slots are fetched per
                        // doctor and date.
                        if (AppPrefs.isLocaleEnglish(this@BookAppointmentForExitUserActivity)) {
                            selectDoctorTxt!!.text = doctorsList1.get(pos).name
                        }else{
                            selectDoctorTxt!!.text = doctorsList1.get(pos).nameAr
                        }

                        // The staffId as text, later sent as staff with the booking.
                        doctorId = "${doctorsList1.get(pos).staffId}"

                        selectDateTxt!!.text = ""
                        selectedDate = ""

                        timingsRecyclerView!!.visibility = View.GONE
                        slotId = ""
                    }
                })
                // After the screen saved its state (the user left it) a dialog can no longer be added.
                if (!supportFragmentManager.isStateSaved) doctorsDialog.show(supportFragmentManager, "doctorsDialog")
            }
        }
        if (requestCode == 6) {
            val timeSlotsResponses: TimeSlotsResponses =
                RetrofitApiCall.getPayload(TimeSlotsResponses::class.java, response)
            if (timeSlotsResponses.success == 1) {
                timeSlotsList1.clear()
                val timeSlotsItemList: List<TimeSlotsItem?>? =
                    timeSlotsResponses.dataField
                if (timeSlotsItemList != null) {
                    timeSlotsList1.addAll(timeSlotsItemList as Collection<TimeSlotsItem>)
                }
                // The list was changed in place under the adapter, so it has to be told to redraw.
                // Without this the grid keeps the previous slots. The old highlight goes too, as
                // slotId was cleared.
                appointmentTimingsAdapter!!.ItemSelected(-1)
                timingsRecyclerView!!.visibility = View.VISIBLE
            } else if (timeSlotsResponses.success == 0) {
                alertDialog("${timeSlotsResponses.message}")
                timingsRecyclerView!!.visibility = View.GONE
            }
        }
        if (requestCode == 13) {
            val bookAppointmentResponse: BookAppointmentResponse =
                RetrofitApiCall.getPayload(BookAppointmentResponse::class.java, response)
            if (bookAppointmentResponse.success == 1) {

                val intent: Intent = Intent(this, PaymentActivity::class.java)
                val bundle: Bundle = Bundle()
                bundle.putString("Url", "${bookAppointmentResponse.redirectLink}")
                intent.putExtras(bundle)
                startActivity(intent)
            } else {
                alertDialog("${bookAppointmentResponse.message}")
            }
        }
        if (requestCode == 15) {
            val bookAppointmentResponse: BookAppointmentResponse =
                RetrofitApiCall.getPayload(BookAppointmentResponse::class.java, response)
            // Success opens the payment screen with redirectLink under the key Url; a null link
            // becomes the text null through the template. Failure shows the server message and
            // leaves the form as it is.
            if (bookAppointmentResponse.success == 1) {

                val intent: Intent = Intent(this, PaymentForExistCustomerActivity::class.java)
                val bundle: Bundle = Bundle()
                bundle.putString("Url", "${bookAppointmentResponse.redirectLink}")
                intent.putExtras(bundle)
                startActivity(intent)
            } else {
                alertDialog("${bookAppointmentResponse.message}")
            }
        }
        if (requestCode == 23) {
            val eligibleCouponResponse: EligibleCouponResponse =
                RetrofitApiCall.getPayload(EligibleCouponResponse::class.java, response)
            // Success 1 reveals the coupon row and replaces the coupon list, success 0 hides the
            // row, and any other value leaves both unchanged.
            if (eligibleCouponResponse.success == 1) {
                selectCouponLayout!!.visibility = View.VISIBLE
                eligibleCouponList1.clear()
                val eligibleCoupons: List<EligibleCouponDataField?>? =
                    eligibleCouponResponse.dataField
                eligibleCoupons?.let { eligibleCouponList1.addAll(it as Collection<EligibleCouponDataField>) }
            } else if (eligibleCouponResponse.success == 0) {
                selectCouponLayout!!.visibility = View.GONE
            }
        }
        if (requestCode == 24) {
            val discountedFeesResponse: DiscountedFeesResponse =
                RetrofitApiCall.getPayload(DiscountedFeesResponse::class.java, response)
            // Reads fees from the first element, so a success response is expected to carry at
            // least one; the label keeps the format used when a service is picked.
            if (discountedFeesResponse.success == 1) {
                if (AppPrefs.isLocaleEnglish(this)) {
                    lblPayment!!.text = "Payment (KWD " + (discountedFeesResponse.dataField?.get(0) as DiscountedFeesDataField).fees + ")"
                }else{
                    lblPayment!!.text = "الدفع (د.ك "+ (discountedFeesResponse.dataField?.get(0) as DiscountedFeesDataField).fees + ")"
                }
            } else if (discountedFeesResponse.success == 0) {

            }
        }
        hideProgress()
    }

    /**
     * Shows the raw response text and hides progress; no choice is cleared, so the user can retry
     * the same step. A failed services request does not go on to the coupon request.
     */
    override fun onError(response: String, requestCode: Int) {
        showToast(response)
        hideProgress()
    }

    private fun appointmentDatePickerDialog() {
        // pickerDateFormat reads the picker's numbers, and displayDateFormat gives the dd-MM-yyyy
        // text used both on screen and in requests.
        val pickerDateFormat: SimpleDateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH)
        val displayDateFormat: SimpleDateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)
        val dateformat2: SimpleDateFormat = SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH)
        // Tomorrow, which is both the earliest day offered and the starting day when none is
        // chosen yet.
        val earliestDate: Calendar = Calendar.getInstance()
        earliestDate.add(Calendar.DAY_OF_YEAR, 1)

        var mYear: Int = 0
        var mMonth: Int = 0
        var mDay: Int = 0
        // Reopens at the chosen date by splitting the dd-MM-yyyy label: a label starting 05-03-
        // gives day 5 and month index 2, because Calendar months start at 0.
        if (selectDateTxt!!.text.toString().equals("")) {
            mYear = earliestDate.get(Calendar.YEAR)
            mMonth = earliestDate.get(Calendar.MONTH)
            mDay = earliestDate.get(Calendar.DAY_OF_MONTH)
        } else {
            var dateParts: Array<String> =
                selectDateTxt!!.text.toString().split("-".toRegex()).toTypedArray()

            mYear = dateParts[2].toInt()
            mMonth = dateParts[1].toInt() - 1
            mDay = dateParts[0].toInt()
        }

        // date picker dialog
        datePickerDialog = DatePickerDialog(
            this@BookAppointmentForExitUserActivity, R.style.DatePickerTheme,
            { view, year, monthOfYear, dayOfMonth ->
                val dialogWindow: Window? = datePickerDialog!!.window
                val lp: WindowManager.LayoutParams = dialogWindow!!.attributes
                lp.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
                dialogWindow.attributes.copyFrom(datePickerDialog!!.window!!.attributes)
                lp.width = AppPrefs.get_device_width(this@BookAppointmentForExitUserActivity)
                lp.height = (AppPrefs.get_device_height(this@BookAppointmentForExitUserActivity) / 3)
                datePickerDialog!!.window!!.attributes = lp

                try {
                    // monthOfYear from the picker is zero-based, hence +1. When parsing, "dd/MM"
                    // also accepts single digits, so "5/3/yyyy" becomes "05-03-yyyy" after
                    // formatting with displayDateFormat.
                    val pickedDate = pickerDateFormat.parse("$dayOfMonth/${monthOfYear + 1}/$year")
                    var formattedDate = displayDateFormat.format(pickedDate)

                    // The same text goes to the label and to selectedDate, so the label can be
                    // split back into day, month and year when the picker reopens.
                    selectDateTxt!!.text = "${formattedDate}"
                    selectedDate = "${formattedDate}"

                    // Slots belong to one doctor and date, so a new date drops the old slot and
                    // hides the old slots until one is chosen from the refreshed list.
                    slotId = ""
                    timingsRecyclerView!!.visibility = View.GONE

                    timeSlots()

                } catch (e: ParseException) {
                    // A parse failure happens before any field changes, so the earlier date, slot
                    // and label stay and no request is sent.
                    e.printStackTrace()
                }
            }, mYear, mMonth, mDay
        )

        // Days before tomorrow cannot be picked.
        datePickerDialog!!.datePicker.minDate = earliestDate.timeInMillis

        datePickerDialog!!.show()
    }

    private fun termsConditionsDialog() {
        val dialog: Dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.success_dialog)
        val window: Window? = dialog.window
        val lp: WindowManager.LayoutParams = window!!.attributes
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        dialog.window!!.attributes = lp
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(true)

        val alertMessage: TextView = dialog.findViewById(R.id.alertMessage)
        val btnOk: Button = dialog.findViewById(R.id.btnOk)
        alertMessage.setText(R.string.terms_conditions)
        btnOk.setOnClickListener(View.OnClickListener { dialog.dismiss() })
        dialog.show()
    }

    /**
     * Shows the terms page in a full-screen WebView dialog whose window background is transparent,
     * so only the layout's own content is drawn.
     */
    private fun termsConditionsDialog2() {
        val dialog: Dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.webview_dialog)
        val window: Window? = dialog.window
        val lp: WindowManager.LayoutParams = window!!.attributes
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        dialog.window!!.attributes = lp
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(true)

        val wv: WebView = dialog.findViewById(R.id.wv)
        val btnOk: Button = dialog.findViewById(R.id.btnOk)

        if (AppPrefs.isLocaleEnglish(this)) {
            btnOk.setText(getResources().getString(R.string.ok))
        } else {
            btnOk.setText(getResources().getString(R.string.ok_ar))
        }

        btnOk.setOnClickListener(View.OnClickListener {

            dialog.dismiss()
        })

        // JavaScript is enabled for the page, and LOAD_NO_CACHE fetches it from the network each
        // time the dialog opens.
        wv.getSettings().setJavaScriptEnabled(true)
        wv.getSettings().setAllowFileAccess(true)
        wv.getSettings().setSaveFormData(false)
        wv.getSettings().setSavePassword(false)
        wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH)
        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE)
        wv.getSettings().setSupportZoom(false)
        // Progress is shown when a page starts and hidden when it finishes or reports an error.
        wv.webViewClient = object : WebViewClient() {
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

            // This also fires for failed subresources, not only the main page, so progress can be
            // hidden before the page has finished.
            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                hideProgress()
                super.onReceivedError(view, request, error)
            }

            // Every link followed inside the page loads in this same WebView; returning true keeps
            // it from being handed to another app.
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                val url = "${request?.url}"
                view?.loadUrl(url)
                return true
            }
        }

        // The non-English branch loads the same page with an extra language parameter.
        showProgress()
        if (AppPrefs.isLocaleEnglish(this)) {
            wv.loadUrl("https://app-host.example/support.php?screen=app")
        } else {
            wv.loadUrl("https://app-host.example/support.php?screen=app&lang")
        }

        dialog.show()
    }

    /**
     * Generic message dialog: full width, height fitted to the text, OK labelled in the current
     * language. It is cancelable, so back or an outside tap also closes it, and nothing else
     * happens on close.
     */
    private fun alertDialog(msg: String) {
        val dialog: Dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.success_dialog)
        val window: Window? = dialog.window
        val lp: WindowManager.LayoutParams = window!!.attributes
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        dialog.window!!.attributes = lp
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(true)

        val alertMessage: TextView = dialog.findViewById<TextView>(R.id.alertMessage)
        val btnOk: Button = dialog.findViewById<Button>(R.id.btnOk)
        alertMessage.setText(msg)

        if (AppPrefs.isLocaleEnglish(this)) {
            btnOk.setText(getResources().getString(R.string.ok))
        }else{
            btnOk.setText(getResources().getString(R.string.ok_ar))
        }

        btnOk.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Only the OK button triggers the discounted-fee request (code 24). Back or an outside tap
     * closes the dialog and puts back the coupon chosen before, which the fee label still shows.
     */
    private fun couponPointsDialog(msg: String) {
        val dialog: Dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.coupon_applied_dialog)
        val window: Window? = dialog.window
        val lp: WindowManager.LayoutParams = window!!.attributes
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        dialog.window!!.attributes = lp
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(true)

        val alertMessage: TextView = dialog.findViewById<TextView>(R.id.alertMessage)
        val btnOk: Button = dialog.findViewById<Button>(R.id.btnOk)
        alertMessage.setText(msg)
        // dismiss() does not invoke the cancel listener below, so accepting keeps the new coupon
        // and goes on to the fee request.
        btnOk.setOnClickListener {
            dialog.dismiss()

            discountedFeesWithServiceIdAndCoupon()
        }
        // Runs only on back or an outside tap. If no coupon was chosen before, the kept values are
        // empty, so couponName and the label go back to empty.
        dialog.setOnCancelListener {
            couponName = keptCouponName
            couponPoints = keptCouponPoints
            selectCouponTxt!!.text = keptCouponName
        }
        dialog.show()
    }

    /**
     * Colours the status bar with the accent colour. On API 35 and newer this is done by painting
     * the decor view background from an insets listener instead of setting statusBarColor.
     */
    private fun showStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            window.decorView.setOnApplyWindowInsetsListener { v, insets ->
                val systemBars = insets.getInsets(WindowInsets.Type.statusBars())
                // Colour the area behind the status bar
                v.setBackgroundColor(getColor(R.color.colorAccent))

                // Keep the navigation bar transparent
                window.navigationBarColor =
                    getColor(android.R.color.transparent)
                // Returns the insets unchanged so the views inside still receive them.
                insets
            }
        } else {
            window.statusBarColor =
                getColor(R.color.colorAccent)
        }
    }
}
