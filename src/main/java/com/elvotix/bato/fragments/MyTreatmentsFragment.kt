/*
 * Shows the user's treatments as a single-column list loaded from the server, and opens a
 * treatment record when an item is tapped. onCreateView builds the view only once, sets up the
 * RecyclerView and its adapter, then sends the treatments request with code 9. onSuccess refills
 * treatmentsList, the same list the adapter and the click listener index into, and tells the
 * adapter to redraw. Each tap builds a TreatmentRecordFragment with that item's id and a title in
 * the app's language, and swaps it into the activity's container on the back stack.
 */
package com.elvotix.bato.fragments

import android.content.res.Resources
import android.graphics.Rect
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elvotix.bato.R
import com.elvotix.bato.activities.MainActivity
import com.elvotix.bato.adapters.MyTreatmentsAdapter
import com.elvotix.bato.models.treatments.TreatmentsItem
import com.elvotix.bato.models.treatments.TreatmentsResponse
import com.elvotix.bato.parser.MyTreatmentDetails
import com.elvotix.bato.util.ApiCallListener
import com.elvotix.bato.util.ApiClient
import com.elvotix.bato.util.AppPrefs
import com.elvotix.bato.util.BaseFragment
import com.elvotix.bato.util.RetrofitApiCall

import java.util.ArrayList

class MyTreatmentsFragment : BaseFragment(), ApiCallListener, View.OnClickListener {

    var savedInstanceState: Bundle? = null
    /**
     * The inflated view is cached, so when this fragment comes back from the back stack the same
     * view and loaded list are returned and the request is not sent again.
     */
    var rootView: View? = null

    // RecyclerView for List
    var myTreatmentsRecyclerView: RecyclerView? = null

    //the adapter for our RecyclerView
    var myTreatmentsAdapter: MyTreatmentsAdapter? = null

    /**
     * idMappings fills this with three fixed entries; the adapter is given treatmentsList, not
     * this list.
     */
    var myTreatmentList = ArrayList<MyTreatmentDetails>()
    var myTreatmentDetails: MyTreatmentDetails? = null

    // Model Object
    private var treatmentsList = ArrayList<TreatmentsItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.savedInstanceState = savedInstanceState
    }

    /**
     * setHeaders(false) runs on every call, while inflating, wiring and the API request run only
     * the first time, while rootView is still null.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        (activity as MainActivity?)!!.setHeaders(false)

        if (rootView == null) {
            rootView = if (AppPrefs.isLocaleEnglish(activity)) {
                inflater.inflate(
                    R.layout.my_treatments_fragment,
                    container, false
                )
            } else {
                inflater.inflate(
                    R.layout.my_treatments_fragment,
                    container, false
                )
            }
            // idMappings must run before treatments(), because onSuccess dereferences
            // myTreatmentsAdapter with !!.
            idMappings()
            setOnClickListeners()
            treatments()
        }
        return rootView
    }

    private fun idMappings() {

        //get the recyclerview
        myTreatmentsRecyclerView = rootView!!.findViewById(R.id.myTreatmentsRecyclerView)

        //set a GridLayoutManager with default vertical orientation and 1 column

        val myTreatmentsLayoutManager: RecyclerView.LayoutManager = GridLayoutManager(context, 1)
        // A GridLayoutManager with a span count of 1 lays items out as a plain vertical list.
        myTreatmentsRecyclerView!!.setLayoutManager(myTreatmentsLayoutManager) // set LayoutManager to RecyclerView

        // With one column and includeEdge true, each item gets the same left, right and bottom
        // inset, and only the first item gets a top inset.
        myTreatmentsRecyclerView!!.addItemDecoration(GridSpacingItemDecoration(1, dpToPx(5), true))
        myTreatmentsRecyclerView!!.setItemAnimator(DefaultItemAnimator())

        // sample treatment entries
        val number = arrayOf("1", "2", "3")
        val treatmentTypes = arrayOf("Hair Treatment", "Face Treatment", "Skin Treatment")
        // Clearing first keeps the list at three entries if idMappings runs again.
        myTreatmentList.clear()

        // The range 0..2 matches the three entries in both arrays.
        for (i in 0..2) {
            myTreatmentDetails = MyTreatmentDetails(number[i], treatmentTypes[i])
            myTreatmentList.add(myTreatmentDetails!!)
        }

        // the adapter shows the treatments loaded from the API
        myTreatmentsAdapter = MyTreatmentsAdapter(activity, treatmentsList)
        // The adapter holds treatmentsList itself, so onSuccess refills that same list in place;
        // assigning a new list to the field would leave the adapter showing the old one.
        myTreatmentsRecyclerView!!.setAdapter(myTreatmentsAdapter) // set the Adapter to RecyclerView

        myTreatmentsAdapter!!.setOnClickListener(object : MyTreatmentsAdapter.ClickListener {
            override fun OnItemClick(position: Int, v: View) {
                val treatmentRecordFragment = TreatmentRecordFragment()
                val bundle = Bundle()
                // position indexes treatmentsList, the list the adapter shows. The title passed
                // on follows the app locale.
                bundle.putString("ServiceId", treatmentsList[position].id)
                if (AppPrefs.isLocaleEnglish(activity)) {
                    bundle.putString("Title", treatmentsList[position].serviceName)
                } else {
                    bundle.putString("Title", treatmentsList[position].serviceNameAr)
                }
                // The transaction is added to the back stack, so pressing back returns to this
                // fragment and its cached view.
                treatmentRecordFragment.setArguments(bundle)

                (activity as MainActivity?)!!.supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, treatmentRecordFragment).addToBackStack(null)
                    .commit()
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
     * Multiplies dp by the display density and rounds to the nearest pixel: 5 dp is 10 px at
     * density 2.0 and 7.5, rounded to 8 px, at density 1.5.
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
         * Spreads spacing so the gaps between columns match. With includeEdge, spanCount 3 and
         * spacing 12, columns 0, 1 and 2 get left/right of 12/4, 8/8 and 4/12, so every gap, edges
         * included, is 12.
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
                // Without edges, the same case gives 0/8, 4/4 and 8/0, so the outer edges are
                // flush and the inner gaps are still 12. Top spacing goes only to rows after the
                // first.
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

    //////////////////////////////////////////////Treatments callback///////////////////////////////////////////////
    private fun treatments() {
        // The progress shown here is hidden in both onSuccess and onError.
        showProgress()
        val apiInterFace = ApiClient.getApiInterFace()
        // Treatments are requested for the user file number stored in AppPrefs.
        val call = apiInterFace.treatments(AppPrefs.getUserFileNumber(requireActivity()))
        // Request code 9 is how onSuccess tells this response apart.
        RetrofitApiCall.hitApi(call, this, 9)
    }

    /**
     * hideProgress runs for every request code. If success is not 1, the list is left as it was.
     */
    override fun onSuccess(response: String, requestCode: Int) {
        when (requestCode) {
            9 -> {
                val treatmentsResponse = RetrofitApiCall.getPayload(TreatmentsResponse::class.java, response)
                if (treatmentsResponse.success == 1) {
                    // The list is refilled in place, and a null dataField leaves it empty.
                    treatmentsList.clear()
                    val dataField = treatmentsResponse.dataField
                    if (dataField != null) {
                        treatmentsList.addAll(dataField)
                    }
                    myTreatmentsAdapter!!.notifyDataSetChanged()
                }
            }
            else -> {
            }
        }
        hideProgress()
    }

    /**
     * The error text is shown to the user as a toast, and the spinner is dismissed.
     */
    override fun onError(response: String, requestCode: Int) {
        showToast(response)
        hideProgress()
    }

    /////////////////////////////////////////////// Callback End///////////////////////////////////////////////
}
