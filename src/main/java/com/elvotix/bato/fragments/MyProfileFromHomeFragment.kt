/*
 * Shows the signed-in patient's profile in two tabs, Personal and Medical, lets the patient edit
 * the personal fields, and sends those fields back to the server. On the first view creation the
 * fragment inflates an English or Arabic layout, binds and blanks the fields, builds the tabs and
 * the gender, blood-group and marital-status choice lists, and then requests the personal details.
 * All three network calls go through RetrofitApiCall with this fragment as listener, and the
 * replies are told apart by request code: 10 for personal data, 11 for medical data and 16 for the
 * update. The personal reply fills the form and only then starts the medical request, so the two
 * load one after the other. Gender and marital status are shown in the locale's language but are
 * sent in English.
 */
package com.elvotix.bato.fragments

import android.app.DatePickerDialog
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.tabs.TabLayout
import com.elvotix.bato.R
import com.elvotix.bato.activities.MainActivity
import com.elvotix.bato.models.myProfile.MedicalResponse
import com.elvotix.bato.models.myProfile.PersonalResponse
import com.elvotix.bato.models.myProfile.UpdatePersonalDetailsResponse
import com.elvotix.bato.parser.SelectItemDetails
import com.elvotix.bato.util.ApiCallListener
import com.elvotix.bato.util.ApiClient
import com.elvotix.bato.util.AppPrefs
import com.elvotix.bato.util.BaseFragment
import com.elvotix.bato.util.RetrofitApiCall
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Serves as the click listener for the choice fields and the update button, and as the API
 * callback for every request it starts.
 */
class MyProfileFromHomeFragment: BaseFragment(), ApiCallListener, View.OnClickListener {
    var savedInstanceState: Bundle? = null
    /**
     * Holds the inflated view once it is set; after that, onCreateView returns it again without
     * rebinding views, re-adding tabs or reloading data.
     */
    var rootView: View? = null
    var nameTxt: EditText? = null
    var emailTxt: EditText? = null
    var mobileTxt: EditText? = null
    var civilIdTxt: EditText? = null
    var genderTxt: TextView? = null
    var fileNoTxt: TextView? = null
    var dobTxt: TextView? = null
    var maritalStatusTxt: TextView? = null
    var bloodGroupTxt: TextView? = null
    var heightTxt: EditText? = null
    var weightTxt: EditText? = null
    var allergiesTxt: TextView? = null
    var currentMedicationTxt: TextView? = null
    var pastMedicationTxt: TextView? = null
    var chronicDiseaseTxt: TextView? = null
    var injuriesTxt: TextView? = null
    var surgeriesTxt: TextView? = null
    var btnUpdate: Button? = null
    var tabLayout: TabLayout? = null
    /**
     * Tab titles are indexed by tab position: index 0 is the personal tab and index 1 the medical
     * tab, which matches the position check in the tab listener.
     */
    var tabLabels_en = arrayOf("Personal", "Medical")
    var tabLabels_ar = arrayOf("شخصي", "طبي")

    var personalLayout: LinearLayout? = null
    var medicalLayout: LinearLayout? = null
    /**
     * Choice lists handed to SelectItemDialogFragment. They are rebuilt from scratch in
     * idMappings, so their labels follow the locale that was active at that moment.
     */
    var genderList = ArrayList<SelectItemDetails>()
    /**
     * Temporary holder for the item being built in the gender loop; the next item of the loop
     * overwrites it.
     */
    private var genderDetails: SelectItemDetails? = null
    var bloodGroupList = ArrayList<SelectItemDetails>()
    private var bloodGroupDetails: SelectItemDetails? = null
    var maritalStatusList = ArrayList<SelectItemDetails>()
    private var maritalStatusDetails: SelectItemDetails? = null
    var profileImg: ImageView? = null

    /**
     * Created again each time the date field is tapped; the date-set callback reads it back to
     * adjust its own window.
     */
    var datePickerDialog: DatePickerDialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.savedInstanceState = savedInstanceState
    }

    /**
     * The cast requires the host activity to be MainActivity. The header call runs on every view
     * creation, while the layout, bindings and data load inside the rootView check run only once.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        (activity as MainActivity).setHeaders(true)
        if (rootView == null) {
            // The locale check chooses between two layouts that must share the same view ids,
            // because idMappings looks up every view by id whichever layout was inflated.
            if (AppPrefs.isLocaleEnglish(activity)) {
                rootView = inflater.inflate(R.layout.my_profile_fragment, container, false)
            } else {
                rootView = inflater.inflate(R.layout.my_profile_fragment_ar, container, false)
            }

            // The order matters: views must be bound before listeners are attached and before
            // personalDetails runs, because its reply writes into those views.
            idMappings()
            setOnClickListeners()
            personalDetails()
        }
        return rootView
    }

    private fun idMappings() {

        // The lookups use ?. here, but the !! dereferences below require every id to exist in both
        // layouts.
        nameTxt = rootView?.findViewById(R.id.nameTxt)
        fileNoTxt = rootView?.findViewById(R.id.fileNoTxt)
        emailTxt = rootView?.findViewById(R.id.emailTxt)
        mobileTxt = rootView?.findViewById(R.id.mobileTxt)
        civilIdTxt = rootView?.findViewById(R.id.civilIdTxt)
        genderTxt = rootView?.findViewById(R.id.genderTxt)
        dobTxt = rootView?.findViewById(R.id.dobTxt)
        bloodGroupTxt = rootView?.findViewById(R.id.bloodGroupTxt)
        maritalStatusTxt = rootView?.findViewById(R.id.maritalStatusTxt)
        heightTxt = rootView?.findViewById(R.id.heightTxt)
        weightTxt = rootView?.findViewById(R.id.weightTxt)
        allergiesTxt = rootView?.findViewById(R.id.allergiesTxt)
        currentMedicationTxt = rootView?.findViewById(R.id.currentMedicationTxt)
        pastMedicationTxt = rootView?.findViewById(R.id.pastMedicationTxt)
        chronicDiseaseTxt = rootView?.findViewById(R.id.chronicDiseaseTxt)
        injuriesTxt = rootView?.findViewById(R.id.injuriesTxt)
        surgeriesTxt = rootView?.findViewById(R.id.surgeriesTxt)
        btnUpdate = rootView?.findViewById(R.id.btnUpdate)
        profileImg = rootView!!.findViewById(R.id.profileImg)


        // Blanks every field so the form stays empty until the personal and medical replies
        // arrive. The empty gender text is also what the update check treats as no gender
        // selected.
        nameTxt!!.setText("")
        fileNoTxt!!.setText("")
        emailTxt!!.setText("")
        mobileTxt!!.setText("")
        civilIdTxt!!.setText("")
        genderTxt!!.setText("")
        dobTxt!!.setText("")
        bloodGroupTxt!!.setText("")
        maritalStatusTxt!!.setText("")
        heightTxt!!.setText("")
        weightTxt!!.setText("")
        allergiesTxt!!.setText("")
        currentMedicationTxt!!.setText("")
        pastMedicationTxt!!.setText("")
        chronicDiseaseTxt!!.setText("")
        injuriesTxt!!.setText("")
        surgeriesTxt!!.setText("")


        tabLayout = rootView!!.findViewById(R.id.tabLayout)

        // Set up TabLayout with tabs
        tabLayout!!.addTab(tabLayout!!.newTab())
        // Two tabs are added by hand, so tabCount is 2 and the loop indexes the two-element label
        // arrays with 0 and 1. A third tab would need a third label in each array.
        tabLayout!!.addTab(tabLayout!!.newTab())

        val tabCount = tabLayout!!.tabCount

        for (i in 0 until tabCount) {
            // Each tab gets its own inflated tab_layout view, whose nav_label shows the title for
            // the locale; for example, index 1 in English reads "Medical".
            val customView = if(AppPrefs.isLocaleEnglish(activity)) {
                LayoutInflater.from(requireActivity()).inflate(R.layout.tab_layout, null) as LinearLayout
            } else {
                LayoutInflater.from(requireActivity()).inflate(R.layout.tab_layout, null) as LinearLayout
            }
            customView.findViewById<TextView>(R.id.nav_label).apply {
                if(AppPrefs.isLocaleEnglish(activity)) {
                    text = tabLabels_en[i]
                } else {
                    text = tabLabels_ar[i]
                }
            }

            tabLayout!!.getTabAt(i)!!.customView = customView
        }

        // The personal section starts visible and the medical one hidden, which matches tab
        // position 0.
        personalLayout = rootView!!.findViewById(R.id.personalLayout)
        medicalLayout = rootView!!.findViewById(R.id.medicalLayout)

        personalLayout!!.visibility = View.VISIBLE
        medicalLayout!!.visibility = View.GONE


        tabLayout!!.addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Show the layout that belongs to the selected tab
                if (tab!!.position == 0) {
                    personalLayout!!.visibility = View.VISIBLE
                    medicalLayout!!.visibility = View.GONE
                } else {
                    personalLayout!!.visibility = View.GONE
                    medicalLayout!!.visibility = View.VISIBLE
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })


        // Gender ids and labels share indexes: id "1" pairs with "Male" or its Arabic label, and
        // id "2" pairs with "Female".
        var genderId = arrayOf("1", "2")
        var genderEn = arrayOf("Male", "Female")
        var genderAr = arrayOf("ذكر", "أنثى")

        // Each list is cleared before it is filled, so a repeated call does not append duplicates.
        genderList.clear()

        for (i in 0 until 2) {

            if(AppPrefs.isLocaleEnglish(activity)) {
                genderDetails =
                    SelectItemDetails(genderId[i], genderEn[i])
            } else {
                genderDetails =
                    SelectItemDetails(genderId[i], genderAr[i])
            }

            genderList.add(genderDetails!!)
        }


        // Blood groups use English labels in both locales, and the chosen label is sent to the
        // server unchanged.
        var bloodGroupId = arrayOf("1", "2", "3", "4", "5", "6", "7", "8")
        var bloodGroupEn = arrayOf("A+", "B+", "AB+", "A-", "B-", "AB-", "O+", "O-")

        bloodGroupList.clear()

        for (i in 0 until 8) {

            bloodGroupDetails =
                SelectItemDetails(bloodGroupId[i], bloodGroupEn[i])

            bloodGroupList.add(bloodGroupDetails!!)
        }


        // In both languages the marital-status labels follow the same index order as the ids.
        // updatePersonalDetails relies on this order when it maps each Arabic label back to the
        // English word at the same position.
        var maritalStatusId = arrayOf("1", "2", "3", "4")
        var maritalStatusEn = arrayOf("Single", "Married", "Divorced", "Widowed")
        var maritalStatusAr = arrayOf("منفرد", "متزوج", "مطلقة", "أرملة")

        maritalStatusList.clear()

        for (i in 0 until 4) {

            if (AppPrefs.isLocaleEnglish(activity))
            {
                maritalStatusDetails =
                    SelectItemDetails(maritalStatusId[i], maritalStatusEn[i])
            } else {
                maritalStatusDetails =
                    SelectItemDetails(maritalStatusId[i], maritalStatusAr[i])
            }

            maritalStatusList.add(maritalStatusDetails!!)
        }

    }

    /**
     * Only these five views react to taps. Name, email, mobile, civil id, height and weight are
     * edited directly as text.
     */
    private fun setOnClickListeners() {
        genderTxt!!.setOnClickListener(this)
        bloodGroupTxt!!.setOnClickListener(this)
        maritalStatusTxt!!.setOnClickListener(this)
        dobTxt!!.setOnClickListener(this)
        btnUpdate!!.setOnClickListener(this)
    }


    /**
     * Dispatches on the tapped view's id. Each choice field opens a selection dialog built from
     * its own list, and the update button validates the form before sending it.
     */
    override fun onClick(v: View) {
        val viewId = v.id

        if(viewId == R.id.genderTxt) {
            val dialogFragment = SelectItemDialogFragment.getInstance(genderList)
            dialogFragment.isCancelable = true
            // The dialog reports the picked index, and the label at that index in the same list is
            // written into the field. The list must therefore stay unchanged while the dialog is
            // open.
            dialogFragment.setOnClick(object : SelectItemDialogFragment.ClickListener {
                override fun onItemClick(position: Int) {
                    genderTxt!!.text = genderList[position].itemName
                }

            })
            dialogFragment.show(requireActivity().supportFragmentManager, "genderDialog")
        }

        else if(viewId == R.id.bloodGroupTxt) {
            val dialogFragment = SelectItemDialogFragment.getInstance(bloodGroupList)
            dialogFragment.isCancelable = true
            dialogFragment.setOnClick(object : SelectItemDialogFragment.ClickListener {
                override fun onItemClick(position: Int) {
                    bloodGroupTxt!!.text = bloodGroupList[position].itemName
                }

            })
            dialogFragment.show(requireActivity().supportFragmentManager, "bloodGroupDialog")
        }

        else if(viewId == R.id.maritalStatusTxt) {
            val dialogFragment = SelectItemDialogFragment.getInstance(maritalStatusList)
            dialogFragment.isCancelable = true
            dialogFragment.setOnClick(object : SelectItemDialogFragment.ClickListener {
                override fun onItemClick(position: Int) {
                    maritalStatusTxt!!.text = maritalStatusList[position].itemName
                }

            })
            dialogFragment.show(requireActivity().supportFragmentManager, "maritalStatusDialog")
        }

        else if(viewId == R.id.dobTxt) {
            // Opens a date picker preset either to today or to the date already in the field.
            dobDatePickerDialog()
        }

        else if(viewId == R.id.btnUpdate) {
            // Checks run in the order name, email, mobile, civil id, gender. The first empty one
            // shows a localized alert and stops, so an empty email with a filled name reports only
            // the email. Date, blood group, marital status, height and weight are not checked and
            // may be sent empty.
            if (nameTxt!!.text.toString().length == 0) {
                if (AppPrefs.isLocaleEnglish(activity)) {
                    alertDialog("Please enter your name")
                } else {
                    alertDialog("يرجى إدخال اسمك")
                }
            } else if (emailTxt!!.text.toString().length == 0) {
                if (AppPrefs.isLocaleEnglish(activity)) {
                    alertDialog("Please enter your email id")
                } else {
                    alertDialog("الرجاء ادخال البريد الالكتروني")
                }
            } else if (mobileTxt!!.text.toString().length == 0) {
                if (AppPrefs.isLocaleEnglish(activity)) {
                    alertDialog("Please enter your mobile number")
                } else {
                    alertDialog("الرجاء إدخال رقم الهاتف")
                }
            } else if (civilIdTxt!!.text.toString().length == 0) {
                if (AppPrefs.isLocaleEnglish(activity)) {
                    alertDialog("Please enter your civil Id number")
                } else {
                    alertDialog("الرجاء إدخال الرقم المدني الخاص بك")
                }
            } else if (genderTxt!!.text.toString().length == 0) {
                if (AppPrefs.isLocaleEnglish(activity)) {
                    alertDialog("Please select your gender")
                } else {
                    alertDialog("يرجى تحديد جنسك")
                }

            } else {
                updatePersonalDetails()
            }
        }
    }

    /**
     * First network step. Its reply arrives under code 10 and triggers the medical request; the
     * file number stored in AppPrefs keys the request.
     */
    private fun personalDetails() {
        showProgress()
        val call = ApiClient.getApiInterFace().personalDetails(AppPrefs.getUserFileNumber(requireActivity()))
        RetrofitApiCall.hitApi(call, this, 10)
    }

    private fun updatePersonalDetails() {
        showProgress()
        // Form-field keys for the update endpoint. Each value is the field's current text, except
        // where a label has to be translated first.
        val params = HashMap<String, String>()
        params["civil_id"] = civilIdTxt!!.text.toString()
        params["date_of_birth"] = dobTxt!!.text.toString()

        var englishMaritalStatus = arrayOf("Single", "Married", "Divorced", "Widowed")
        var arabicMaritalStatus = arrayOf("منفرد", "متزوج", "مطلقة", "أرملة")

        // Maps the shown label, English or Arabic, to the English value the server uses; for
        // example, the Arabic label at index 1 is sent as "Married". If the text matches none of
        // the eight labels, for instance when nothing was chosen, no marital_status key is added.
        if(maritalStatusTxt!!.text.toString() == "Single") {
            params["marital_status"] = "Single"
        } else if(maritalStatusTxt!!.text.toString() == "منفرد") {
            params["marital_status"] = "Single"
        } else if(maritalStatusTxt!!.text.toString() == "Married") {
            params["marital_status"] = "Married"
        } else if(maritalStatusTxt!!.text.toString() == "متزوج") {
            params["marital_status"] = "Married"
        } else if(maritalStatusTxt!!.text.toString() == "Divorced") {
            params["marital_status"] = "Divorced"
        } else if(maritalStatusTxt!!.text.toString() == "مطلقة") {
            params["marital_status"] = "Divorced"
        } else if(maritalStatusTxt!!.text.toString() == "Widowed") {
            params["marital_status"] = "Widowed"
        } else if(maritalStatusTxt!!.text.toString() == "أرملة") {
            params["marital_status"] = "Widowed"
        }

        params["blood_group"] = bloodGroupTxt!!.text.toString()
        params["name"] = nameTxt!!.text.toString()
        params["email"] = emailTxt!!.text.toString()
        params["mobile"] = mobileTxt!!.text.toString()

        var genderEn = arrayOf("Male", "Female")
        var genderAr = arrayOf("ذكر", "أنثى")

        // The same mapping is applied to gender. Validation has already ensured the text is not
        // empty, and any label taken from genderList matches one of these four branches.
        if (genderTxt!!.text.toString() == "Male") {
            params["gender"] = "Male"
        } else if (genderTxt!!.text.toString() == "ذكر") {
            params["gender"] = "Male"
        } else if (genderTxt!!.text.toString() == "Female") {
            params["gender"] = "Female"
        } else if (genderTxt!!.text.toString() == "أنثى") {
            params["gender"] = "Female"
        }

        params["height"] = heightTxt!!.text.toString()
        params["weight"] = weightTxt!!.text.toString()
        // The file number from preferences identifies whose record is updated; the fetch calls use
        // the same number.
        params["file_number"] = AppPrefs.getUserFileNumber(requireActivity())!!
        val call = ApiClient.getApiInterFace().updatePersonalDetails(params)
        // Code 16 routes the reply to the update branch in onSuccess.
        RetrofitApiCall.hitApi(call, this, 16)
    }

    /**
     * Called only from the personal-details reply, never directly during view setup.
     */
    private fun medicalDetails() {
        showProgress()
        val call = ApiClient.getApiInterFace().medicalDetails(AppPrefs.getUserFileNumber(requireActivity()))
        RetrofitApiCall.hitApi(call, this, 11)
    }

    /**
     * Parses the raw reply into the type that belongs to the request code and acts only when
     * success equals 1. The progress indicator is hidden at the end in every case.
     */
    override fun onSuccess(response: String, requestCode: Int) {
        when(requestCode) {
            // Personal reply: only the first record of the data list is read, and the Personal tab
            // is filled from it.
            10 -> {
                val data = RetrofitApiCall.getPayload(PersonalResponse::class.java, response)
                if (data.getSuccess() == 1) {
                    if(data.getDataField()?.get(0)!!.getProfilePicture() != "") {
                        // The picture is requested only when the server names a file. Glide crops
                        // it to a circle and bypasses both the disk and memory caches, so each
                        // load fetches the current image from the server.
                        Glide.with(requireActivity())
                            .load("https://app-host.example/panel/images/patient/" + data.getDataField()?.get(0)!!.getProfilePicture())
                            .circleCrop()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .into(profileImg!!)
                    }

                    nameTxt!!.setText(data.getDataField()?.get(0)!!.getName()!!)
                    fileNoTxt!!.setText(data.getDataField()?.get(0)!!.getFileNumber())
                    emailTxt!!.setText(data.getDataField()?.get(0)!!.getEmail())
                    mobileTxt!!.setText(data.getDataField()?.get(0)!!.getMobile()!!)
                    civilIdTxt!!.setText(data.getDataField()?.get(0)!!.getCivilId()!!)


                    var genderEn = arrayOf("Male", "Female")
                    var genderAr = arrayOf("ذكر", "أنثى")

                    // The server's English gender value is shown as the label of the current
                    // locale. Any other value leaves the field as it was, which is empty on the
                    // first load.
                    if(data.getDataField()?.get(0)!!.getGender()!! == "Male") {
                        if(AppPrefs.isLocaleEnglish(activity)) {
                            genderTxt!!.text = "Male"
                        } else {
                            genderTxt!!.text = "ذكر"
                        }
                    } else if(data.getDataField()?.get(0)!!.getGender()!! == "Female") {
                        if(AppPrefs.isLocaleEnglish(activity)) {
                            genderTxt!!.text = "Female"
                        } else {
                            genderTxt!!.text = "أنثى"
                        }
                    }
                    // The date is shown as received. The date picker later splits this text on '-'
                    // and reads day, month and year in that order.
                    dobTxt!!.setText(data.getDataField()?.get(0)!!.getDateOfBirth()!!)
                    // The blood group is shown as received, which matches the English-only labels
                    // in bloodGroupList.
                    bloodGroupTxt!!.setText(data.getDataField()?.get(0)!!.getBloodGroup()!!)

                    var maritalStatusEn = arrayOf("Single", "Married", "Divorced", "Widowed")
                    var maritalStatusAr = arrayOf("منفرد", "متزوج", "مطلقة", "أرملة")

                    // Same translation as for gender: the English value from the server becomes
                    // the label of the current locale, and an unknown value leaves the field as it
                    // was.
                    if (data.getDataField()?.get(0)!!.getMaritalStatus()!! == "Single") {
                        if(AppPrefs.isLocaleEnglish(activity)) {
                            maritalStatusTxt!!.text = "Single"
                        } else {
                            maritalStatusTxt!!.text = "منفرد"
                        }
                    }
                    else if(data.getDataField()?.get(0)!!.getMaritalStatus() == "Married") {
                        if(AppPrefs.isLocaleEnglish(activity)) {
                            maritalStatusTxt!!.text = "Married"
                        } else {
                            maritalStatusTxt!!.text = "متزوج"
                        }
                    }
                    else if(data.getDataField()?.get(0)!!.getMaritalStatus() == "Divorced") {
                        if(AppPrefs.isLocaleEnglish(activity)) {
                            maritalStatusTxt!!.text = "Divorced"
                        } else {
                            maritalStatusTxt!!.text = "مطلقة"
                        }
                    }
                    else if(data.getDataField()?.get(0)!!.getMaritalStatus() == "Widowed") {
                        if(AppPrefs.isLocaleEnglish(activity)) {
                            maritalStatusTxt!!.text = "Widowed"
                        } else {
                            maritalStatusTxt!!.text = "أرملة"
                        }
                    }
                    heightTxt!!.setText(data.getDataField()?.get(0)!!.getHeight()!!)
                    weightTxt!!.setText(data.getDataField()?.get(0)!!.getWeight()!!)

                    // The medical request is chained here, so it starts only after a successful
                    // personal reply. A failed or unsuccessful personal reply leaves the Medical
                    // tab empty.
                    medicalDetails()
                }
            }

            // Medical reply: the Medical tab is filled from the first record. These fields have no
            // click handlers and are not part of the update.
            11 -> {
                val data = RetrofitApiCall.getPayload(MedicalResponse::class.java, response)
                if (data.getSuccess() == 1) {
                    allergiesTxt!!.setText(data.getDataField()?.get(0)!!.getAllergies()!!)
                    currentMedicationTxt!!.setText(data.getDataField()?.get(0)!!.getCurrentMedication())
                    pastMedicationTxt!!.setText(data.getDataField()?.get(0)!!.getPastMedication())
                    chronicDiseaseTxt!!.setText(data.getDataField()?.get(0)!!.getChronicDisease()!!)
                    injuriesTxt!!.setText(data.getDataField()?.get(0)!!.getInjuries()!!)
                    surgeriesTxt!!.setText(data.getDataField()?.get(0)!!.getSurgeries()!!)
                }
            }

            // Update reply: success shows a localized confirmation; otherwise the data field is
            // converted to text and shown as the message.
            16 -> {
                val data = RetrofitApiCall.getPayload(UpdatePersonalDetailsResponse::class.java, response)
                if (data.getSuccess() == 1) {
                    if (AppPrefs.isLocaleEnglish(requireActivity())) {
                        alertDialog("Your details submitted successfully")
                    } else {
                        alertDialog("تم تقديم التفاصيل الخاصة بك بنجاح")
                    }
                } else {
                    alertDialog("${data.getDataField()}")
                }
            }
        }
        // Runs after every request code, including codes not listed above.
        hideProgress()
    }

    /**
     * Shows the failure text as a toast and clears the progress indicator, whatever the request
     * code.
     */
    override fun onError(response: String, requestCode: Int) {
        showToast(response)
        hideProgress()
    }

    /**
     * Builds a custom dialog without a title from success_dialog, showing the message and a
     * localized OK button that only dismisses it. It serves both validation errors and update
     * results.
     */
    private fun alertDialog(msg: String) {
        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.success_dialog)
        // The window is stretched to full width and its height follows the content. The
        // transparent window background leaves only the layout's own background visible.
        val params = dialog.window!!.attributes
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT
        params.width = LinearLayout.LayoutParams.MATCH_PARENT
        dialog.window!!.attributes = params
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(true)

        val txtAlertMessage = dialog.findViewById<TextView>(R.id.alertMessage)
        var btnOK = dialog.findViewById<Button>(R.id.btnOk)

        txtAlertMessage.text = msg

        if(AppPrefs.isLocaleEnglish(requireActivity())) {
            btnOK.text = requireActivity().resources.getString(R.string.ok)
        } else {
            btnOK.text = requireActivity().resources.getString(R.string.ok_ar)
        }

        btnOK.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * With an empty field the picker starts on today's date; otherwise it starts on the date
     * already in the field.
     */
    private fun dobDatePickerDialog() {
        val calendar = Calendar.getInstance()

        if (dobTxt!!.text.toString() == "") {
            // Calendar months are zero-based, and DatePickerDialog takes the same convention, so
            // the values are passed through without adjustment.
            val year = calendar[Calendar.YEAR]
            val month = calendar[Calendar.MONTH]
            val day = calendar[Calendar.DATE]

            datePickerDialog = DatePickerDialog(
                requireActivity(), R.style.DatePickerTheme,
                DatePickerDialog.OnDateSetListener { datePicker, year, month, day ->
                    val window = datePickerDialog!!.window
                    // Runs after the user confirms a date. Before writing the date, it moves the
                    // dialog window to the bottom centre and sizes it to the full device width and
                    // a third of the device height.
                    val layoutParams = window!!.attributes
                    layoutParams.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                    layoutParams.copyFrom(datePickerDialog!!.window!!.attributes)
                    layoutParams.width = AppPrefs.get_device_width(requireActivity())
                    layoutParams.height = AppPrefs.get_device_height(requireActivity()) / 3
                    datePickerDialog!!.window!!.attributes = layoutParams
                    val pickerDateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH)
                    val dobFormat = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)
                    val sdf2 = SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH)
                    try {
                        // The picker's month is zero-based, hence the +1. Example: day 5, month 2,
                        // year 1990 builds "5/3/1990", which dd/MM/yyyy parses and dd-MM-yyyy
                        // formats as "05-03-1990".
                        val date = "$day/${month + 1}/$year"
                        dobTxt!!.text = dobFormat.format(pickerDateFormat.parse(date))
                    } catch (e: ParseException) {
                        e.printStackTrace()
                    }
                }, year, month, day
            )
            datePickerDialog!!.show()
        } else {
            val DOB = dobTxt!!.text.toString()
            // Expects day, month and year separated by dashes, the form the picker callback
            // writes. For example, "05-03-1990" gives dobDay 5, dobMonth 2 after the zero-based
            // shift, and dobYear 1990.
            val separated = DOB.split("-".toRegex()).toTypedArray()
            val dobYear = separated[2].toInt()
            val dobMonth = separated[1].toInt() - 1
            val dobDay = separated[0].toInt()

            datePickerDialog = DatePickerDialog(
                requireActivity(), R.style.DatePickerTheme,
                DatePickerDialog.OnDateSetListener { datePicker, year, month, day ->
                    val window = datePickerDialog!!.window
                    val layoutParams = window!!.attributes
                    layoutParams.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                    layoutParams.copyFrom(datePickerDialog!!.window!!.attributes)
                    layoutParams.width = AppPrefs.get_device_width(requireActivity())
                    layoutParams.height = AppPrefs.get_device_height(requireActivity()) / 3
                    datePickerDialog!!.window!!.attributes = layoutParams
                    val pickerDateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH)
                    val dobFormat = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)
                    val sdf2 = SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH)
                    try {
                        // Same conversion as in the empty-field branch, so both paths store the
                        // date in the same dd-MM-yyyy form.
                        val date = "$day/${month + 1}/$year"
                        dobTxt!!.text = dobFormat.format(pickerDateFormat.parse(date))
                    } catch (e: ParseException) {
                        e.printStackTrace()
                    }
                }, dobYear, dobMonth, dobDay
            )
            datePickerDialog!!.show()
        }
    }
}
