/*
 * Shows a list of staff and a description text loaded by two API requests, using the English or
 * the Arabic layout and text according to the locale preference in AppPrefs. onCreateView builds
 * the view once, connects the recycler view to an adapter backed by ourStaffList1, then starts the
 * page-text request and the staff-list request. Both answers come back through onSuccess or
 * onError, where request codes 18 and 4 send each payload to its own branch. The staff result
 * refills the list already given to the adapter rather than making a new one, then notifies the
 * adapter.
 */
package com.elvotix.bato.fragments

import android.app.Activity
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
import com.elvotix.bato.adapters.OurStaffAdapter
import com.elvotix.bato.models.ourStaff.OurStaffItem
import com.elvotix.bato.models.ourStaff.OurStaffResponse
import com.elvotix.bato.models.ourStaffPage.OurStaffPageResponse
import com.elvotix.bato.parser.OurStaffDetails
import com.elvotix.bato.util.ApiCallListener
import com.elvotix.bato.util.ApiClient
import com.elvotix.bato.util.AppPrefs
import com.elvotix.bato.util.BaseFragment
import com.elvotix.bato.util.RetrofitApiCall

class OurStaffFragment : BaseFragment(), ApiCallListener, View.OnClickListener {

    var rootView: View? = null
    var savedInstanceState: Bundle? = null
    var ourStaffRecyclerView: RecyclerView? = null
    var ourStaffDetails: OurStaffDetails? = null
    var ourStaffList: ArrayList<OurStaffDetails> = ArrayList()
    var ourStaffAdapter: OurStaffAdapter? = null
    var lblOurStaffDesc: TextView? = null
    /**
     * Handed to the adapter in idMappings; onSuccess clears and refills this same instance, so the
     * adapter's items change without a new adapter.
     */
    private val ourStaffList1: ArrayList<OurStaffItem> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        @Suppress("DEPRECATION")
        super.onCreate(savedInstanceState)
        this.savedInstanceState = savedInstanceState
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val activity = activity as MainActivity
        activity.setHeaders(true)
        // The view is built and both requests are started only when no view is cached, so coming
        // back from the back stack reuses the old view and does not fetch again.
        if (rootView == null) {
            rootView =
                if (AppPrefs.isLocaleEnglish(activity)) inflater.inflate(
                    R.layout.our_staff_fragment,
                    container,
                    false
                )
                else inflater.inflate(R.layout.our_staff_fragment_ar, container, false)

            idMappings()
            setOnClickListeners()
            ourStaffPage()
            ourStaff()
        }

        return rootView
    }

    private fun idMappings() {
        ourStaffRecyclerView = rootView!!.findViewById(R.id.ourStaffRecyclerView)
        // One span makes the grid a single-column list; the decoration below is given the same
        // span count.
        val mLayoutManager: RecyclerView.LayoutManager = GridLayoutManager(context, 1)
        ourStaffRecyclerView!!.layoutManager = mLayoutManager
        val spacing = dpToPx(5)
        ourStaffRecyclerView!!.addItemDecoration(GridSpacingItemDecoration(1, spacing, true))
        ourStaffRecyclerView!!.itemAnimator = DefaultItemAnimator()

        lblOurStaffDesc = rootView!!.findViewById(R.id.lblOurStaffDesc)

        // The adapter starts with an empty list and gets items only after the staff request
        // succeeds.
        ourStaffAdapter = OurStaffAdapter(activity as Activity?, ourStaffList1)
        ourStaffRecyclerView!!.adapter = ourStaffAdapter
        ourStaffAdapter!!.setOnClickListener(object : OurStaffAdapter.ClickListener {
            override fun OnItemClick(position: Int, v: View?) {
            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {

        }
    }

    /**
     * Converts dp to pixels with the screen density, rounded to the nearest pixel; for example,
     * 5dp at density 2.0 gives 10px. It needs an attached activity, because requireActivity throws
     * otherwise.
     */
    private fun dpToPx(dp: Int): Int {
        val r = requireActivity().resources
        return Math.round(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp.toFloat(),
                r.displayMetrics
            )
        )
    }

    // Spaces grid items evenly; includeEdge also pads the outer edges
    inner class GridSpacingItemDecoration(
        private val spanCount: Int,
        private val spacing: Int,
        private val includeEdge: Boolean
    ) : RecyclerView.ItemDecoration() {
        /**
         * With includeEdge, spanCount 1 and spacing 10, every item gets left 10, right 10 and
         * bottom 10, and only the first item also gets top 10.
         */
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val position = parent.getChildAdapterPosition(view) // item position
            // Positions fill rows left to right, so with spanCount 3 position 4 falls in column 1.
            val column = position % spanCount // item column
            if (includeEdge) {
                outRect.left =
                    spacing - column * spacing / spanCount
                outRect.right =
                    (column + 1) * spacing / spanCount
                // Only the first row gets top space, so the gap between rows comes from the bottom
                // offsets alone and is not doubled.
                if (position < spanCount) { // top edge
                    outRect.top = spacing
                }
                outRect.bottom = spacing // item bottom
            } else {
                // Without edges the outer sides get no space; with spanCount 3 and spacing 9, the
                // columns get left/right of 0/6, 3/3 and 6/0.
                outRect.left = column * spacing / spanCount
                outRect.right =
                    spacing - (column + 1) * spacing / spanCount
                if (position >= spanCount) {
                    outRect.top = spacing // item top
                }
            }
        }
    }

    private fun ourStaff() {
        showProgress()
        // The number passed here comes back as requestCode and picks the staff-list branch in
        // onSuccess.
        RetrofitApiCall.hitApi(ApiClient.getApiInterFace().ourStaff(), this, 4)
    }

    private fun ourStaffPage() {
        showProgress()
        RetrofitApiCall.hitApi(ApiClient.getApiInterFace().ourStaffPage(), this, 18)
    }

    override fun onSuccess(response: String, requestCode: Int) {
        // Request codes are compared as strings, and a code that matches neither branch still
        // reaches hideProgress.
        when (requestCode.toString()) {
            "4" -> {
                val ourStaffResponse: OurStaffResponse =
                    RetrofitApiCall.getPayload(OurStaffResponse::class.java, response)
                // Any other success value leaves the current list and screen unchanged.
                if (ourStaffResponse.success == 1) {
                    ourStaffList1.clear()
                    // Null entries are dropped, and a null data field leaves the list empty after
                    // the clear.
                    ourStaffResponse.dataField?.let { ourStaffList1.addAll(it.filterNotNull()) }
                    ourStaffAdapter!!.notifyDataSetChanged()
                }
            }
            "18" -> {
                val ourStaffPageResponse: OurStaffPageResponse =
                    RetrofitApiCall.getPayload(OurStaffPageResponse::class.java, response)
                // Only the first entry's text is shown. A failure answer carries no entries and,
                // like an empty list, leaves the text as it was.
                if (!ourStaffPageResponse.dataField.isNullOrEmpty()) {
                    if (AppPrefs.isLocaleEnglish(activity)) {
                        lblOurStaffDesc!!.text = ourStaffPageResponse.dataField?.get(0)!!.content
                    } else {
                        lblOurStaffDesc!!.text = ourStaffPageResponse.dataField?.get(0)!!.contentAr
                    }
                }
            }
        }
        hideProgress()
    }

    /**
     * A failure of either request shows the response text as a toast, and the list and text stay
     * as they were.
     */
    override fun onError(response: String, requestCode: Int) {
        showToast(response)
        hideProgress()
    }

    private fun setOnClickListeners() {

    }
}
