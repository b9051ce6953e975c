/*
 * Gives activities a lazily built, non-cancellable spinner dialog with a transparent background,
 * plus toast and keyboard helpers. showProgress builds the dialog on first use and shows it only
 * if it is not already showing and the activity is not finishing; hideProgress dismisses it and
 * keeps the instance for reuse.
 */
package com.elvotix.bato.util

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity

/**
 * One progress dialog per activity: showing it while shown, or hiding it while hidden, does nothing.
 */
open class BaseActivity : AppCompatActivity() {
    private var progressDialog: Dialog? = null

    fun showProgress() {
        if (progressDialog == null) {
            progressDialog = Dialog(this)
            progressDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            progressDialog!!.setContentView(ProgressBar(this))
            progressDialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Back presses and outside taps cannot close it, so only hideProgress does.
            progressDialog!!.setCancelable(false)
        }
        // isFinishing skips showing a window over an activity that is closing.
        if (!progressDialog!!.isShowing && !isFinishing) {
            progressDialog!!.show()
        }
    }

    fun hideProgress() {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
    }

    fun showToast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    fun hideKeyBoard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The decor view's token hides the keyboard whichever view holds focus.
        imm.hideSoftInputFromWindow(window.decorView.windowToken, 0)
    }
}
