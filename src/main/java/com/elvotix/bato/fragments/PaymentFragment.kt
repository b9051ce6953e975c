package com.elvotix.bato.fragments

import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import androidx.fragment.app.FragmentManager
import com.elvotix.bato.R
import com.elvotix.bato.activities.MainActivity
import com.elvotix.bato.util.AppPrefs
import com.elvotix.bato.util.BaseFragment

/**
 * The payment page from the "Url" argument, as PaymentActivity shows it. Back returns to the
 * previous screen. Home, shown once a result page loads, goes to the home tab.
 */
class PaymentFragment : BaseFragment(), View.OnClickListener {
    var rootView: View? = null
    var btnBack: Button? = null
    var btnHome: Button? = null
    var wv: WebView? = null
    var url: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The header back button is hidden so only this screen's buttons leave the payment.
        (activity as MainActivity).setHeaders(false)
        if (arguments != null) {
            url = requireArguments().getString("Url", "")
        }
        if (rootView == null) {
            rootView = if (AppPrefs.isLocaleEnglish(activity)) {
                inflater.inflate(R.layout.payment_activity, container, false)
            } else {
                inflater.inflate(R.layout.payment_activity_ar, container, false)
            }
            idMappings()
            setOnClickListeners()
        }
        return rootView
    }

    private fun idMappings() {
        btnBack = rootView!!.findViewById(R.id.btnBack)
        btnHome = rootView!!.findViewById(R.id.btnHome)
        btnHome!!.visibility = View.GONE

        wv = rootView!!.findViewById(R.id.wv)

        wv!!.settings.setJavaScriptEnabled(true)
        wv!!.settings.setAllowFileAccess(false)
        wv!!.settings.setAllowContentAccess(false)
        wv!!.settings.setSaveFormData(false)
        wv!!.settings.setSavePassword(false)
        wv!!.settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        wv!!.settings.setCacheMode(WebSettings.LOAD_NO_CACHE)
        wv!!.settings.setSupportZoom(false)

        Log.v("Pay****", url)
        showProgress()
        wv!!.loadUrl(url)

        wv!!.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                var url = request?.getUrl().toString()
                view?.loadUrl(url)
                return true
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                showProgress()
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                hideProgress()
                // A result page hides Back so the user cannot return into the payment flow.
                if (url != null && (url.contains("https://clinic-app.example/demo/payment-success.php") || url.contains("https://clinic-app.example/demo/payment-failure.php"))) {
                    btnBack!!.visibility = View.GONE
                    btnHome!!.visibility = View.VISIBLE
                }
                super.onPageFinished(view, url)
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                hideProgress()
                super.onReceivedError(view, request, error)
            }
        }
    }

    private fun setOnClickListeners() {
        btnBack!!.setOnClickListener(this)
        btnHome!!.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnBack -> {
                (activity as MainActivity).supportFragmentManager.popBackStack()
            }

            R.id.btnHome -> {
                // Clearing the stack first leaves no way back to the payment, and shows the home
                // tab's own screen when that tab is already selected (reselecting does nothing).
                val activity = activity as MainActivity
                activity.supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                activity.bottomNavigation!!.selectedItemId = R.id.navigation_home
            }
        }
    }
}
