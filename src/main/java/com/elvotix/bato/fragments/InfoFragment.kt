package com.elvotix.bato.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.elvotix.bato.R
import com.elvotix.bato.activities.MainActivity

/**
 * Shows the "Title" argument above the page at the "Url" argument.
 */
class InfoFragment : Fragment() {
    var rootView: View? = null
    var titleTxt: TextView? = null
    var webView: WebView? = null
    var url: String = ""
    var title: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        (activity as MainActivity).setHeaders(true)
        if (arguments != null) {
            url = requireArguments().getString("Url", "")
            title = requireArguments().getString("Title", "")
        }
        // The view is built once and reused from the back stack, so the page is not reloaded.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.info_fragment, container, false)
            idMappings()
        }
        return rootView
    }

    private fun idMappings() {
        titleTxt = rootView!!.findViewById(R.id.titleTxt)
        webView = rootView!!.findViewById(R.id.webView)
        titleTxt!!.text = title
        // Links open inside this WebView instead of in a browser.
        webView!!.webViewClient = WebViewClient()
        webView!!.loadUrl(url)
    }
}
