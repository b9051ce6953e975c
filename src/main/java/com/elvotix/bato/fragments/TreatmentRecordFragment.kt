/*
 * Shows the doctor feedback for one service, fetched from the server when the view is first built,
 * and lets the user send a reply for an appointment from a row. onCreateView reads the title and
 * service id from the arguments, inflates an English or Arabic layout, wires a single-column
 * RecyclerView to doctorFeedbackList and starts the feedback request. Both network calls report
 * back through onSuccess or onError, told apart by request codes 9 (feedback) and 17 (reply).
 * After a reply, the OK button of the result dialog reloads the feedback.
 */
package com.elvotix.bato.fragments

import android.app.Activity
import android.app.Dialog
import android.content.Context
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
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elvotix.bato.R
import com.elvotix.bato.activities.MainActivity
import com.elvotix.bato.adapters.TreatmentRecordAdapter
import com.elvotix.bato.models.chatMessage.ChatMessageResponse
import com.elvotix.bato.models.treatments.DoctorFeedbackData
import com.elvotix.bato.models.treatments.DoctorFeedbackResponse
import com.elvotix.bato.parser.MyTreatmentDetails
import com.elvotix.bato.util.ApiCallListener
import com.elvotix.bato.util.ApiClient
import com.elvotix.bato.util.AppPrefs
import com.elvotix.bato.util.BaseFragment
import com.elvotix.bato.util.RetrofitApiCall

import java.util.ArrayList
import java.util.HashMap

class TreatmentRecordFragment : BaseFragment(), ApiCallListener,View.OnClickListener {
    var rootView:View?=null
    var titleTxt      :TextView?=null
    var myTreatmentDetails: MyTreatmentDetails?=null
    var savedInstanceState:Bundle?=null
    var treatmentRecordRecyclerView:RecyclerView?=null
    var myTreatmentList = ArrayList<MyTreatmentDetails>()
    var treatmentRecordAdapter:TreatmentRecordAdapter?=null
    /**
     * Set from the "Title" argument in onCreateView before idMappings shows it; stays empty when
     * the fragment has no arguments.
     */
    var treatmentName:String=""
    /**
     * Set from the "ServiceId" argument before treatmentFeedback sends it; stays empty when there
     * are no arguments.
     */
    var serviceId:String=""
    private val doctorFeedbackList = ArrayList<DoctorFeedbackData>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.savedInstanceState=savedInstanceState
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The cast requires the fragment to be hosted by MainActivity; headers are set on every
        // call, even when the cached view is handed back.
        val mainActivity=activity as MainActivity
        mainActivity.setHeaders(true)
        if(arguments!=null) {
            treatmentName = requireArguments().getString("Title").toString()
        }
        if(arguments!=null) {
            serviceId = requireArguments().getString("ServiceId").toString()
        }
        // Inflation, wiring and the feedback request happen only once per fragment instance; later
        // calls return the same view without reloading.
        if(rootView==null)
        {
          // Both layouts must contain every id that idMappings and the adapter look up, since the
          // choice depends only on AppPrefs.isLocaleEnglish.
          rootView = if(AppPrefs.isLocaleEnglish(activity as Context)) {
              inflater.inflate(R.layout.treatment_record_fragment, container, false)
          }else {
              inflater.inflate(R.layout.treatment_record_fragment_ar, container, false)
          }
            idMappings()
            setOnClickListeners()
            // Runs after idMappings, so treatmentRecordAdapter exists before onSuccess notifies
            // it.
            treatmentFeedback()
        }
        return rootView
    }

    private fun idMappings() {
        titleTxt = rootView!!.findViewById<TextView>(R.id.titleTxt)
        titleTxt!!.text=treatmentName
        treatmentRecordRecyclerView=rootView!!.findViewById<RecyclerView>(R.id.treatmentRecordRecyclerView)

        val mLayoutManager: RecyclerView.LayoutManager = GridLayoutManager(context, 1)
        treatmentRecordRecyclerView!!.layoutManager = mLayoutManager
        // With one span and includeEdge true, every row gets dpToPx(5) on the left, right and
        // bottom, and only the first row also gets it on top.
        treatmentRecordRecyclerView!!.addItemDecoration(GridSpacingItemDecoration(1, dpToPx(5), true))
        treatmentRecordRecyclerView!!.itemAnimator = DefaultItemAnimator()
        treatmentRecordRecyclerView!!.isNestedScrollingEnabled = false
        val treatmentIds = arrayOf("1","2","3","4")
        val treatmentDates = arrayOf("12th January 2021","25th November 2020","5th September 2020","7th June 2020")
        myTreatmentList.clear()
        for ( i in 0..3){
            myTreatmentDetails= MyTreatmentDetails(treatmentIds[i], treatmentDates[i] )
            myTreatmentList.add(myTreatmentDetails!!)
        }
        // The adapter is given doctorFeedbackList, which onSuccess refills in place and never
        // replaces before notifying the adapter.
        treatmentRecordAdapter= TreatmentRecordAdapter(activity as Activity, doctorFeedbackList)
        treatmentRecordRecyclerView!!.adapter=treatmentRecordAdapter

        treatmentRecordAdapter!!.setOnClickListener(object:TreatmentRecordAdapter.ClickListener{
            override fun OnItemClick(position: Int, v: View) {
            }
            // The fragment keeps no per-row state; toggling is left to the adapter.
            override fun onButtonClick(pos: Int) {
                treatmentRecordAdapter!!.toggleRow(pos)
            }

            // The reply goes straight to the server; its outcome comes back in onSuccess under
            // code 17.
            override fun onSendButtonClick(pos: Int, appointmentId: String, message: String) {
                sendMessage(appointmentId, message)
            }
        })

    }

    override fun onClick(v: View) {
        when (v.id) {
        }
    }
//convert dp value to pixel value
    private fun dpToPx(dp: Int): Int {
                // Scales by the screen density and rounds to the nearest pixel: at density 2.0, 5
                // dp gives 10 px; at 1.5 it gives 7.5, rounded to 8.
                return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(),
                    requireActivity().resources.displayMetrics))
    }
    /**
     * Splits spacing between neighbouring columns so every gap is spacing wide.
     */
    inner class GridSpacingItemDecoration(private val spanCount: Int, private val spacing: Int, private val includeEdge: Boolean) :
        RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val position = parent.getChildAdapterPosition(view) // item position
                val column = position % spanCount // item column
                if (includeEdge) {
                    // With spanCount 3 and spacing 12, columns 0, 1 and 2 get left 12, 8, 4 and
                    // right 4, 8, 12, so inner gaps are 4+8 = 8+4 = 12 and the outer edges are 12.
                    outRect.left = spacing - column * spacing / spanCount
                    outRect.right = (column + 1) * spacing / spanCount
                    if (position < spanCount) { // top edge
                        outRect.top = spacing
                    }
                    outRect.bottom = spacing // item bottom
                } else {
                    // Same example without edges: left 0, 4, 8 and right 8, 4, 0, so only inner
                    // gaps of 12 remain, and rows get a top gap only from the second row on.
                    outRect.left = column * spacing / spanCount
                    outRect.right = spacing - (column + 1) * spacing / spanCount
                    if (position >= spanCount) {
                        outRect.top = spacing // item top
                    }
                }
            }
        }
    private fun treatmentFeedback(){
        showProgress()
        // Code 9 routes the answer to the feedback branch of onSuccess; the user file number from
        // AppPrefs and serviceId select the records.
        RetrofitApiCall.hitApi(
            ApiClient.getApiInterFace().treatmentFeedback(AppPrefs.getUserFileNumber(requireActivity()),serviceId), this, 9)
    }

    private fun sendMessage(appointmentId:String ,message:String){
        showProgress()

        // The keys are the field names the server receives for a reply.
        val map = HashMap<String, String>()
        map["appointment_id"] = appointmentId
        map["response"] = message

        RetrofitApiCall.hitApi(ApiClient.getApiInterFace().sendMessage(map), this, 17)
    }

    override fun onSuccess(response: String, requestCode: Int) {
        when(requestCode){
            9->{
                val feedbackResponse = RetrofitApiCall.getPayload(DoctorFeedbackResponse::class.java, response)
                // Only success == 1 replaces the rows; any other value leaves the previous list on
                // screen. A null dataField still clears the list, leaving it empty.
                if (feedbackResponse.success == 1) {
                    doctorFeedbackList.clear()
                    feedbackResponse.dataField?.let { doctorFeedbackList.addAll(it) }
                    treatmentRecordAdapter!!.notifyDataSetChanged()
                }
            }

            17 -> {
                val messageResponse = RetrofitApiCall.getPayload(ChatMessageResponse::class.java, response)
                if (messageResponse.success == 1) {
                    // The confirmation follows the same locale check as the layout choice.
                    if(AppPrefs.isLocaleEnglish(activity as Context)){
                        alertDialog("Message sent successfully")
                    }else{
                        alertDialog("تم ارسال الرسالة بنجاح")

                    }
                } else {
                    // A refused message is not silently lost: the server's reason is shown.
                    alertDialog(messageResponse.message.toString())
                }
            }
        }
        // Runs for every request code and for unsuccessful payloads, so the progress indicator
        // started by treatmentFeedback or sendMessage is always closed.
        hideProgress()
    }

    override fun onError(response: String, requestCode: Int) {
        // The response text is shown as is in a toast; the list keeps whatever it held before.
        showToast(response)
        hideProgress()
    }
    private fun alertDialog(msg:String){
        val dialog = Dialog(requireActivity())
        // No title bar, full width and wrapped height, with a transparent window background so
        // only the success_dialog layout draws its own frame.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.success_dialog)
        val window: Window = dialog.window!!
        val wlp: WindowManager.LayoutParams = window.attributes
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT
        dialog.window!!.attributes = wlp
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(true)
        val alertMessage=dialog.findViewById<TextView>(R.id.alertMessage)
        val button=dialog.findViewById<Button>(R.id.btnOk)
        alertMessage.text=msg
        // OK dismisses and reloads the feedback after a failed send as well as a successful one;
        // closing the dialog with back, allowed by setCancelable(true), skips the reload.
        button.setOnClickListener {
            dialog.dismiss()
            treatmentFeedback()
        }

        dialog.show()
    }

    private fun setOnClickListeners(){

    }
}
