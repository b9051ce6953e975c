/*
 * Runs a payment flow in a WebView, loading the address passed in the "Url" extra. When a success
 * or failure page finishes loading, the back button is replaced by a home button. The same WebView
 * client keeps each followed link in place and brackets every page load with the progress
 * indicator. Home returns to MainActivity and drops the rest of the task, whereas back just closes
 * this screen.
 */
package com.elvotix.bato.activities

import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import com.elvotix.bato.R
import com.elvotix.bato.util.AppPrefs
import com.elvotix.bato.util.BaseActivity

class PaymentForExistCustomerActivity : BaseActivity(), View.OnClickListener {
    var btnBack: Button? = null
    var btnHome: Button? = null
    var wv: WebView? = null
    var url: String = ""
    var title: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        val bundle = intent.extras
        // If the intent has no extras, !! throws; if only the "Url" key is absent, url becomes an
        // empty string and that is what gets loaded.
        url = bundle!!.getString("Url", "")


        if (AppPrefs.isLocaleEnglish(this)) {
            setContentView(R.layout.payment_for_exist_user_activity)
        } else {
            setContentView(R.layout.payment_for_exist_user_activity_ar)
        }

        idMappings()
        setOnClickListeners()
        showStatusBar()
    }

    private fun idMappings() {
        btnBack = findViewById(R.id.btnBack)
        btnHome = findViewById(R.id.btnHome)
        // Home appears only after a result page has loaded; until then the header shows back
        // alone.
        btnHome!!.visibility = View.GONE

        wv = findViewById<View>(R.id.wv) as WebView

        // Script runs, but the page cannot reach local files or content providers, nothing is
        // cached or saved as form or password data, and zoom is disabled.
        wv!!.settings.setJavaScriptEnabled(true)
        wv!!.settings.setAllowFileAccess(false)
        wv!!.settings.setAllowContentAccess(false)
        wv!!.settings.setSaveFormData(false)
        wv!!.settings.setSavePassword(false)
        wv!!.settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        wv!!.settings.setCacheMode(WebSettings.LOAD_NO_CACHE)
        wv!!.settings.setSupportZoom(false)

        Log.v("Pay****", url)
        // Paired with hideProgress, which runs on page finish or on a load error.
        showProgress()
        wv!!.loadUrl(url)

        wv!!.webViewClient = object : WebViewClient() {
            // Reloads the requested URL in this same view and returns true to cancel the original
            // navigation, so links never leave the WebView.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                var url = request?.getUrl().toString()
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

                // Because this is a substring test, a result address followed by parameters, e.g.
                // "?ref=7", still matches. Back is then hidden and home is shown.
                if (url.contains("https://clinic-app.example/demo/payment-success.php") || url.contains("https://clinic-app.example/demo/payment-failure.php")) {
                    btnBack!!.visibility = View.GONE
                    btnHome!!.visibility = View.VISIBLE
                }

                super.onPageFinished(view, url)
            }

            // Without this, a failed load would leave the progress indicator visible.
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
        when (v.getId()) {
            R.id.btnBack -> {
                finish()
            }

            R.id.btnHome -> {
                val intent = Intent(this, MainActivity::class.java)
                startActivity(intent)
                // finishAffinity clears this activity and the ones under it that share its
                // affinity, so back from the new MainActivity does not reopen the payment.
                finishAffinity()
            }
        }
    }

    /**
     * For API 35 and above, the accent color is painted on the decor view behind the status bar
     * and the insets are returned as received; below that, the status bar color is set directly.
     */
    private fun showStatusBar() {
        // Edge-to-edge
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            window.decorView.setOnApplyWindowInsetsListener { view, insets ->
                val statusBarInsets = insets.getInsets(WindowInsets.Type.statusBars())
                view.setBackgroundColor(getColor(R.color.colorAccent))
                window.setNavigationBarColor(getColor(android.R.color.transparent))
                insets
            }
        } else {
            window.setStatusBarColor(getColor(R.color.colorAccent))
        }
        // Edge-to-edge ends
    }
}
