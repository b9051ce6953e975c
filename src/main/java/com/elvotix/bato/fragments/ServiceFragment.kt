/*
 * Fetches one service's details with request code 1, then fills a title, an HTML description and a
 * picture pager from the first entry of the answer, choosing English or Arabic fields by the saved
 * locale. onCreateView reads the arguments; on the first build it maps the views, applies the
 * title colour and sends the request. The answer comes back through ApiCallListener on the main
 * thread, and each handler closes the progress dialog that serviceDetails opened.
 */
package com.elvotix.bato.fragments

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.elvotix.bato.R
import com.elvotix.bato.activities.MainActivity
import com.elvotix.bato.models.serviceDetails.ServiceDetailsResponse
import com.elvotix.bato.util.ApiCallListener
import com.elvotix.bato.util.ApiClient
import com.elvotix.bato.util.AppPrefs
import com.elvotix.bato.util.AppUtils
import com.elvotix.bato.util.BaseFragment
import com.elvotix.bato.util.KKViewPager
import com.elvotix.bato.util.RetrofitApiCall

/**
 * One service from the "ServiceId" argument: title, pictures and description. A "ColorCode"
 * argument, when not empty, colours the title.
 */
class ServiceFragment : BaseFragment(), ApiCallListener {
    var rootView: View? = null
    var titleTxt: TextView? = null
    var lblServiceDesc: TextView? = null
    var kkPager: KKViewPager? = null
    var serviceId: String = ""
    var colorCode: String = ""
    /**
     * Cleared and refilled on each successful answer, then handed to a new pager adapter that
     * reads it by reference.
     */
    private val slidesList = ArrayList<String>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        (activity as MainActivity).setHeaders(true)
        // Read on every onCreateView, but only the first build uses them: a reused view keeps the
        // service that was requested then.
        if (arguments != null) {
            serviceId = requireArguments().getString("ServiceId", "")
            colorCode = requireArguments().getString("ColorCode", "")
        }
        // Built once and reused from the back stack, so the details are requested once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.service_fragment, container, false)
            idMappings()
            serviceDetails()
        }
        return rootView
    }

    private fun idMappings() {
        titleTxt = rootView!!.findViewById(R.id.titleTxt)
        kkPager = rootView!!.findViewById(R.id.kk_pager)
        lblServiceDesc = rootView!!.findViewById(R.id.lblServiceDesc)
        // Color.parseColor takes forms such as #RRGGBB or #AARRGGBB and throws
        // IllegalArgumentException on text it cannot parse.
        if (colorCode != "") {
            titleTxt!!.setTextColor(Color.parseColor(colorCode))
        }
    }

    private fun serviceDetails() {
        showProgress()
        // Code 1 is the only request this fragment sends; onSuccess ignores any other code.
        RetrofitApiCall.hitApi(ApiClient.getApiInterFace().serviceDetails(serviceId), this, 1)
    }

    override fun onSuccess(response: String, requestCode: Int) {
        if (requestCode == 1) {
            val serviceDetailsResponse = RetrofitApiCall.getPayload(ServiceDetailsResponse::class.java, response)
            // firstOrNull turns both a null and an empty data list into null, so either one, or a
            // success value other than 1, leaves the views unfilled.
            val data = serviceDetailsResponse.dataField?.firstOrNull()
            if (serviceDetailsResponse.success == 1 && data != null) {
                if (AppPrefs.isLocaleEnglish(activity)) {
                    titleTxt!!.text = data.title
                    // parseHtml turns a null description into empty text.
                    lblServiceDesc!!.text = AppUtils.parseHtml(data.longDesc)
                } else {
                    titleTxt!!.text = data.titleAr
                    lblServiceDesc!!.text = AppUtils.parseHtml(data.longDescAr)
                }
                slidesList.clear()
                // Null slides leave the list empty, so the pager shows zero pages.
                data.slides?.let { slidesList.addAll(it) }
                // A fresh adapter is set on each answer, because the old one is never told that
                // the list changed.
                kkPager!!.adapter = ServicePagerAdapter(requireActivity(), slidesList)
            }
        }
        // This sits outside the checks, so an answer that has no usable data still closes the
        // dialog.
        hideProgress()
    }

    override fun onError(response: String, requestCode: Int) {
        // The text is the one hitApi builds: the error body, the HTTP message, or the exception's
        // message.
        showToast(response)
        hideProgress()
    }

    /**
     * One picture per slide file name, under the services image folder.
     */
    class ServicePagerAdapter(private val mContext: Context, private val mList: ArrayList<String>) : PagerAdapter() {

        override fun getCount(): Int {
            return mList.size
        }

        /**
         * instantiateItem returns the page view itself as its key, so an identity check is the
         * whole match.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val imageView = ImageView(mContext)
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            // Each slide file name is appended to a fixed image folder; Glide loads the picture
            // asynchronously into the view, which is added to the pager at once.
            Glide.with(mContext)
                .load("https://clinic.example/panel/images/our_services/" + mList[position])
                .into(imageView)
            container.addView(imageView)
            return imageView
        }

        override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
            collection.removeView(view as View)
        }
    }
}
