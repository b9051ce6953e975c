/*
 * Shows the list of services and a description from the server, in the app's language.
 * onCreateView builds the view once, choosing the English or Arabic layout, sets up the
 * RecyclerView with an adapter over ourServicesList1, and then sends the services request with
 * code 3. onSuccess fills the description label from HTML and refills ourServicesList1 in place,
 * which the adapter already holds, then asks it to redraw. Taps on items currently have no effect.
 */
package com.elvotix.bato.fragments

import android.content.res.Resources
import android.graphics.Rect
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elvotix.bato.R
import com.elvotix.bato.activities.MainActivity
import com.elvotix.bato.adapters.OurServicesAdapter
import com.elvotix.bato.models.ourServices.OurServicesItem
import com.elvotix.bato.models.ourServices.OurServicesResponses
import com.elvotix.bato.util.ApiCallListener
import com.elvotix.bato.util.ApiClient
import com.elvotix.bato.util.AppPrefs
import com.elvotix.bato.util.AppUtils
import com.elvotix.bato.util.BaseFragment
import com.elvotix.bato.util.RetrofitApiCall
import com.elvotix.joesfam.parser.OurServicesDetails

import java.util.ArrayList

class OurServicesFragment : BaseFragment(), ApiCallListener, View.OnClickListener {

    var savedInstanceState: Bundle? = null
    /**
     * The cached view keeps the layout and loaded data when the fragment returns from the back
     * stack, so the request is not repeated.
     */
    var rootView: View? = null
    var lblOurServicesDesc: TextView? = null

    // RecyclerView for List
    var ourServicesRecyclerView: RecyclerView? = null

    //the adapter for our RecyclerView
    var ourServicesAdapter: OurServicesAdapter? = null

    /**
     * The adapter is given ourServicesList1, not this list.
     */
    var ourServicesList = ArrayList<OurServicesDetails>()
    var ourServicesDetails: OurServicesDetails? = null

    // Model Object
    private var ourServicesList1 = ArrayList<OurServicesItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.savedInstanceState = savedInstanceState
    }

    /**
     * setHeaders(true) runs on every call; building the view and sending the request happen only
     * while rootView is null.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        (activity as MainActivity?)!!.setHeaders(true)

        // The layout language is fixed when the view is first built, because later calls reuse the
        // cached view.
        if (rootView == null) {
            rootView = if (AppPrefs.isLocaleEnglish(activity)) {
                inflater.inflate(
                    R.layout.our_services_fragment,
                    container, false
                )
            } else {
                inflater.inflate(
                    R.layout.our_services_fragment_ar,
                    container, false
                )
            }
            // idMappings must come before ourServices(), because onSuccess dereferences the label
            // and the adapter with !!.
            idMappings()
            setOnClickListeners()
            ourServices()
        }
        return rootView
    }

    private fun idMappings() {

        // Both layouts must contain this id, since onSuccess assumes the label was found.
        lblOurServicesDesc = rootView!!.findViewById(R.id.lblOurServicesDesc)
        //get the recyclerview
        ourServicesRecyclerView = rootView!!.findViewById(R.id.ourServicesRecyclerView)

        //set a GridLayoutManager with default vertical orientation and 1 column

        val ourServicesLayoutManager: RecyclerView.LayoutManager = GridLayoutManager(context, 1)
        ourServicesRecyclerView!!.setLayoutManager(ourServicesLayoutManager) // set LayoutManager to RecyclerView

        // With spanCount 1 and spacing 10 px, every item gets 10 px left, right and bottom, and
        // position 0 also gets 10 px on top.
        ourServicesRecyclerView!!.addItemDecoration(GridSpacingItemDecoration(1, dpToPx(5), true))
        ourServicesRecyclerView!!.setItemAnimator(DefaultItemAnimator())

        // the adapter shows the services loaded from the API
        ourServicesAdapter = OurServicesAdapter(activity, ourServicesList1)
        // The adapter keeps a reference to ourServicesList1, so onSuccess must change that same
        // list rather than replace it.
        ourServicesRecyclerView!!.setAdapter(ourServicesAdapter) // set the Adapter to RecyclerView

        // The item click handler is empty.
        ourServicesAdapter!!.setOnClickListener(object : OurServicesAdapter.ClickListener {
            override fun OnItemClick(position: Int, v: View) {

            }
        })
    }

    private fun setOnClickListeners() {

    }

    override fun onClick(v: View) {

        when (v.id) {
        }
    }

    /**
     * Applies the display density and rounds to whole pixels, so 5 dp becomes 15 px at density
     * 3.0.
     */
    private fun dpToPx(dp: Int): Int {
        val r: Resources = requireActivity().resources
        return Math.round(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp.toFloat(),
                r.displayMetrics
            )
        )
    }

    // RecyclerView grid item spacing
    inner class GridSpacingItemDecoration(
        private val spanCount: Int,
        private val spacing: Int,
        private val includeEdge: Boolean
    ) : RecyclerView.ItemDecoration() {
        /**
         * The offset math is the same as in MyTreatmentsFragment; with one column the column is
         * always 0, so each side gets the full spacing.
         */
        override fun getItemOffsets(
            outRect: Rect, view: View,
            parent: RecyclerView, state: RecyclerView.State
        ) {
            val position = parent.getChildAdapterPosition(view) // item position
            val column = position % spanCount // item column

            if (includeEdge) {
                outRect.left =
                    spacing - column * spacing / spanCount // spacing - column * ((1f / spanCount) * spacing)
                outRect.right =
                    (column + 1) * spacing / spanCount // (column + 1) * ((1f / spanCount) * spacing)
                if (position < spanCount) { // top edge
                    outRect.top = spacing
                }
                outRect.bottom = spacing // item bottom
            } else {
                outRect.left =
                    column * spacing / spanCount // column * ((1f / spanCount) * spacing)
                outRect.right =
                    spacing - (column + 1) * spacing / spanCount // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing // item top
                }
            }
        }
    }

    //////////////////////////////////////////////ourServices callback///////////////////////////////////////////////
    private fun ourServices() {
        showProgress()
        val apiInterFace = ApiClient.getApiInterFace()
        // The services request takes no parameters.
        val call = apiInterFace.ourServices()
        // Request code 3 sends the response to the matching branch in onSuccess.
        RetrofitApiCall.hitApi(call, this, 3)
    }

    override fun onSuccess(response: String, requestCode: Int) {
        when (requestCode) {
            3 -> {
                val ourServicesResponses = RetrofitApiCall.getPayload(OurServicesResponses::class.java, response)
                if (ourServicesResponses.success == 1) {
                    if (AppPrefs.isLocaleEnglish(activity)) {
                        // The description arrives as HTML and is parsed before display; mainDesc
                        // or mainDescAr is chosen to match the app locale.
                        lblOurServicesDesc!!.text = AppUtils.parseHtml(ourServicesResponses.mainDesc)
                    } else {
                        lblOurServicesDesc!!.text = AppUtils.parseHtml(ourServicesResponses.mainDescAr)
                    }
                    // The list is cleared and refilled in place, and a null dataField leaves it
                    // empty.
                    ourServicesList1.clear()
                    val dataField = ourServicesResponses.dataField
                    if (dataField != null) {
                        ourServicesList1.addAll(dataField)
                    }
                    ourServicesAdapter!!.notifyDataSetChanged()
                }
            }
            else -> {
            }
        }
        // Progress is hidden for every request code and also when success is not 1.
        hideProgress()
    }

    /**
     * The server's error text is shown as a toast before the spinner is dismissed.
     */
    override fun onError(response: String, requestCode: Int) {
        showToast(response)
        hideProgress()
    }
}
