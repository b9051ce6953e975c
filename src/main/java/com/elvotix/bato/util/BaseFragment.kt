package com.elvotix.bato.util

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.ProgressBar
import android.widget.Toast
import androidx.fragment.app.Fragment

/**
 * One progress dialog per fragment: showing it while shown, or hiding it while hidden, does nothing.
 * Calls made while the fragment is detached are ignored.
 */
open class BaseFragment : Fragment() {
    private var progressDialog: Dialog? = null

    fun showProgress() {
        val activity = activity ?: return
        if (progressDialog == null) {
            progressDialog = Dialog(activity)
            progressDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            progressDialog!!.setContentView(ProgressBar(activity))
            progressDialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            progressDialog!!.setCancelable(false)
        }
        if (!progressDialog!!.isShowing && !activity.isFinishing) {
            progressDialog!!.show()
        }
    }

    fun hideProgress() {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
    }

    fun showToast(msg: String) {
        val context = context ?: return
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }
}
