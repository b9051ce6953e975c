/*
 * Shows the user's QR image, file number and available points, plus a dialog that lists rewards.
 * The view is inflated in an English or Arabic layout and built once per fragment instance;
 * building it also creates the rewards dialog and starts the points request. A successful points
 * response (request code 19) fills the labels and then starts the rewards request (code 20), whose
 * items are appended to the list the adapter shows. The rewards button opens the dialog and its
 * cross image closes it.
 */
package com.elvotix.bato.fragments

import android.app.Dialog
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.elvotix.bato.R
import com.elvotix.bato.activities.MainActivity
import com.elvotix.bato.adapters.RewardsAdapter
import com.elvotix.bato.models.availablePoints.AvailablePointsResponse
import com.elvotix.bato.models.rewards.RewardsDataField
import com.elvotix.bato.models.rewards.RewardsResponse
import com.elvotix.bato.util.ApiCallListener
import com.elvotix.bato.util.ApiClient
import com.elvotix.bato.util.AppPrefs
import com.elvotix.bato.util.BaseFragment
import com.elvotix.bato.util.RetrofitApiCall

class MyPointsFragment : BaseFragment(), ApiCallListener, View.OnClickListener {
    /**
     * Kept across view recreations, so inflation, view binding and the points request happen only
     * on the first onCreateView call.
     */
    var rootView: View? = null
    var savedInstanceState: Bundle? = null
    lateinit var qrImg: ImageView
    lateinit var lblFileNo: TextView
    lateinit var lblPoints: TextView
    lateinit var btnRewards: Button
    lateinit var rewardsDialog: Dialog
    lateinit var crossImg: ImageView
    lateinit var rewardsRecyclerView: RecyclerView
    /**
     * The same list instance is handed to the adapter, so rows added here appear after
     * notifyDataSetChanged.
     */
    private val rewardsList = ArrayList<RewardsDataField>()
    lateinit var rewardsAdapter: RewardsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.savedInstanceState = savedInstanceState
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The host must be MainActivity, or this cast throws.
        val activity: MainActivity = getActivity() as MainActivity
        activity.setHeaders(true)
        if (rootView == null) {
            if (AppPrefs.isLocaleEnglish(getActivity())) {
                rootView = inflater.inflate(R.layout.my_points_fragment, container, false)
            } else {
                rootView = inflater.inflate(R.layout.my_points_fragment_ar, container, false)
            }
            // The order matters: idMappings assigns crossImg through rewardsDialog(), which
            // setOnClickListeners needs. The request starts last, so the labels exist when its
            // response arrives.
            idMappings()
            setOnClickListeners()
            availablePoints()
        }
        return rootView
    }

    private fun idMappings() {
        qrImg = rootView!!.findViewById(R.id.qrImg)
        lblFileNo = rootView!!.findViewById(R.id.lblFileNo)
        lblPoints = rootView!!.findViewById(R.id.lblPoints)
        btnRewards = rootView!!.findViewById(R.id.btnRewards)
        // The labels stay blank until a successful points response fills them.
        lblFileNo.setText("")
        lblPoints.setText("")
        // The dialog must be built first, because it assigns rewardsRecyclerView, which the
        // adapter is attached to below.
        rewardsDialog()
        rewardsAdapter = RewardsAdapter(getActivity(), rewardsList)
        rewardsRecyclerView.setAdapter(rewardsAdapter)
        rewardsAdapter.setOnClickListener(object : RewardsAdapter.ClickListener {
            // Tapping a reward row does nothing.
            override fun OnItemClick(position: Int, v: View?) {}
        })
    }

    private fun setOnClickListeners() {
        btnRewards.setOnClickListener(this)
        crossImg.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnRewards -> rewardsDialog.show()
            R.id.crossImg -> rewardsDialog.dismiss()
        }
    }

    /**
     * Rounds the density-scaled value, so 5 dp is 10 px at density 2.0, and 8 px at density 1.5
     * (7.5 rounded).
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

    /**
     * Request code 19 routes this response in onSuccess. The user's file number comes from
     * AppPrefs.
     */
    private fun availablePoints() {
        showProgress()
        RetrofitApiCall.hitApi(
            ApiClient.getApiInterFace().availablePoints(
                AppPrefs.getUserFileNumber(
                    requireActivity()
                )
            ), this@MyPointsFragment, 19
        )
    }

    /**
     * Request code 20. It is only started after a successful points response.
     */
    private fun rewards() {
        showProgress()
        RetrofitApiCall.hitApi(
            ApiClient.getApiInterFace().rewards(),
            this@MyPointsFragment,
            20
        )
    }

    override fun onSuccess(response: String, requestCode: Int) {
        when (requestCode) {
            19 -> {
                val availablePointsResponse = RetrofitApiCall.getPayload(
                    AvailablePointsResponse::class.java,
                    response
                )
                // Any other success value leaves the labels blank and skips the rewards request.
                if (availablePointsResponse.success == 1) {
                    // Both disk and memory caching are off, so the QR image is fetched fresh on
                    // each load.
                    Glide
                        .with(this)
                        .load(availablePointsResponse.qr)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(qrImg)
                    // The prefix string matches the locale of the inflated layout.
                    if (AppPrefs.isLocaleEnglish(getActivity()))
                        lblFileNo.setText(
                            requireActivity().resources.getString(R.string.file_no) + " " + AppPrefs.getUserFileNumber(requireActivity())
                        )
                    else
                        lblFileNo.setText(
                            requireActivity().resources.getString(R.string.file_no_ar) + " " + AppPrefs.getUserFileNumber(requireActivity())
                        )
                    lblPoints.setText(availablePointsResponse.availablePoints.toString())


                    rewards()
                }
            }
            20 -> {
                val rewardsResponse = RetrofitApiCall.getPayload(
                    RewardsResponse::class.java,
                    response
                )
                if (rewardsResponse.success == 1) {
                    // Each successful response appends to the list without clearing it first.
                    rewardsList.addAll(rewardsResponse.dataField)
                    rewardsAdapter.notifyDataSetChanged()

                }
            }
        }
        hideProgress()
    }

    /**
     * A failure of either request shows the response text as a toast.
     */
    override fun onError(response: String, requestCode: Int) {
        showToast(response)
        hideProgress()
    }

    private fun rewardsDialog() {
        rewardsDialog = Dialog(requireActivity())
        rewardsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        if (AppPrefs.isLocaleEnglish(getActivity()))
            rewardsDialog.setContentView(R.layout.rewards_dialog)
        else
            rewardsDialog.setContentView(R.layout.rewards_dialog_ar)

        // The window spans the full width and wraps its content's height. The transparent
        // background removes the default dialog frame around the layout.
        val lp: WindowManager.LayoutParams = rewardsDialog.window!!.attributes
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        rewardsDialog.window!!.attributes = lp
        rewardsDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Back presses and outside touches cannot close the dialog, so only crossImg's click
        // handler dismisses it.
        rewardsDialog.setCancelable(false)
        rewardsDialog.setCanceledOnTouchOutside(false)
        crossImg = rewardsDialog.findViewById(R.id.crossImg)
        rewardsRecyclerView = rewardsDialog.findViewById(R.id.rewardsRecyclerView)
        // A span count of 1 makes the grid a single-column list.
        val layoutManager: RecyclerView.LayoutManager =
            GridLayoutManager(getContext(), 1) //represents number of columns
        rewardsRecyclerView.setLayoutManager(layoutManager)
        rewardsRecyclerView.addItemDecoration(
            GridSpacingItemDecoration(
                1, dpToPx(5), true
            )
        )
        rewardsRecyclerView.setItemAnimator(DefaultItemAnimator())

    }

    /**
     * Gives each item an offset, so the spacing between neighbours in a row adds up to one full
     * spacing.
     */
    inner class GridSpacingItemDecoration(
        private val spanCount: Int,
        private val spacing: Int,
        private val includeEdge: Boolean
    ) :
        RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect, view: View,
            parent: RecyclerView, state: RecyclerView.State
        ) {
            val position: Int = parent.getChildAdapterPosition(view)
            // The column index comes from the adapter position, assuming items fill rows left to
            // right.
            val column = position % spanCount
            if (includeEdge) {
                // With edges, spanCount 2 and spacing 10 give column 0 left 10 and right 5, and
                // column 1 left 5 and right 10. With spanCount 1, every item gets 10 on both
                // sides.
                outRect.left = spacing - column * spacing / spanCount
                outRect.right = (column + 1) * spacing / spanCount

                // Only the first row gets top spacing. Every item gets bottom spacing, so rows are
                // separated by exactly one spacing.
                if (position < spanCount) {
                    outRect.top = spacing
                }
                outRect.bottom = spacing
            } else {
                // Without edges, spanCount 2 and spacing 10 give column 0 left 0 and right 5, and
                // column 1 left 5 and right 0. The outer sides stay flush.
                outRect.left = column * spacing / spanCount
                outRect.right = spacing - (column + 1) * spacing / spanCount
                // Top spacing goes only on rows after the first, so nothing is added above the
                // first row or below the last.
                if (position >= spanCount) {
                    outRect.top = spacing
                }
            }
        }
    }
}
