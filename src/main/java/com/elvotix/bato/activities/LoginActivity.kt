/*
 * Signs a user in with a file number and password, and shows every layout and message in English
 * or Arabic depending on the AppPrefs locale. onCreate inflates the layout, binds the views and
 * wires them to one onClick handler. That handler checks the fields and calls login(), whose
 * result comes back through onSuccess or onError under request code 7. A successful login stores
 * the user in AppPrefs, registers the file number with OneSignal and opens MainActivity. The
 * forgot-password link opens a dialog that phones mobile_No, asking for CALL_PHONE through
 * EasyPermissions first if needed.
 */
package com.elvotix.bato.activities

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.util.Patterns
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.onesignal.OneSignal
import com.elvotix.bato.R
import com.elvotix.bato.models.login.LoginResponse
import com.elvotix.bato.util.ApiCallListener
import com.elvotix.bato.util.ApiClient
import com.elvotix.bato.util.AppPrefs
import com.elvotix.bato.util.BaseActivity
import com.elvotix.bato.util.RetrofitApiCall
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

/**
 * Acts as the listener for three things: network results (ApiCallListener), taps on its views
 * (OnClickListener) and the outcome of the call-permission request (PermissionCallbacks).
 */
class LoginActivity : BaseActivity(), ApiCallListener, View.OnClickListener,
    EasyPermissions.PermissionCallbacks {

    companion object {
        private const val REQUEST_PERMISSION = 101
    }

    var btnLogin: Button? = null
    var btnBookAppointment: Button? = null
    var fileNumberEdit: EditText? = null
    var forgotPasswordTxt: TextView? = null
    /**
     * True while the password shows as plain text. It starts false to match the masked state that
     * idMappings sets up.
     */
    private var passShow: Boolean = false
    var passwordEdit: EditText? = null
    var passwordImg: ImageView? = null
    /**
     * The number that callDialog and onPermissionsGranted dial, built into a URI by adding the
     * "tel:" prefix.
     */
    var mobile_No: String = "+965 55501234"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // The layout is picked once, when the activity is created. Both layouts must define every
        // id that idMappings looks up, because each lookup is dereferenced with !! and a missing
        // view throws.
        if (AppPrefs.isLocaleEnglish(this)) {
            this.setContentView(R.layout.login_activity)
        } else {
            this.setContentView(R.layout.login_activity_ar)
        }
        idMappings()
        setOnClickListeners()
        showStatusBar()
    }

    private fun idMappings() {
        fileNumberEdit = findViewById(R.id.fileNumberEdit)
        passwordEdit = findViewById(R.id.passwordEdit)
        btnLogin = findViewById(R.id.btnLogin)
        btnBookAppointment = findViewById(R.id.btnBookAppointment)
        // The button is hidden with GONE, so its click branch in onClick cannot run while it stays
        // hidden.
        btnBookAppointment!!.visibility = View.GONE
        passwordImg = findViewById(R.id.passwordImg)
        forgotPasswordTxt = findViewById(R.id.forgotPasswordTxt)


        // Starts the password masked with the "visible" icon; the toggle in onClick depends on
        // this pairing together with passShow = false.
        passwordEdit!!.transformationMethod = PasswordTransformationMethod.getInstance()
        passwordImg!!.setImageResource(R.drawable.password_visible)
    }

    private fun setOnClickListeners() {
        btnLogin!!.setOnClickListener(this)
        btnBookAppointment!!.setOnClickListener(this)
        passwordImg!!.setOnClickListener(this)
        forgotPasswordTxt!!.setOnClickListener(this)
    }

    /**
     * Dispatches by view id, so each view registered in setOnClickListeners must have a matching
     * branch here.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnLogin -> {
                // Fields are checked in order and only the first problem is reported. For example,
                // an empty file number with an empty password shows only the file-number alert,
                // and login() runs only when both fields are non-empty.
                if (fileNumberEdit!!.text.toString().length == 0) {
                    if (AppPrefs.isLocaleEnglish(this)) {
                        alertDialog("Please enter your file number")
                    } else {
                        alertDialog("الرجاء إدخال رقم الملف الخاص بك")
                    }
                } else if (passwordEdit!!.text.toString().length == 0) {
                    if (AppPrefs.isLocaleEnglish(this)) {
                        alertDialog("Please enter your password")
                    } else {
                        alertDialog("من فضلك أدخل رقمك السري")
                    }
                } else {
                    login()
                }
            }
            R.id.btnBookAppointment -> {
                startActivity(Intent(this, BookAppointmentActivityNew::class.java))
            }
            // Flips between masked and plain text. From the initial state (passShow false) a tap
            // shows the text with HideReturnsTransformationMethod and switches the icon to
            // password_invisible; the next tap reverses both.
            R.id.passwordImg -> {
                if (passShow) {
                    passwordEdit!!.transformationMethod = PasswordTransformationMethod.getInstance()
                    passShow = false
                    // Moves the cursor to the end after the transformation changes, for example to
                    // index 3 for "abc", so further typing appends.
                    passwordEdit!!.setSelection(passwordEdit!!.text.toString().length)
                    passwordImg!!.setImageResource(R.drawable.password_visible)
                } else {
                    passwordEdit!!.transformationMethod = HideReturnsTransformationMethod.getInstance()
                    passShow = true
                    passwordEdit!!.setSelection(passwordEdit!!.text.toString().length)
                    passwordImg!!.setImageResource(R.drawable.password_invisible)
                }
            }
            R.id.forgotPasswordTxt -> {
                callDialog()
            }
        }
    }

    private fun forgotPasswordDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.forgot_password_dialog)
        val window = dialog.window
        val wlp = window!!.attributes
        wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT
        window.attributes = wlp
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(true)

        val emailEdit = dialog.findViewById<EditText>(R.id.emailEdit)
        val btnSubmit = dialog.findViewById<Button>(R.id.btnSubmit)

        btnSubmit.setOnClickListener {
            if (emailEdit.text.toString().length == 0 || !Patterns.EMAIL_ADDRESS.matcher(
                    emailEdit.text.toString()
                ).matches()
            ) {
                alertDialog("Enter your email to receive password")
            } else {
                dialog.dismiss()
                alertDialog("Password has been sent to email address")
            }
        }
        dialog.show()
    }

    private fun login() {
        showProgress()
        // Request code 7 is what onSuccess matches to recognise the login response; the two values
        // must stay the same.
        RetrofitApiCall.hitApi(
            ApiClient.getApiInterFace().login(fileNumberEdit!!.text.toString(), passwordEdit!!.text.toString()),
            this,
            7
        )
    }

    override fun onSuccess(response: String, requestCode: Int) {
        when (requestCode) {
            7 -> {
                val loginResponse = RetrofitApiCall.getPayload(LoginResponse::class.java, response)
                // Only a success value of exactly 1 counts as a login; any other value shows the
                // invalid-credentials alert.
                if (loginResponse.getSuccess() == 1) {
                    AppPrefs.setLoggedIn(this, true)
                    // Reads the first entry of the data field. It needs a non-null, non-empty list
                    // whose username and file number are non-null, because each of them is
                    // dereferenced with !!.
                    AppPrefs.setUserId(this, loginResponse.getDataField()!![0].getUserId())
                    AppPrefs.setUserName(this, loginResponse.getDataField()!![0].getUsername()!!)
                    AppPrefs.setUserFileNumber(this, loginResponse.getDataField()!![0].getFileNumber()!!)

                    //To identify the user about one signal
                    OneSignal.setExternalUserId(loginResponse.getDataField()!![0].getFileNumber()!!)

                    startActivity(Intent(this, MainActivity::class.java))
                    // Finishing removes the login screen from the back stack, so pressing Back in
                    // MainActivity does not return here.
                    finish()
                } else {
                    if (AppPrefs.isLocaleEnglish(this)) {
                        alertDialog("Invalid Credentials")
                    } else {
                        alertDialog("بيانات الاعتماد غير صالحة")
                    }
                }
            }
        }
        // Runs for every request code and for both outcomes, which closes the progress that
        // login() opened.
        hideProgress()
    }

    override fun onError(response: String, requestCode: Int) {
        // Shows the raw error text from the API call as a toast, the same text in either locale.
        showToast(response)
        hideProgress()
    }

    /**
     * Creates a new dialog on each call, so repeated alerts stack up. The message comes from the
     * caller, and only the OK label is chosen here by locale.
     */
    private fun alertDialog(msg: String) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.success_dialog)
        val window = dialog.window
        val wlp = window!!.attributes
        wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT
        window.attributes = wlp
        // The transparent window background lets the dialog layout's own shape show, and the
        // MATCH_PARENT width makes the dialog as wide as the screen.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(true)

        val alertMessage = dialog.findViewById<TextView>(R.id.alertMessage)
        val btnOk = dialog.findViewById<Button>(R.id.btnOk)
        alertMessage.setText(msg)

        if (AppPrefs.isLocaleEnglish(this)) {
            btnOk.setText(resources.getString(R.string.ok))
        } else {
            btnOk.setText(resources.getString(R.string.ok_ar))
        }

        btnOk.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Reuses the success_dialog layout but turns its button into a call action with text for the
     * current locale.
     */
    private fun callDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.success_dialog)
        val window = dialog.window
        val wlp = window!!.attributes
        wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT
        window.attributes = wlp
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(true)

        val alertMessage = dialog.findViewById<TextView>(R.id.alertMessage)
        val btnOk = dialog.findViewById<Button>(R.id.btnOk)

        if (AppPrefs.isLocaleEnglish(this)) {
            alertMessage.setText("Contact admin to reset your password")
            btnOk.setText("Call")
        } else {
            alertMessage.setText("اتصل بالمسؤول لإعادة تعيين كلمة المرور الخاصة بك")
            btnOk.setText("اتصل الان")
        }

        btnOk.setOnClickListener {
            // Closes the dialog before the permission check, so it does not stay on screen if the
            // system permission prompt appears.
            dialog.dismiss()


            // Dials straight away only when CALL_PHONE is already held. Otherwise a request is
            // started here, and the call is made later from onPermissionsGranted.
            if (requestCallPermission()) {
                val callIntent = Intent(Intent.ACTION_CALL)
                callIntent.setData(Uri.parse("tel:" + mobile_No))
                startActivity(callIntent)
            }

        }
        dialog.show()
    }

    /**
     * EasyPermissions calls this method again once REQUEST_PERMISSION is granted, and it then
     * returns true because the permission is held.
     */
    @AfterPermissionGranted(REQUEST_PERMISSION)
    private fun requestCallPermission(): Boolean {
        return if (EasyPermissions.hasPermissions(
                this,
                Manifest.permission.CALL_PHONE
            )
        ) {
            true
        } else {
            EasyPermissions.requestPermissions(
                this,
                "Need call permissions",
                REQUEST_PERMISSION,
                Manifest.permission.CALL_PHONE
            )
            // Returning false tells callers not to start the call yet, since the permission
            // request is still pending.
            false
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        Log.d("EasyPermission", "onPermissionsGranted:" + requestCode + ":" + perms.size)

        // Checks again before dialing, so ACTION_CALL is only started while CALL_PHONE is actually
        // held.
        if (requestCallPermission()) {
            val callIntent = Intent(Intent.ACTION_CALL)
            callIntent.setData(Uri.parse("tel:" + mobile_No))
            startActivity(callIntent)
        }

    }

    /**
     * A denial only logs, so no call is placed and the user stays on the login screen.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        Log.d("EasyPermission", "onPermissionsDenied:" + requestCode + ":" + perms.size)
    }

    private fun showStatusBar() {
        // On API 35 and above the decor view is coloured from an insets listener, and the
        // navigation bar is made transparent. Older versions set the status bar colour directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            window.decorView.setOnApplyWindowInsetsListener { v, insets ->
                // get insets object
                val statusBarInsets = insets.getInsets(WindowInsets.Type.statusBars())
                // set a background on the view behind the status bar

                v.setBackgroundColor(getColor(R.color.colorAccent))
                this.window.navigationBarColor =
                    getColor(android.R.color.transparent)

                // Returns the insets unchanged, so they still reach the child views.
                insets
            }
        } else {
            //Apply the status bar color directly
            window.statusBarColor = getColor(R.color.colorAccent)
        }
    }
}
