/*
 * Shows the user's appointments in two tabs, "current" and "completed", from one server request
 * whose results are split by status. onCreateView inflates an English or Arabic layout only when
 * no view is cached yet. It then calls idMappings to set up two single-column lists, the tabs and
 * both adapters, and appointments() starts the request under code 8. onSuccess clears and refills
 * the two lists given to the adapters, then notifies both adapters. The adapters must therefore
 * exist before a response arrives. The tab listener only switches which list is visible.
 */
package com.elvotix.bato.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.elvotix.bato.R
import com.elvotix.bato.activities.BookAppointmentForExitUserActivity
import com.elvotix.bato.activities.MainActivity
import com.elvotix.bato.adapters.CompletedAppointmentsAdapter
import com.elvotix.bato.adapters.CurrentAppointmentsAdapter
import com.elvotix.bato.models.appointments.AppointmentsData
import com.elvotix.bato.models.appointments.AppointmentsResponse
import com.elvotix.bato.util.ApiCallListener
import com.elvotix.bato.util.ApiClient
import com.elvotix.bato.util.AppPrefs
import com.elvotix.bato.util.BaseFragment
import com.elvotix.bato.util.RetrofitApiCall
import com.elvotix.joesfam.parser.MyAppointmentsDetails

class MyAppointmentsFragment : BaseFragment(), ApiCallListener, View.OnClickListener {
    var rootView: View? = null
    var savedInstanceState: Bundle? = null
    var tabLayout: TabLayout? = null
    var currentAppointmentRecyclerView: RecyclerView? = null
    var completedAppointmentRecyclerView: RecyclerView? = null
    var btnBookAppointment: Button? = null

    /**
     * Indexed by tab position in idMappings, so each array needs at least as many entries as there
     * are tabs (two).
     */
    var tabLabels_en = arrayOf("Current", "Completed")
    var tabLabels_ar = arrayOf("حالياً", "كامل")

    var myAppointmentsDetails: MyAppointmentsDetails? = null
    var pendingAppointmentsList: ArrayList<MyAppointmentsDetails> = ArrayList()
    var completedAppointmentsList: ArrayList<MyAppointmentsDetails> = ArrayList()

    /**
     * These lists are passed to the adapters and are emptied and refilled by onSuccess after each
     * successful response.
     */
    private val currentAppointments = ArrayList<AppointmentsData>()
    private val completedAppointments = ArrayList<AppointmentsData>()

    var currentAppointmentsAdapter: CurrentAppointmentsAdapter? = null
    var completedAppointmentsAdapter: CompletedAppointmentsAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.savedInstanceState = savedInstanceState
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        (activity as MainActivity).setHeaders(false)
        // Later calls return the cached view without inflating it again or fetching the
        // appointments again.
        if (rootView == null) {
            rootView = if(AppPrefs.isLocaleEnglish(activity as Context))
                inflater.inflate(R.layout.my_appointments_fragment, container, false)
            else
                inflater.inflate(R.layout.my_appointments_fragment_ar, container, false)
            // The order matters: idMappings finds the button that setOnClickListeners uses and
            // creates the adapters that onSuccess dereferences with !! once appointments() gets a
            // reply.
            idMappings()
            setOnClickListeners()
            appointments()
        }
        return rootView
    }

    private fun idMappings() {
        tabLayout = rootView!!.findViewById(R.id.tabLayout)
        btnBookAppointment = rootView!!.findViewById(R.id.btnBookAppointment)
        currentAppointmentRecyclerView =
            rootView!!.findViewById(R.id.currentAppointmentRecyclerView)
        // A span count of 1 gives one item per row, which matches the span count given to the
        // spacing decoration below.
        val layoutManager1: RecyclerView.LayoutManager = GridLayoutManager(context, 1)
        currentAppointmentRecyclerView!!.setLayoutManager(layoutManager1)
        currentAppointmentRecyclerView!!.addItemDecoration(
            GridSpacingItemDecoration(
                1,
                dpToPx(10),
                true
            )
        )
        currentAppointmentRecyclerView!!.setItemAnimator(DefaultItemAnimator())

        completedAppointmentRecyclerView=
            rootView!!.findViewById(R.id.completedAppointmentRecyclerView)
        val layoutManager2: RecyclerView.LayoutManager = GridLayoutManager(context, 1)
        completedAppointmentRecyclerView!!.setLayoutManager(layoutManager2)
        completedAppointmentRecyclerView!!.addItemDecoration(
            GridSpacingItemDecoration(
                1,
                dpToPx(10),
                true
            )
        )
        completedAppointmentRecyclerView!!.setItemAnimator(DefaultItemAnimator())

        // This starting state matches tab 0: the current list is shown and the completed list is
        // hidden. The book button starts hidden.
        btnBookAppointment!!.visibility = View.GONE
        currentAppointmentRecyclerView!!.visibility = View.VISIBLE
        completedAppointmentRecyclerView!!.visibility = View.GONE
        tabLayout!!.addTab(tabLayout!!.newTab())
        tabLayout!!.addTab(tabLayout!!.newTab())
        // Runs over the two tabs just added, and i also picks the label from the locale's array.
        for (i in 0 until tabLayout!!.tabCount) {
            val customTabView: LinearLayout
            if(AppPrefs.isLocaleEnglish(activity as Context))
                customTabView = LayoutInflater.from(requireActivity())
                    .inflate(R.layout.tab_layout, null) as LinearLayout
            else
                customTabView = LayoutInflater.from(requireActivity())
                    .inflate(R.layout.tab_layout, null) as LinearLayout

            val tabLabel = customTabView.findViewById<View>(R.id.nav_label) as TextView
            if(AppPrefs.isLocaleEnglish(activity as Context))
                tabLabel.text = tabLabels_en[i]
            else
                tabLabel.text = tabLabels_ar[i]
            tabLayout!!.getTabAt(i)!!.customView = customTabView
        }

        currentAppointmentsAdapter = CurrentAppointmentsAdapter(activity as Activity, currentAppointments)
        currentAppointmentRecyclerView!!.adapter = currentAppointmentsAdapter
        currentAppointmentsAdapter!!.setOnClickListener(object : CurrentAppointmentsAdapter.ClickListener {
            override fun OnItemClick(position: Int, v: View?) {

            }
        })

        completedAppointmentsAdapter = CompletedAppointmentsAdapter(activity as Activity, completedAppointments)
        completedAppointmentRecyclerView!!.adapter = completedAppointmentsAdapter
        completedAppointmentsAdapter!!.setOnClickListener(object : CompletedAppointmentsAdapter.ClickListener {
            override fun OnItemClick(position: Int, v: View?) {

            }
        })

        // Tab position 0 shows the current list and any other position shows the completed list.
        // Unselect and reselect events are ignored.
        tabLayout!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                if (tab.position == 0) {
                    currentAppointmentRecyclerView!!.visibility = View.VISIBLE
                    completedAppointmentRecyclerView!!.visibility = View.GONE
                } else {
                    currentAppointmentRecyclerView!!.visibility = View.GONE
                    completedAppointmentRecyclerView!!.visibility = View.VISIBLE
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    private fun setOnClickListeners() {
        btnBookAppointment!!.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnBookAppointment -> startActivity(
                Intent(
                    requireActivity(),
                    BookAppointmentForExitUserActivity::class.java
                )
            )
        }
    }

    /**
     * Example with spanCount 1, spacing 30 px and includeEdge true: column is always 0, so left =
     * 30 - 0 = 30, right = 1*30/1 = 30, bottom = 30, and only position 0 gets top = 30. Each item
     * then has an equal 30 px gap around it. With spanCount 3, the middle column gets left = 30 -
     * 10 = 20 and right = 60/3 = 20.
     */
    inner class GridSpacingItemDecoration(
        private val spanCount: Int,
        private val spacing: Int,
        private val includeEdge: Boolean
    ) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // getChildAdapterPosition returns -1 for a view with no adapter position. With span
            // count 1, column is still 0 and the top-edge branch applies.
            val position = parent.getChildAdapterPosition(view) // item position
            val column = position % spanCount // item column
            if (includeEdge) {
                outRect.left =
                    spacing - column * spacing / spanCount
                outRect.right =
                    (column + 1) * spacing / spanCount
                if (position < spanCount) {  // top edge
                    outRect.top = spacing
                }
                outRect.bottom = spacing // item bottom
            } else {
                // Without edges, spacing is shared only between columns, and every row except the
                // first gets a top gap.
                outRect.left = column * spacing / spanCount
                outRect.right =
                    spacing - (column + 1) * spacing / spanCount
                if (position >= spanCount) {
                    outRect.top = spacing // item top
                }
            }
        }
    }

    /**
     * applyDimension multiplies by the screen density and Math.round rounds to the nearest pixel:
     * 10 dp at density 2.75 gives 27.5, which becomes 28. requireActivity throws if the fragment
     * is not attached.
     */
    private fun dpToPx(dp: Int): Int {
        val px = Math.round(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(),
                requireActivity().resources.displayMetrics
            )
        )
        return px
    }

    private fun appointments() {
        // The progress indicator is hidden again in both onSuccess and onError.
        showProgress()
        // Code 8 tags this request so that onSuccess can match the response. The user file number
        // is read from preferences.
        RetrofitApiCall.hitApi(ApiClient.getApiInterFace().appointments(AppPrefs.getUserFileNumber(requireActivity())), this, 8)
    }

    override fun onSuccess(response: String, requestCode: Int) {
        when (requestCode) {
            8 -> {
                // Only success == 1 changes the lists. Any other value leaves them as they were
                // and shows no message.
                var appointmentsResponse = RetrofitApiCall.getPayload(AppointmentsResponse::class.java, response)
                if (appointmentsResponse.success == 1) {
                    // Clearing first makes each response replace the earlier data instead of
                    // adding to it.
                    currentAppointments.clear()
                    completedAppointments.clear()
                    for (i in 0 until currentAppointments.size) {
                    }
                    // dataField is dereferenced with !!, so a successful response without it
                    // throws a NullPointerException.
                    for (x in appointmentsResponse.dataField!!.indices) {
                        // The match is exact and case-sensitive: "completed" goes to the completed
                        // list, and every other status goes to the current list.
                        if (appointmentsResponse.dataField!![x].status.equals("completed")) {
                            completedAppointments.add(appointmentsResponse.dataField!![x])
                        } else {
                            currentAppointments.add(appointmentsResponse.dataField!![x])
                        }
                    }
                    // Both adapters are notified only after both lists are fully rebuilt.
                    currentAppointmentsAdapter!!.notifyDataSetChanged()
                    completedAppointmentsAdapter!!.notifyDataSetChanged()
                }
            }
        }
        // Runs for every request code, including codes that the when block does not handle.
        hideProgress()
    }

    override fun onError(response: String, requestCode: Int) {
        // The raw error string passed in is shown to the user as a toast.
        showToast(response)
        hideProgress()
    }
}
