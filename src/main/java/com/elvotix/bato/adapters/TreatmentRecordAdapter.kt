/*
 * Shows a list of DoctorFeedbackData as rows that expand and collapse, each holding its own grid
 * of feedback images, a list of chat messages and a box for sending a query. Layouts, texts and
 * strings come in English or Arabic, chosen by AppPrefs.isLocaleEnglish on every create and bind.
 * Which row is open is kept in the single field row; toggleRow changes it and rebinds everything.
 * Taps on the item, on its header and on the send button go to clickListener, which must be set
 * through setOnClickListener before the first tap.
 */
package com.elvotix.bato.adapters

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elvotix.bato.R
import com.elvotix.bato.models.treatments.ChatMessages
import com.elvotix.bato.models.treatments.DoctorFeedbackData
import com.elvotix.bato.util.AppPrefs

import kotlin.math.roundToInt

class TreatmentRecordAdapter(mActivity: Activity?, list: ArrayList<DoctorFeedbackData>) :
    RecyclerView.Adapter<TreatmentRecordAdapter.ViewHolder>() {

    private var mDataset: ArrayList<String>? = null

    var mContext: Context? = mActivity
    private val mList: ArrayList<DoctorFeedbackData> = list
    private val feedbackImagesList = ArrayList<String>()
    private val chatMessagesList = ArrayList<ChatMessages>()

    var feedbackImagesAdapter: FeedbackImagesAdapter? = null
    var chatMessagesAdapter: ChatMessagesAdapter? = null
    /**
     * Adapter position of the one expanded row, or -1 when no row is open.
     */
    var row: Int = -1

    fun add(position: Int, item: String) {
        mDataset!!.add(position, item)
        notifyItemInserted(position)
    }

    fun remove(item: String?) {
        var position = mDataset!!.indexOf(item)
        mDataset!!.removeAt(position)
        notifyItemRemoved(position)
    }


    /**
     * Each holder sets up its two nested lists only once: a two-column image grid and a one-column
     * chat list, both with 5dp spacing. Their adapters are replaced on every bind.
     */
    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView), View.OnClickListener{

        var layout1: RelativeLayout = itemView.findViewById(R.id.layout1)
        var lblTreatmentDate: TextView = itemView.findViewById(R.id.lblTreatmentDate)
        var plusBtn: ImageView = itemView.findViewById(R.id.plusBtn)
        var pnlDescription: LinearLayout = itemView.findViewById(R.id.pnlDescription)
        var lblDescription: TextView = itemView.findViewById(R.id.lblDescription)
        var lblDoctorsFeedback: TextView = itemView.findViewById(R.id.lblDoctorsFeedback)
        var imagesRecyclerView: RecyclerView = itemView.findViewById(R.id.imagesRecyclerView)
        var lblDoctorName: TextView = itemView.findViewById(R.id.lblDoctorName)
        var lblNote: TextView = itemView.findViewById(R.id.lblNote)
        var btnSend: Button = itemView.findViewById(R.id.btnSend)
        var queryEdit: EditText = itemView.findViewById(R.id.queryEdit)
        var chatMsgRecyclerView: RecyclerView = itemView.findViewById(R.id.chatMsgRecyclerView)


        init {
            imagesRecyclerView.layoutManager = GridLayoutManager(mContext, 2)
            imagesRecyclerView.addItemDecoration(GridSpacingItemDecoration(2, dpToPx(5), true))
            imagesRecyclerView.itemAnimator = DefaultItemAnimator()

            chatMsgRecyclerView.layoutManager = GridLayoutManager(mContext, 1)
            chatMsgRecyclerView.addItemDecoration(GridSpacingItemDecoration(1, dpToPx(5), true))
            chatMsgRecyclerView.itemAnimator = DefaultItemAnimator()
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            // adapterPosition is read when the tap happens, so it stays right after inserts or
            // removals. Since clickListener is lateinit, tapping before setOnClickListener throws
            // UninitializedPropertyAccessException.
            clickListener.OnItemClick(adapterPosition, view)
        }
    }

    /**
     * Splits the spacing among the columns so every column ends up the same width. With
     * includeEdge, spanCount 2 and spacing 10, column 0 gets left 10 and right 5, and column 1
     * gets left 5 and right 10, so the outer edges and the middle gap are all 10. Without
     * includeEdge, column 0 gets 0/5 and column 1 gets 5/0, so no space is left at the outer
     * edges.
     */
    inner class GridSpacingItemDecoration(
        private val spanCount: Int,
        private val spacing: Int,
        private val includeEdge: Boolean
    ) :
        RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val position = parent.getChildAdapterPosition(view) // item position
            val column = position % spanCount // item column

            if (includeEdge) {
                outRect.left =
                    spacing - column * spacing / spanCount // spacing - column * ((1f / spanCount) * spacing)
                outRect.right =
                    (column + 1) * spacing / spanCount // (column + 1) * ((1f / spanCount) * spacing)
                // Only the first row of cells gets top spacing; every other row gets its gap from
                // the bottom spacing of the row above.
                if (position < spanCount) { // top edge
                    outRect.top = spacing
                }
                outRect.bottom = spacing // item bottom
            } else {
                outRect.left = column * spacing / spanCount // column * ((1f / spanCount) * spacing)
                outRect.right =
                    spacing - (column + 1) * spacing / spanCount // spacing - (column + 1) * ((1f /  spanCount) * spacing)
                // Without edges, each row after the first gets a top gap instead of a bottom one,
                // so nothing sits above the first row or below the last.
                if (position >= spanCount) {
                    outRect.top = spacing // item top
                }
            }
        }
    }

    /**
     * viewType is not used; only the locale decides which item layout is inflated.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View
        if (AppPrefs.isLocaleEnglish(mContext!!)) {
            view =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.my_treatment_record_item_layout, parent, false)
        }else{
            view =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.my_treatment_record_item_layout_ar, parent, false)
        }
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        if (AppPrefs.isLocaleEnglish(mContext!!)) {
            holder.lblDoctorName.text = mList[position].staffName
            holder.lblDescription.text = mList[position].description
            holder.lblDoctorsFeedback.text = mList[position].feedback
        }else{
            holder.lblDoctorName.text = mList[position].staffNameAr
            holder.lblDescription.text = mList[position].descriptionAr
            holder.lblDoctorsFeedback.text = mList[position].feedbackAr
        }


        holder.lblTreatmentDate.text = mList[position].appointmentDate

        // A new nested adapter is built on every bind, so these fields always point at the
        // adapters of the row bound last. The casts need feedbackImages and chatMessages to be
        // non-null ArrayLists at runtime, or they throw.
        feedbackImagesAdapter = FeedbackImagesAdapter(
            mContext!!,
            mList[position].feedbackImages as ArrayList<String>
        )
        holder.imagesRecyclerView.adapter = feedbackImagesAdapter

        chatMessagesAdapter = ChatMessagesAdapter(
            mContext!!,
            mList[position].chatMessages!! as ArrayList<ChatMessages>
        )
        holder.chatMsgRecyclerView.adapter = chatMessagesAdapter

        // The selected row shows its description panel; all other rows stay collapsed
        if (row == position) {
            holder.plusBtn.animate().rotation(45f);
            holder.pnlDescription.visibility = View.VISIBLE
        } else {
            holder.plusBtn.animate().rotation(0f);
            holder.pnlDescription.visibility = View.GONE
        }

        // The lambda keeps the position from bind time. It stays correct only because toggleRow
        // and other changes rebind the rows.
        holder.layout1.setOnClickListener {
            clickListener.onButtonClick(position)
        }


        // chatStatus must not be null. Status 2 enables sending and status 1 disables it until the
        // doctor answers. Any other value changes neither the note nor the button, so a recycled
        // holder keeps what it showed before.
        if (mList[position].chatStatus!! == 2) {

            if (AppPrefs.isLocaleEnglish(mContext!!)) {
                holder.lblNote.text =
                    mContext!!.resources.getString(R.string.you_can_send_only_one_msg_at_a_time)
            }else{
                holder.lblNote.text =
                    mContext!!.resources.getString(R.string.you_can_send_only_one_msg_at_a_time_ar)
            }
            holder.btnSend.setTextColor(Color.parseColor("#222222"))
            holder.btnSend.isEnabled = true

        } else if (mList[position].chatStatus!! == 1) {

            if (AppPrefs.isLocaleEnglish(mContext!!)) {
                holder.lblNote.text =
                    mContext!!.resources.getString(R.string.you_can_send_another_msg_after_doctor_reply)
            }else{
                holder.lblNote.text =
                    mContext!!.resources.getString(R.string.you_can_send_another_msg_after_doctor_reply_ar)
            }

            holder.btnSend.setTextColor(Color.parseColor("#BDBDBD"))
            holder.btnSend.isEnabled = false
        }

        holder.btnSend.setOnClickListener {
            // Only an empty field is rejected. Text made only of spaces, such as "  " with length
            // 2, is still passed to onSendButtonClick.
            if (holder.queryEdit.text.toString().length == 0) {

                if (AppPrefs.isLocaleEnglish(mContext!!)) {
                    alertDialog(mContext!!.resources.getString(R.string.please_enter_your_query))
                }else{
                    alertDialog(mContext!!.resources.getString(R.string.please_enter_your_query_ar))
                }
            } else {
                // The appointment id is sent as a string, together with the raw query text. The
                // adapter does not clear the field or change chatStatus itself.
                clickListener.onSendButtonClick(
                    position,
                    mList[position].appointmentId.toString(),
                    holder.queryEdit.text.toString()
                )
            }
        }

        // The chat list is hidden when a row has no messages, so an empty list takes no space.
        if (mList[position].chatMessages!!.isEmpty()) {
            holder.chatMsgRecyclerView.visibility = View.GONE
        } else {
            holder.chatMsgRecyclerView.visibility = View.VISIBLE
        }
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Every position gets its own view type. RecyclerView only reuses a holder for items of the
     * same type, so holders are not shared between positions.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }


    /**
     * A tap on the open row closes it, a tap on another row opens that one. All rows are rebound so
     * that the previously selected row collapses; a later rebind keeps each row as it is.
     */
    fun toggleRow(pos: Int) {
        row = if (row == pos) -1 else pos
        notifyDataSetChanged()
    }

    /**
     * Turns density-independent pixels into whole pixels for the current screen. For example, 5dp
     * at density 2.0 gives 10px.
     */
    private fun dpToPx(dp: Int): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(),
            mContext!!.resources.displayMetrics
        ).roundToInt()
    }

    /**
     * Shows msg in the success_dialog layout as a modal without a title. It has full width and a
     * transparent window, so only the layout's own background shows. The OK button or the back key
     * closes it.
     */
    private fun alertDialog(msg: String) {
        val dialog = Dialog(mContext!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.success_dialog)
        // The attributes are changed on a reference and then assigned back, so the window applies
        // the new width and height.
        var lp = dialog.window!!.attributes
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        dialog.window!!.attributes = lp
        dialog.window!!.setBackgroundDrawable(
            ColorDrawable(
                Color.TRANSPARENT
            )
        )
        dialog.setCancelable(true)
        val alertMessage = dialog.findViewById(R.id.alertMessage) as TextView
        val btnOk = dialog.findViewById(R.id.btnOk) as Button
        alertMessage.text = msg
        btnOk.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    lateinit var clickListener: ClickListener

    fun setOnClickListener(clickListener: ClickListener) {
        this.clickListener = clickListener
    }

    /**
     * OnItemClick gets the position at the time of the tap. onButtonClick and onSendButtonClick
     * get the position from the last bind.
     */
    interface ClickListener {
        fun OnItemClick(position: Int, v: View)
        fun onButtonClick(pos: Int)
        fun onSendButtonClick(pos: Int, appointmentId: String, message: String)
    }
}
