/*
 * Lets the user set a new password: two masked fields with show/hide toggles, checks on the
 * device, then a network request through RetrofitApiCall whose result comes back through the
 * ApiCallListener callbacks. onCreateView inflates a layout chosen by locale and caches it in
 * rootView. idMappings must run before setOnClickListeners, because the latter dereferences the
 * views the former binds. onClick routes by view id: each image toggles its own field's visibility
 * flag, while the button validates and calls changePassword. Request code 12 links the request to
 * its response, and the showProgress call in changePassword is closed by hideProgress in both
 * onSuccess and onError.
 */
package com.elvotix.bato.fragments

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.elvotix.bato.R
import com.elvotix.bato.activities.MainActivity
import com.elvotix.bato.models.changePassword.ChangePasswordResponse
import com.elvotix.bato.util.ApiCallListener
import com.elvotix.bato.util.ApiClient
import com.elvotix.bato.util.AppPrefs
import com.elvotix.bato.util.BaseFragment
import com.elvotix.bato.util.RetrofitApiCall

class ChangePasswordFragment : BaseFragment(), ApiCallListener, View.OnClickListener {
    var rootView: View? = null
    var savedInstanceState: Bundle? = null
    var confirmPasswordEdit: EditText? = null
    var btnChangePassword: Button? = null
    /**
     * True while the new password is shown as plain text; it starts false to match the masked mode
     * set in idMappings.
     */
    var showNewPassword: Boolean = false
    var showConfirmPassword: Boolean = false
    private var newPasswordEdit: EditText? = null
    private var newPasswordImg: ImageView? = null
    private var confirmPasswordImg: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.savedInstanceState = savedInstanceState
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        (activity as MainActivity).setHeaders(true)
        // rootView survives view recreation, so inflation and listener wiring happen only the
        // first time and later calls return the same view with its typed text.
        if (rootView == null) {
            // The layout is picked once by locale; a later locale change does not swap it while
            // rootView is cached.
            rootView = if (AppPrefs.isLocaleEnglish(activity))
                inflater.inflate(R.layout.change_password_fragment, container, false)
            else
                inflater.inflate(R.layout.change_password_fragment_ar, container, false)
            idMappings()
            setOnClickListeners()
        }
        return rootView
    }

    private fun idMappings() {
        newPasswordEdit = rootView!!.findViewById(R.id.newPasswordEdit)
        confirmPasswordEdit = rootView!!.findViewById(R.id.confirmPasswordEdit)
        newPasswordImg = rootView!!.findViewById(R.id.newPasswordImg)
        confirmPasswordImg = rootView!!.findViewById(R.id.confirmPasswordImg)
        btnChangePassword = rootView!!.findViewById(R.id.btnChangePassword)
        // Both fields start masked, paired with the password_visible icon, and the click handler
        // flips these together.
        newPasswordEdit!!.transformationMethod = PasswordTransformationMethod.getInstance()
        confirmPasswordEdit!!.transformationMethod = PasswordTransformationMethod.getInstance()
        newPasswordImg!!.setImageResource(R.drawable.password_visible)
        confirmPasswordImg!!.setImageResource(R.drawable.password_visible)

    }

    private fun setOnClickListeners() {
        newPasswordImg!!.setOnClickListener(this)
        confirmPasswordImg!!.setOnClickListener(this)
        btnChangePassword!!.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.newPasswordImg) {
            if (showNewPassword) {
                newPasswordEdit!!.transformationMethod = PasswordTransformationMethod.getInstance()
                showNewPassword = false
                // Moves the cursor back to the end of the text after the transformation method is
                // replaced.
                newPasswordEdit!!.setSelection(newPasswordEdit!!.text.toString().length)
                newPasswordImg!!.setImageResource(R.drawable.password_visible)
            } else {
                // HideReturnsTransformationMethod shows the typed characters in plain form, which
                // is the unmasked state that showNewPassword = true records.
                newPasswordEdit!!.transformationMethod = HideReturnsTransformationMethod.getInstance()
                showNewPassword = true
                newPasswordEdit!!.setSelection(newPasswordEdit!!.text.toString().length)
                newPasswordImg!!.setImageResource(R.drawable.password_invisible)
            }
        } else if (id == R.id.confirmPasswordImg) {
            if (showConfirmPassword) {
                confirmPasswordEdit!!.transformationMethod = PasswordTransformationMethod.getInstance()
                showConfirmPassword = false
                confirmPasswordEdit!!.setSelection(confirmPasswordEdit!!.text.toString().length)
                confirmPasswordImg!!.setImageResource(R.drawable.password_visible)
            } else {
                confirmPasswordEdit!!.transformationMethod = HideReturnsTransformationMethod.getInstance()
                showConfirmPassword = true
                confirmPasswordEdit!!.setSelection(confirmPasswordEdit!!.text.toString().length)
                confirmPasswordImg!!.setImageResource(R.drawable.password_invisible)
            }
        } else if (id == R.id.btnChangePassword) {
            // Checks run in order: new field empty, confirm field empty, then mismatch; the first
            // failure shows one dialog and stops. For example, "abc" and "abd" pass both emptiness
            // checks and reach the mismatch. Text is not trimmed, so a single space counts as
            // non-empty.
            if (newPasswordEdit!!.text.toString().isEmpty()) {
                if (AppPrefs.isLocaleEnglish(activity)) alertDialog("Please enter new password") else alertDialog("الرجاء إدخال كلمة المرور الجديدة")
            } else if (confirmPasswordEdit!!.text.toString().isEmpty()) {
                if (AppPrefs.isLocaleEnglish(activity)) alertDialog("Please confirm new password") else alertDialog("يرجى تأكيد كلمة المرور الجديدة")
            } else if (newPasswordEdit!!.text.toString() != confirmPasswordEdit!!.text.toString()) {
                if (AppPrefs.isLocaleEnglish(activity)) alertDialog("Password Mismatch") else alertDialog("كلمة المرور غير متطابقة")
            } else {
                changePassword()
            }
        }
    }

    private fun successDialog() {
        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.success_dialog)
        val window = dialog.window
        val layoutParams = window!!.attributes
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = layoutParams
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(true)
        val btnOk = dialog.findViewById<Button>(R.id.btnOk)
        btnOk.setOnClickListener { dialog.dismiss() }
        dialog.show()

    }

    private fun changePassword() {
        showProgress()
        val params = HashMap<String, String>()
        // The !! below throws if no file number is stored, so a user file number must already be
        // saved in AppPrefs.
        val userFileNumber = AppPrefs.getUserFileNumber(requireActivity())
        params["file_number"] = userFileNumber!!
        params["new_password"] = newPasswordEdit!!.text.toString()
        params["confirm_password"] = confirmPasswordEdit!!.text.toString()
        // Request code 12 is the value onSuccess checks before parsing a ChangePasswordResponse.
        RetrofitApiCall.hitApi(ApiClient.getApiInterFace().changePassword(params), this, 12)
    }

    override fun onSuccess(response: String, requestCode: Int) {
        if (requestCode == 12) {
            val payload = RetrofitApiCall.getPayload(ChangePasswordResponse::class.java, response)
            // Only success == 1 counts as success; any other value shows the server's message
            // instead.
            if (payload.success == 1) {
                // The fields are cleared only on success, so on a rejected change the user's input
                // stays for correction.
                newPasswordEdit!!.setText("")
                confirmPasswordEdit!!.setText("")
                if (AppPrefs.isLocaleEnglish(activity)) alertDialog("Password Changed Successfully") else alertDialog("تم تغيير الرقم السري بنجاح")
            } else {
                alertDialog(payload.message.toString())
            }

        }
        // hideProgress runs whatever the request code, closing the progress opened in
        // changePassword.
        hideProgress()
    }

    /**
     * The raw error response is shown as a toast with no request-code check, and progress is
     * hidden, so the screen is usable again.
     */
    override fun onError(response: String, requestCode: Int) {
        showToast(response)
        hideProgress()
    }

    /**
     * Builds a title-less dialog from success_dialog, full width with a transparent window
     * background so only the layout's own content is drawn, puts msg in alertMessage and labels
     * the button by locale. Tapping outside or pressing OK dismisses it.
     */
    private fun alertDialog(msg: String) {
        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.success_dialog)

        val window = dialog.window

        val layoutParams = window!!.attributes
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = layoutParams

        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(true)

        val alertMessage = dialog.findViewById<TextView>(R.id.alertMessage)
        val btnOk = dialog.findViewById<Button>(R.id.btnOk)
        alertMessage.text = msg
        if (AppPrefs.isLocaleEnglish(activity))btnOk.text=requireActivity().resources.getString(R.string.ok) else  btnOk.text=requireActivity().resources.getString(R.string.ok_ar)
        btnOk.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Like alertDialog, but pressing OK also pops the back stack immediately, returning to the
     * previous screen. The button label is not localized here.
     */
    private fun successDialog(msg: String) {
        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.success_dialog)

        val window = dialog.window

        val layoutParams = window!!.attributes
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = layoutParams

        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(true)

        val alertMessage = dialog.findViewById<TextView>(R.id.alertMessage)
        val btnOk = dialog.findViewById<Button>(R.id.btnOk)
        alertMessage.text = msg
        btnOk.setOnClickListener {
            dialog.dismiss()
            // The cast assumes the host is MainActivity, as onCreateView also does.
            val supportFragmentManager = (activity as MainActivity).supportFragmentManager
            supportFragmentManager.popBackStackImmediate()
        }
        dialog.show()
    }


}
