/*
 * Shows a payment page in a WebView, taking its address from the "Url" intent extra. Once a result
 * page loads, the header swaps its back button for a home button. idMappings configures the
 * WebView, starts the load and attaches a client that keeps every navigation inside it, showing
 * and hiding the progress indicator around each page. Back closes only this activity, while home
 * opens LoginActivity and clears the task.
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

class PaymentActivity : BaseActivity(), View.OnClickListener {
    var btnBack: Button? = null
    var btnHome: Button? = null
    var wv: WebView? = null
    var url: String = ""
    var title: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        val bundle = intent.extras
        // bundle!! throws when the intent carries no extras at all; a missing "Url" key gives an
        // empty string instead.
        url = bundle!!.getString("Url", "")


        if (AppPrefs.isLocaleEnglish(this)) {
            setContentView(R.layout.payment_activity)
        } else {
            setContentView(R.layout.payment_activity_ar)
        }

        idMappings()
        setOnClickListeners()
        showStatusBar()
    }

    private fun idMappings() {
        btnBack = findViewById(R.id.btnBack)
        btnHome = findViewById(R.id.btnHome)
        // Stays hidden until onPageFinished reaches a result page, so only back is offered during
        // payment.
        btnHome!!.visibility = View.GONE

        wv = findViewById<View>(R.id.wv) as WebView

        // JavaScript is enabled for the page. File and content access, saved form data and
        // passwords, and zoom are off, and LOAD_NO_CACHE sends every load to the network.
        wv!!.settings.setJavaScriptEnabled(true)
        wv!!.settings.setAllowFileAccess(false)
        wv!!.settings.setAllowContentAccess(false)
        wv!!.settings.setSaveFormData(false)
        wv!!.settings.setSavePassword(false)
        wv!!.settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        wv!!.settings.setCacheMode(WebSettings.LOAD_NO_CACHE)
        wv!!.settings.setSupportZoom(false)

        Log.v("Pay****", url)
        // Paired with hideProgress in onPageFinished and onReceivedError.
        showProgress()
        wv!!.loadUrl(url)

        wv!!.webViewClient = object : WebViewClient() {
            // Returning true cancels the original navigation after a fresh load of the same URL is
            // issued in this WebView, so no link opens another app.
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

                // The check matches by substring, so a result page reached with a query such as
                // "?id=5" still counts. The header then offers only home.
                if (url.contains("https://clinic-app.example/demo/payment-success.php") || url.contains("https://clinic-app.example/demo/payment-failure.php")) {
                    btnBack!!.visibility = View.GONE
                    btnHome!!.visibility = View.VISIBLE
                }

                super.onPageFinished(view, url)
            }

            // Hides the indicator so that a failed load does not leave it showing.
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
                val intent = Intent(this, LoginActivity::class.java)
                startActivity(intent)
                // finishAffinity closes this activity and those below it with the same affinity,
                // so back from LoginActivity cannot return here.
                finishAffinity()
            }
        }
    }

    /**
     * From API 35 the decor view, drawn behind the status bar, takes the accent color and the
     * insets pass through unchanged; earlier versions set the status bar color directly.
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
