/*
 * Runs a booking form in which the user picks a service, then a doctor, then a date, then a free
 * time slot, and finally sends a booking request. On first view creation it asks the server for
 * services. The doctor list is fetched for the chosen serviceId, and the slots for the chosen
 * doctorId and date. All server replies come back through onSuccess or onError, where an integer
 * request code picks the handling branch and fills the list fields that the selection dialogs and
 * the slot adapter read. Each pick clears every later pick, so the ids sent with a booking always
 * belong together. A successful booking replaces the screen with a payment fragment that carries
 * the server's redirect link.
 */
package com.elvotix.bato.fragments

import android.app.DatePickerDialog
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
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
import com.elvotix.bato.activities.MainActivity
import com.elvotix.bato.adapters.AppointmentTimingsAdapter
import com.elvotix.bato.models.bookAppointment.BookAppointmentResponse
import com.elvotix.bato.models.doctors.DoctorsItem
import com.elvotix.bato.models.doctors.DoctorsResponses
import com.elvotix.bato.models.myProfile.PersonalResponse
import com.elvotix.bato.models.ourServices.OurServicesItem
import com.elvotix.bato.models.ourServices.OurServicesResponses
import com.elvotix.bato.models.timeSlots.TimeSlotsItem
import com.elvotix.bato.models.timeSlots.TimeSlotsResponses
import com.elvotix.bato.parser.AppointmentTimingsDetails
import com.elvotix.bato.parser.SelectItemDetails
import com.elvotix.bato.util.ApiCallListener
import com.elvotix.bato.util.ApiClient
import com.elvotix.bato.util.AppPrefs
import com.elvotix.bato.util.BaseFragment
import com.elvotix.bato.util.RetrofitApiCall
import java.net.URLEncoder
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The fragment is its own click listener and its own API callback, so every widget tap goes
 * through onClick and every network reply goes through onSuccess or onError, whichever request
 * started it.
 */
class BookAnAppointmentFragment : BaseFragment(), ApiCallListener, View.OnClickListener {
    /**
     * Kept across view re-creation: onCreateView inflates and wires the layout only while this is
     * null and otherwise returns the same view, so coming back from the back stack keeps the
     * chosen values and skips the service fetch.
     */
    var rootView: View? = null
    var btnBookNow: Button? = null

    private var existingCustomerCheckbox: RelativeLayout? = null
    private var newCustomerCheckbox: RelativeLayout? = null
    var existingCustomerCheckboxImg: ImageView? = null
    var newCustomerCheckboxImg: ImageView? = null

    var fileNumberEdit: EditText? = null
    var fullNameEdit: EditText? = null
    var emailEdit: EditText? = null
    var mobileNoEdit: EditText? = null
    var civilIdEdit: EditText? = null

    var purposeLayout: RelativeLayout? = null
    var purposeTxt: TextView? = null
    var selectDateLayout: RelativeLayout? = null
    var selectDateTxt: TextView? = null
    var selectServiceLayout: RelativeLayout? = null
    var selectServiceTxt: TextView? = null
    var selectDoctorLayout: RelativeLayout? = null
    var selectDoctorTxt: TextView? = null

    var timingsRecyclerView: RecyclerView? = null
    var appointmentTimingsAdapter: AppointmentTimingsAdapter? = null
    var appointmentTimingsDetails: AppointmentTimingsDetails? = null
    var appointmentTimingsList: ArrayList<AppointmentTimingsDetails> = ArrayList()

    var ourStaffDetails: SelectItemDetails? = null
    var ourStaffList: ArrayList<SelectItemDetails> = ArrayList()

    var ourServicesDetails: SelectItemDetails? = null
    var ourServicesList: ArrayList<SelectItemDetails> = ArrayList()

    private var kNetCheckbox: RelativeLayout? = null
    private var creditDebitCheckbox: RelativeLayout? = null
    private var termsConditionsCheckbox: RelativeLayout? = null
    var kNetCheckboxImg: ImageView? = null
    var creditDebitCheckboxImg: ImageView? = null
    var termsConditionsCheckboxImg: ImageView? = null
    var termsConditionsTxt: TextView? = null

    /**
     * Flipped only by the personal-details branch of onSuccess, where it chooses between clearing
     * the detail fields and filling them from the server.
     */
    var newCustomer: Boolean = false
    /**
     * Mirrors the visibility of the terms tick image and must be true before Book Now sends
     * anything.
     */
    var termsConditions: Boolean = false
    var datePickerDialog: DatePickerDialog? = null
    var lblPayment: TextView? = null

    /**
     * Filled from the services reply and passed to the services dialog, so until that reply
     * arrives the dialog has nothing to list.
     */
    private var ourServicesList1: ArrayList<OurServicesItem> = ArrayList()
    /**
     * Refilled on every doctors reply before the doctors dialog is built from it, so positions
     * from that dialog index into this list.
     */
    private var doctorsList1: ArrayList<DoctorsItem> = ArrayList()
    /**
     * The slot adapter is built over this same list object, so clearing and refilling it in
     * onSuccess changes what the adapter shows without a new adapter.
     */
    private var timeSlotsList1: ArrayList<TimeSlotsItem> = ArrayList()

    /**
     * The four selection values below use an empty string for "not chosen yet". Each later one is
     * reset to empty whenever an earlier one changes.
     */
    var serviceId = ""
    var doctorId = ""
    /**
     * Holds the picked date as dd-MM-yyyy, the same text shown in selectDateTxt, and is sent both
     * to the slot query and to the booking.
     */
    var selectedDate = ""
    var slotId = ""
    var savedInstanceState: Bundle? = null
    /**
     * Keeps the bundle passed to onCreate in a field so it outlives this call.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.savedInstanceState = savedInstanceState
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {

        (activity as MainActivity?)!!.setHeaders(true)
        // Both locale branches inflate the same layout. Wiring and the first server call run only
        // on this first inflation.
        if (rootView == null) {
            if (AppPrefs.isLocaleEnglish(activity)) {
                rootView = inflater.inflate(R.layout.book_an_appointment_fragment, container, false)
            } else {
                rootView = inflater.inflate(R.layout.book_an_appointment_fragment, container, false)
            }
            idMappings()
            setOnClickListeners()
            ourServices()
        }
        return rootView
    }

    /**
     * Looks up every widget in rootView, sets the first-show visibility of the ticks and detail
     * fields, and sets up the slot grid and its adapter, so it must run after rootView is inflated
     * and before setOnClickListeners.
     */
    private fun idMappings() {
        btnBookNow = rootView!!.findViewById(R.id.btnBookNow)

        existingCustomerCheckbox = rootView!!.findViewById(R.id.existingCustomerCheckbox)
        newCustomerCheckbox = rootView!!.findViewById(R.id.newCustomerCheckbox)
        newCustomerCheckboxImg = rootView!!.findViewById(R.id.newCustomerCheckboxImg)
        existingCustomerCheckboxImg = rootView!!.findViewById(R.id.existingCustomerCheckboxImg)

        kNetCheckbox = rootView!!.findViewById(R.id.kNetCheckbox)
        creditDebitCheckbox = rootView!!.findViewById(R.id.creditDebitCheckbox)
        termsConditionsCheckbox = rootView!!.findViewById(R.id.termsConditionsCheckbox)
        kNetCheckboxImg = rootView!!.findViewById(R.id.kNetCheckboxImg)
        creditDebitCheckboxImg = rootView!!.findViewById(R.id.creditDebitCheckboxImg)
        termsConditionsCheckboxImg = rootView!!.findViewById(R.id.termsConditionsCheckboxImg)
        // The payment and terms ticks start hidden; termsConditions starts false, which matches
        // the hidden terms tick.
        kNetCheckboxImg!!.visibility = View.GONE
        creditDebitCheckboxImg!!.visibility = View.GONE
        termsConditionsCheckboxImg!!.visibility = View.GONE

        fileNumberEdit = rootView!!.findViewById(R.id.fileNumberEdit)
        fullNameEdit = rootView!!.findViewById(R.id.fullNameEdit)
        emailEdit = rootView!!.findViewById(R.id.emailEdit)
        mobileNoEdit = rootView!!.findViewById(R.id.mobileNoEdit)
        civilIdEdit = rootView!!.findViewById(R.id.civilIdEdit)
        purposeLayout = rootView!!.findViewById(R.id.purposeLayout)
        purposeTxt = rootView!!.findViewById(R.id.purposeTxt)
        selectDateLayout = rootView!!.findViewById(R.id.selectDateLayout)
        selectDateTxt = rootView!!.findViewById(R.id.selectDateTxt)
        termsConditionsTxt = rootView!!.findViewById(R.id.termsConditionsTxt)

        lblPayment = rootView!!.findViewById(R.id.lblPayment)
        // The payment label stays empty until a service is picked, when it shows that service's
        // fee.
        lblPayment!!.setText("")

        // The customer detail fields start hidden. Only the personal-details reply changes their
        // content, state and visibility.
        fileNumberEdit!!.visibility = View.GONE
        fullNameEdit!!.visibility = View.GONE
        emailEdit!!.visibility = View.GONE
        mobileNoEdit!!.visibility = View.GONE
        civilIdEdit!!.visibility = View.GONE
        newCustomerCheckboxImg!!.visibility = View.GONE

        selectServiceLayout = rootView!!.findViewById(R.id.selectServiceLayout)
        selectServiceTxt = rootView!!.findViewById(R.id.selectServiceTxt)
        selectDoctorLayout = rootView!!.findViewById(R.id.selectDoctorLayout)
        selectDoctorTxt = rootView!!.findViewById(R.id.selectDoctorTxt)

        timingsRecyclerView = rootView!!.findViewById(R.id.timingsRecyclerView)
        // Lays the slots out three to a row, with 10 dp turned into pixels for the spacing between
        // cells and around the grid edges.
        val layoutManager = GridLayoutManager(requireActivity(), 3)
        timingsRecyclerView!!.layoutManager = layoutManager
        timingsRecyclerView!!.addItemDecoration(GridSpacingItemDecoration(3, dpToPx(10), true))
        timingsRecyclerView!!.itemAnimator = DefaultItemAnimator()

        // The loop below pairs these two arrays by index from 0 to 7, so each must hold at least
        // eight entries.
        var timeSlotIds = arrayOf<String>("1", "2", "3", "4", "1", "2", "3", "4")
        var timeSlotTitles = arrayOf<String>(
            "11:00 PM - 12:00 PM",
            "01:00 PM - 02:00 PM",
            "02:30 PM - 03:30 PM",
            "04:00 PM - 05:00 PM",
            "05:00 PM - 06:00 PM",
            "05:30 PM - 06:30 PM",
            "07:00 PM - 08:00 PM",
            "08:30 PM - 09:30 PM",
        )

        appointmentTimingsList.clear()
        for (i in 0..7) {
            appointmentTimingsDetails = AppointmentTimingsDetails(timeSlotIds[i], timeSlotTitles[i])
            appointmentTimingsList.add(appointmentTimingsDetails!!)
        }
        // The adapter receives timeSlotsList1, not appointmentTimingsList. The grid stays hidden
        // until a slot reply arrives.
        appointmentTimingsAdapter =
            AppointmentTimingsAdapter(requireActivity(), timeSlotsList1)
        timingsRecyclerView!!.adapter = appointmentTimingsAdapter
        timingsRecyclerView!!.visibility = View.GONE

        // A tap on a slot whose status is exactly "Booked" changes nothing. Any other tap
        // highlights that cell and stores its id, which Book Now then requires.
        appointmentTimingsAdapter!!.setOnClickListener(object : AppointmentTimingsAdapter.ClickListener {
            override fun OnItemClick(position: Int, v: View?) {
                // The false argument means the match is case-sensitive, so only the exact text
                // "Booked" blocks a slot.
                if (timeSlotsList1[position].status.equals("Booked", false)) {

                } else {
                    appointmentTimingsAdapter!!.ItemSelected(position)
                    slotId = timeSlotsList1[position].slotId.toString()
                }
            }
        })

        // The loop below pairs these arrays by index from 0 to 3, so each needs at least four
        // entries.
        var idStaff: Array<String> = arrayOf("1", "2", "3", "4")
        var titleStaff: Array<String> = arrayOf(
            "Dr. Alex Carter",
            "Dr. Sam Rivera",
            "Dr. Jordan Lee",
            "Dr. Sam Rivera"
        )

        ourStaffList.clear()
        for (i in 0..3) {
            ourStaffDetails = SelectItemDetails(idStaff[i], titleStaff[i])
            ourStaffList.add(ourStaffDetails!!)
        }

        // Paired by index from 0 to 2 in the loop below, so each array needs at least three
        // entries.
        var idServices: Array<String> = arrayOf("1", "2", "3")
        var titleServices: Array<String> = arrayOf(
            "Hair Services",
            "Beauty Services",
            "Skin Services",
        )

        ourServicesList.clear()
        for (i in 0..2) {
            ourServicesDetails = SelectItemDetails(idServices[i], titleServices[i])
            ourServicesList.add(ourServicesDetails!!)
        }
    }

    /**
     * Every tappable widget on the form goes to the same onClick, which tells them apart by view
     * id.
     */
    private fun setOnClickListeners() {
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
            R.id.btnBookNow -> {
                // The checks run in form order, and the first empty value decides the message. For
                // example, with a service and a doctor chosen but no date, the user sees "Please
                // select the date" and the slot is not checked. A request is sent only when all
                // four values are set and the terms are accepted.
                if (selectServiceTxt!!.text.toString().length == 0) {
                    alertDialog("Please select the service")
                } else if (selectDoctorTxt!!.text.toString().length == 0) {
                    alertDialog("Please select the doctor")
                } else if (selectDateTxt!!.text.toString().length == 0) {
                    alertDialog("Please select the date")
                } else if (slotId.length == 0) {
                    alertDialog("Please select the time slot")
                } else {
                    // Book Now sends only the existing-customer request, built from the selection
                    // ids and the stored file number.
                    if (termsConditions) {
                        bookAppointmentForExistCustomer()
                    } else {
                        alertDialog("Please accept Terms & Conditions")
                    }
                }
            }
            // Taps on either customer box are caught here and change nothing.
            R.id.newCustomerCheckbox, R.id.existingCustomerCheckbox -> {
            }
            // The two payment boxes act as a pair: tapping one shows its tick and hides the
            // other's. The choice lives only in tick visibility and goes into neither request map.
            R.id.kNetCheckbox -> {
                kNetCheckboxImg!!.visibility = View.VISIBLE
                creditDebitCheckboxImg!!.visibility = View.GONE
            }
            R.id.creditDebitCheckbox -> {
                kNetCheckboxImg!!.visibility = View.GONE
                creditDebitCheckboxImg!!.visibility = View.VISIBLE
            }
            // Each tap flips both the tick and the flag, so the two always agree.
            R.id.termsConditionsCheckbox -> {
                if (termsConditions) {
                    termsConditionsCheckboxImg!!.visibility = View.GONE
                    termsConditions = false
                } else {
                    termsConditionsCheckboxImg!!.visibility = View.VISIBLE
                    termsConditions = true
                }
            }
            // The dialog lists whatever ourServicesList1 holds at tap time, which is empty if the
            // services reply has not yet arrived.
            R.id.selectServiceLayout -> {
                val instance = ServicesDialogFragment.getInstance(ourServicesList1)
                instance.isCancelable = true
                instance.setOnClick(object : ServicesDialogFragment.ClickListener {
                    override fun onItemClick(pos: Int) {
                        selectServiceTxt!!.text = ourServicesList1[pos].title
                        // Picking a service clears the doctor, date and slot, because the doctor
                        // list depends on serviceId and the slots depend on the doctor.
                        serviceId = ourServicesList1[pos].id.toString()
                        // The label is built from the picked item's fees. A fee of 15 gives
                        // "Payment (15 KWD)".
                        lblPayment!!.setText("Payment ("+ourServicesList1[pos].fees+" KWD)")
                        selectDoctorTxt!!.text = ""
                        doctorId = ""
                        selectDateTxt!!.text = ""
                        selectedDate = ""
                        timingsRecyclerView!!.visibility = View.GONE
                        slotId = ""
                    }
                })
                instance.show(requireActivity().supportFragmentManager, "servicesDialog")
            }
            // The doctor fetch needs a service, judged by the service label not being empty. The
            // dialog itself opens only when the reply arrives in onSuccess.
            R.id.selectDoctorLayout -> {
                if (selectServiceTxt!!.text != "") {
                    doctorsList()
                } else {
                    alertDialog("Please select service then select the doctor")
                }
            }
            // The date picker needs a doctor, because picking a date immediately fetches slots for
            // doctorId.
            R.id.selectDateLayout -> {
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
     * Turns density-independent pixels into whole screen pixels using the current display density,
     * rounding to the nearest integer. For example, 10 dp on a screen with density 2.0 becomes 20
     * px.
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
     * Each request method shows the progress indicator, and onSuccess or onError hides it when the
     * reply comes back.
     */
    private fun ourServices() {
        showProgress()
        RetrofitApiCall.hitApi(ApiClient.getApiInterFace().ourServices(), this, GET_OUR_SERVICES_CODE)
    }

    /**
     * The reply is handled under DOCTORS_GET_CODE, where the list is refilled and the doctors
     * dialog is shown.
     */
    private fun doctorsList() {
        showProgress()
        RetrofitApiCall.hitApi(
            ApiClient.getApiInterFace().doctors(serviceId),
            this,
            DOCTORS_GET_CODE
        )
    }

    /**
     * selectedDate holds only digits and hyphens in dd-MM-yyyy form. URLEncoder leaves both
     * unchanged, so the encoded value equals the shown date.
     */
    private fun timeSlots() {
        showProgress()
        RetrofitApiCall.hitApi(
            ApiClient.getApiInterFace().timeSlots(
                doctorId,
                URLEncoder.encode(selectedDate, "UTF-8")
            ), this, TIME_SLOTS_GET_CODE
        )
    }

    /**
     * Queries the profile with the file number stored in AppPrefs. The reply drives the
     * newCustomer toggle in onSuccess.
     */
    private fun personalDetails() {
        showProgress()
        RetrofitApiCall.hitApi(
            ApiClient.getApiInterFace().personalDetails(AppPrefs.getUserFileNumber(requireActivity())),
            this,
            PERSONAL_DETAILS_GET_CODE
        )
    }

    /**
     * Builds the booking map from the detail fields plus the current selection. The !! on the
     * stored file number throws if none is stored.
     */
    private fun bookAppointment() {
        showProgress()
        val map: HashMap<String, String> = HashMap()
        map["civil_id"] = civilIdEdit!!.text.toString().trim()
        map["staff"] = doctorId
        map["slot"] = slotId
        map["service_id"] = serviceId
        map["file_number"] = AppPrefs.getUserFileNumber(requireActivity())!!
        map["date"] = selectedDate
        map["name"] = fullNameEdit!!.text.toString()
        map["email"] = emailEdit!!.text.toString().trim()
        map["mobile"] = mobileNoEdit!!.text.toString()
        RetrofitApiCall.hitApi(
            ApiClient.getApiInterFace().bookAnAppointment(map),
            this,
            BOOK_APPOINTMENT_CODE
        )
    }

    /**
     * Sends only the selection ids, the date and the stored file number. The !! throws when no
     * file number is stored.
     */
    private fun bookAppointmentForExistCustomer() {
        showProgress()
        val map: HashMap<String, String> = HashMap()
        map["staff"] = doctorId
        map["slot"] = slotId
        map["service_id"] = serviceId
        map["file_number"] = AppPrefs.getUserFileNumber(requireActivity())!!
        map["date"] = selectedDate
        RetrofitApiCall.hitApi(
            ApiClient.getApiInterFace().bookAnAppointmentForExistCustomer(map),
            this,
            BOOK_APPOINTMENT_FOR_EXISTING_CUSTOMER_CODE
        )
    }

    /**
     * Decodes the reply by request code. For services, doctors and slots, a success value other
     * than 1 leaves the lists and screen as they were with no message, while the booking codes
     * show the server's message. hideProgress runs after every branch, including unknown codes.
     */
    override fun onSuccess(response: String, requestCode: Int) {
        when (requestCode) {
            GET_OUR_SERVICES_CODE -> {
                val ourServicesResponse =
                    RetrofitApiCall.getPayload(OurServicesResponses::class.java, response)
                if (ourServicesResponse.success == 1) {
                    ourServicesList1.clear()
                    // A reply with a null data field leaves the list empty after the clear.
                    ourServicesResponse.dataField?.let { ourServicesList1.addAll(it) }
                }
            }
            DOCTORS_GET_CODE -> {
                val doctorsResponse =
                    RetrofitApiCall.getPayload(DoctorsResponses::class.java, response)
                if (doctorsResponse.success == 1) {
                    doctorsList1.clear()
                    doctorsResponse.dataField?.let { doctorsList1.addAll(it) }
                    // The doctors dialog opens after every successful doctors reply. Picking a
                    // doctor clears the date and slot, because slots are fetched per doctor.
                    val instance = DoctorsDialogFragment.getInstance(doctorsList1)
                    instance.isCancelable = true
                    instance.setOnClick(object : DoctorsDialogFragment.ClickListener {
                        override fun onItemClick(pos: Int) {
                            selectDoctorTxt!!.text = doctorsList1[pos].name
                            doctorId = doctorsList1[pos].staffId.toString()
                            selectDateTxt!!.text = ""
                            selectedDate = ""
                            timingsRecyclerView!!.visibility = View.GONE
                            slotId = ""
                        }
                    })
                    // After the screen saved its state (the user left it) a dialog can no longer be added.
                    if (!requireActivity().supportFragmentManager.isStateSaved) instance.show(requireActivity().supportFragmentManager, "doctorsDialog")
                }
            }
            TIME_SLOTS_GET_CODE -> {
                val timeSlotsResponses =
                    RetrofitApiCall.getPayload(TimeSlotsResponses::class.java, response)
                // Slots are refilled only on success. On failure the grid stays hidden and slotId
                // stays empty, so Book Now keeps asking for a slot.
                if (timeSlotsResponses.success == 1) {
                    timeSlotsList1.clear()
                    timeSlotsResponses.dataField?.let { timeSlotsList1.addAll(it) }
                    // Redraws the new slots with no old highlight, as slotId was cleared.
                    appointmentTimingsAdapter!!.ItemSelected(-1)
                    timingsRecyclerView!!.visibility = View.VISIBLE
                }
            }
            // Works as a toggle on newCustomer. When it is true, the fields are cleared, enabled
            // and shown in the dark colour, and the flag goes back to false. Otherwise the fields
            // are filled from the first record, disabled, greyed out, and the flag becomes true.
            PERSONAL_DETAILS_GET_CODE -> {
                val personalResponse =
                    RetrofitApiCall.getPayload(PersonalResponse::class.java, response)
                if (personalResponse.getSuccess() == 1) {
                    if (newCustomer) {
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
                    } else {
                        // Needs a non-null data field with at least one record and non-null
                        // values. A null or empty list, or a null value, throws here.
                        fileNumberEdit!!.setText(personalResponse.getDataField()?.get(0)!!.getFileNumber()!!)
                        fullNameEdit!!.setText(personalResponse.getDataField()?.get(0)!!.getName()!!)
                        emailEdit!!.setText(personalResponse.getDataField()?.get(0)!!.getEmail()!!)
                        mobileNoEdit!!.setText(personalResponse.getDataField()?.get(0)!!.getMobile()!!)
                        civilIdEdit!!.setText(personalResponse.getDataField()?.get(0)!!.getCivilId()!!)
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

                        // These later visibility settings win over the earlier ones in this
                        // branch, so after a fill the detail fields end up hidden, fileNumberEdit
                        // included.
                        fileNumberEdit!!.visibility = View.GONE
                        fullNameEdit!!.visibility = View.GONE
                        emailEdit!!.visibility = View.GONE
                        mobileNoEdit!!.visibility = View.GONE
                        civilIdEdit!!.visibility = View.GONE
                        newCustomerCheckboxImg!!.visibility = View.GONE
                    }
                }
            }
            // On success the payment screen takes over the container. On failure the server's
            // message is shown in the alert dialog.
            BOOK_APPOINTMENT_CODE -> {
                val bookAppointmentResponse =
                    RetrofitApiCall.getPayload(BookAppointmentResponse::class.java, response)
                if (bookAppointmentResponse.success == 1) {
                    val paymentFragment = PaymentFragment()
                    val bundle = Bundle()
                    // The payment screen receives the redirect link under the key "Url". It is
                    // added to the back stack, so Back returns to this screen with its cached
                    // view. It is added even after the user left the app, so it is there on return.
                    bundle.putString("Url", bookAppointmentResponse.redirectLink.toString())
                    paymentFragment.arguments = bundle
                    (activity as MainActivity?)!!.supportFragmentManager
                        .beginTransaction().replace(R.id.fragment_container, paymentFragment)
                        .addToBackStack(null).commitAllowingStateLoss()
                } else {
                    alertDialog(bookAppointmentResponse.message.toString())
                }
            }
            // Handled the same way as the full booking reply, using the same response class and
            // the same payment screen handoff.
            BOOK_APPOINTMENT_FOR_EXISTING_CUSTOMER_CODE -> {
                val bookAppointmentForExistingCustomerResponse =
                    RetrofitApiCall.getPayload(BookAppointmentResponse::class.java, response)
                if (bookAppointmentForExistingCustomerResponse.success == 1) {
                    val paymentFragment = PaymentFragment()
                    val bundle = Bundle()
                    bundle.putString(
                        "Url",
                        bookAppointmentForExistingCustomerResponse.redirectLink.toString()
                    )
                    paymentFragment.arguments = bundle
                    (activity as MainActivity?)!!.supportFragmentManager
                        .beginTransaction().replace(R.id.fragment_container, paymentFragment)
                        .addToBackStack(null).commitAllowingStateLoss()
                } else {
                    alertDialog(bookAppointmentForExistingCustomerResponse.message.toString())
                }
            } else -> {

            }
        }
        hideProgress()
    }

    /**
     * Any failed request shows the raw error text as a toast and clears the progress indicator, so
     * the user can tap again.
     */
    override fun onError(response: String, requestCode: Int) {
        showToast(response)
        hideProgress()
    }

    /**
     * Opens the picker on tomorrow when no date is shown, or else on the shown date. Both branches
     * share the same callback logic, which stores the pick and fetches slots for it.
     */
    private fun appointmentDatePickerDialog() {
        val calendar = Calendar.getInstance()
        // This one calendar serves as both the default selection and the lowest allowed date, so
        // today and earlier days cannot be picked.
        calendar.add(Calendar.DAY_OF_YEAR, 1)

        if (selectDateTxt!!.text.toString() == "") {
            val year = calendar[Calendar.YEAR]
            val month = calendar[Calendar.MONTH]
            val day = calendar[Calendar.DAY_OF_MONTH]
            datePickerDialog = DatePickerDialog(
                requireActivity(),
                R.style.DatePickerTheme, { view, year, month, dayOfMonth ->
                    val layoutParams = datePickerDialog!!.window!!.attributes
                    layoutParams.gravity = Gravity.BOTTOM or Gravity.CENTER
                    layoutParams.copyFrom(datePickerDialog!!.window!!.attributes)
                    layoutParams.width = AppPrefs.get_device_width(requireActivity())
                    layoutParams.height = AppPrefs.get_device_height(requireActivity()) / 3
                    datePickerDialog!!.window!!.attributes = layoutParams
                    val pickerDateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH)
                    val displayDateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)
                    val sdf3 = SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH)
                    try {
                        // DatePicker months are zero-based, hence the +1. Day 5, month index 2 and
                        // year Y give "5/3/Y", which parses under dd/MM/yyyy and is shown as
                        // "05-03-Y".
                        val pickedDate: Date = pickerDateFormat.parse("$dayOfMonth/${month + 1}/$year")
                        val dateString: String = displayDateFormat.format(pickedDate)
                        selectDateTxt!!.text = dateString
                        selectedDate = dateString
                        // A new date invalidates any chosen slot and hides the old slots. The
                        // slots are then fetched for the current doctorId and this date.
                        slotId = ""
                        timingsRecyclerView!!.visibility = View.GONE
                        timeSlots()
                    } catch (e: ParseException) {
                        e.printStackTrace()
                    }
                }, year, month, day
            )
        } else {
            // The shown date is in dd-MM-yyyy form
            val dateParts =
                selectDateTxt!!.text.toString().split("-".toRegex()).toTypedArray()
            // Reverses the display format for the picker's start values. "07-11-Y" gives year Y,
            // month index 10 and day 7. A label in any other form would fail here.
            val shownYear = dateParts[2].toInt()
            val shownMonth = dateParts[1].toInt() - 1
            val shownDay = dateParts[0].toInt()
            datePickerDialog = DatePickerDialog(
                requireActivity(),
                R.style.DatePickerTheme, { view, year, month, dayOfMonth ->
                    val layoutParams = datePickerDialog!!.window!!.attributes
                    layoutParams.gravity = Gravity.BOTTOM or Gravity.CENTER
                    layoutParams.copyFrom(datePickerDialog!!.window!!.attributes)
                    layoutParams.width = AppPrefs.get_device_width(requireActivity())
                    layoutParams.height = AppPrefs.get_device_height(requireActivity()) / 3
                    datePickerDialog!!.window!!.attributes = layoutParams
                    val pickerDateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH)
                    val displayDateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)
                    val sdf3 = SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH)
                    try {
                        val pickedDate: Date = pickerDateFormat.parse("$dayOfMonth/${month + 1}/$year")
                        val dateString: String = displayDateFormat.format(pickedDate)
                        selectDateTxt!!.text = dateString
                        selectedDate = dateString
                        slotId = ""
                        timingsRecyclerView!!.visibility = View.GONE
                        timeSlots()
                    } catch (e: ParseException) {
                        e.printStackTrace()
                    }
                }, shownYear, shownMonth, shownDay
            )
        }
        // Applies to both branches, so even a shown date earlier than tomorrow cannot be picked
        // again.
        datePickerDialog!!.datePicker.minDate = calendar.timeInMillis
        datePickerDialog!!.show()
    }

    /**
     * Shows the terms string resource in the simple message layout, full screen on a transparent
     * background, closed by its OK button or by cancelling.
     */
    private fun termsConditionsDialog() {
        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.success_dialog)
        dialog.window!!.attributes.height = WindowManager.LayoutParams.MATCH_PARENT
        dialog.window!!.attributes.width = WindowManager.LayoutParams.MATCH_PARENT
        dialog.window!!.attributes = dialog.window!!.attributes
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(true)
        val alertMessage = dialog.findViewById<TextView>(R.id.alertMessage)
        val btnOk = dialog.findViewById<Button>(R.id.btnOk)
        alertMessage.setText(R.string.terms_conditions)
        btnOk.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Shows the terms page in a full-screen WebView dialog with the progress indicator visible
     * while pages load. The OK button or cancelling closes it.
     */
    private fun termsConditionsDialog2() {

        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.webview_dialog)
        dialog.window!!.attributes.height = WindowManager.LayoutParams.MATCH_PARENT
        dialog.window!!.attributes.width = WindowManager.LayoutParams.MATCH_PARENT
        dialog.window!!.attributes = dialog.window!!.attributes
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(true)
        val wv = dialog.findViewById<WebView>(R.id.wv)
        val btnOk = dialog.findViewById<Button>(R.id.btnOk)

        btnOk.setOnClickListener { dialog.dismiss() }

        // JavaScript is turned on, pages are never taken from the cache, and form or password data
        // is not saved.
        wv.settings.javaScriptEnabled = true
        wv.settings.allowFileAccess = true
        wv.settings.saveFormData = false
        wv.settings.savePassword = false
        wv.settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        wv.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        wv.settings.setSupportZoom(false)
        showProgress()
        wv.loadUrl("https://clinic.example/demo/support.php?screen=app")
        wv.webViewClient = object : WebViewClient() {

            // Returning true after loading the link here keeps every followed link inside this
            // same WebView.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val url = request?.url.toString()
                view?.loadUrl(url)
                return true
            }

            // Each page start shows progress. A finished page or a reported load error hides it,
            // so the indicator stays up only while a page is loading.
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

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                hideProgress()
                super.onReceivedError(view, request, error)
            }
        }

        dialog.show()
    }

    /**
     * Shows msg in the simple message layout at full width and wrapped height. Every validation
     * message and booking failure on this screen goes through here.
     */
    private fun alertDialog(msg: String) {
        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.success_dialog)
        dialog.window!!.attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog.window!!.attributes.width = WindowManager.LayoutParams.MATCH_PARENT
        dialog.window!!.attributes = dialog.window!!.attributes
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(true)
        val alertMessage = dialog.findViewById<TextView>(R.id.alertMessage)
        val btnOk = dialog.findViewById<Button>(R.id.btnOk)
        alertMessage.setText(msg)
        btnOk.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }
    /**
     * These codes only need to be distinct. Each request method passes one, and onSuccess picks
     * its branch by it.
     */
    companion object {
        private const val GET_OUR_SERVICES_CODE = 3
        private const val DOCTORS_GET_CODE = 5
        private const val TIME_SLOTS_GET_CODE = 6
        private const val PERSONAL_DETAILS_GET_CODE = 10
        private const val BOOK_APPOINTMENT_CODE = 13
        private const val BOOK_APPOINTMENT_FOR_EXISTING_CUSTOMER_CODE = 15
    }

    /**
     * Gives each grid cell spacing so that all gaps come out equal. With spanCount 3, spacing 30
     * and includeEdge on, the columns get left/right values of 30/10, 20/20 and 10/30. Gaps
     * between cells are 30, and so are the outer edges.
     */
    inner class GridSpacingItemDecoration(
        private val spanCount: Int,
        private val spacing: Int,
        private val includeEdge: Boolean,
    ) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // The column comes from the adapter position modulo the span count, so position 4 in
            // three columns is column 1.
            val position = parent.getChildAdapterPosition(view)
            val column = position % spanCount
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount
                outRect.right = (column + 1) * spacing / spanCount
                // Only the first row gets top spacing, and every cell gets bottom spacing, so each
                // row gap is one spacing wide.
                if (position < spanCount) {
                    outRect.top = spacing
                }
                outRect.bottom = spacing
            } else {
                // Without edges the outer margins are zero. With three columns and 30 px the
                // values are 0/20, 10/10 and 20/0, which keeps the gaps between cells at 30, and
                // only rows after the first get top spacing.
                outRect.left = column * spacing / spanCount
                outRect.right = spacing - (column + 1) * spacing / spanCount
                if (position >= spanCount) {
                    outRect.top = spacing
                }
            }
        }
    }
}
