package com.elvotix.bato.adapters

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elvotix.bato.R
import com.elvotix.bato.models.timeSlots.TimeSlotsItem
import com.elvotix.bato.util.AppPrefs

/**
 * Row count and content come from mList. pos holds the selected row, and -1 means none.
 */
class AppointmentTimingsAdapter(mActivity: Activity?, var mList: ArrayList<TimeSlotsItem>) : RecyclerView.Adapter<AppointmentTimingsAdapter.ViewHolder>() {
    private var mDataset: ArrayList<String>? = null
    /**
     * setOnClickListener must be called before any row is tapped, or reading this lateinit throws.
     */
    lateinit var clickListener: ClickListener
    var mContext: Context?= mActivity
    var pos : Int= -1

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var timingsLayout : RelativeLayout
        var lblTimings : TextView


        init {

            timingsLayout = itemView.findViewById(R.id.timingsLayout)
            lblTimings = itemView.findViewById<View>(R.id.lblTimings) as TextView

            itemView.setOnClickListener(this)
        }


        override fun onClick(v: View?) {
            // adapterPosition is -1 while the row has no current position.
            clickListener.OnItemClick(adapterPosition, v)
        }


    }

    fun setOnClickListener(clickListener: ClickListener) {
        this.clickListener = clickListener
    }

    fun add(position: Int, item: String) {
        mDataset!!.add(position, item)
        notifyItemInserted(position)
    }

    interface ClickListener {
        fun OnItemClick(position: Int, v: View?)
    }

    fun remove(item: String?) {
        val position = mDataset!!.indexOf(item)
        mDataset!!.removeAt(position)
        notifyItemRemoved(position)
    }

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): ViewHolder {
        // create a new view

        val v : View = when {
            AppPrefs.isLocaleEnglish(mContext!!) -> {
                LayoutInflater.from(parent.context).inflate(R.layout.timings_item_layout, parent, false)
            }
            else -> {
                LayoutInflater.from(parent.context).inflate(R.layout.timings_item_layout, parent, false)
            }
        }

        return ViewHolder(v)
    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(holder1: ViewHolder, position: Int) {

        var layoutParams : ViewGroup.LayoutParams = holder1.lblTimings.layoutParams
        // A third of the device width plus 100, with integer division: 1080 gives 360 + 100 = 460.
        layoutParams.width = (AppPrefs.get_device_width(mContext!!)/3+100)
        holder1.lblTimings.text = mList[position].slotTime

        // Highlighted only when the row is selected and its status is exactly "Available". A
        // selected row with any other status is drawn plain.
        if (pos == position && mList[position].status == "Available"){
            holder1.lblTimings.setTextColor(Color.parseColor("#FFFFFF"))
            holder1.lblTimings.setBackgroundResource(R.drawable.btn_bg_5)
        }else{
            holder1.lblTimings.setTextColor(Color.parseColor("#222222"))
            holder1.lblTimings.setBackgroundResource(R.drawable.btn_bg_2)
        }


        // Runs after the selection styling, so a "Booked" slot is always grey even when selected.
        if (mList[position].status == "Booked"){
            holder1.lblTimings.setTextColor(Color.parseColor("#858585"))
            holder1.lblTimings.setBackgroundResource(R.drawable.btn_bg_6)
        }

    }

    // Return the size of your dataset (invoked by the layout manager)
    override fun getItemCount() = mList.size


    /**
     * Rebinds every row so the old highlight is cleared. Passing -1 clears the selection.
     */
    fun ItemSelected(position: Int) {
        pos = position
        notifyDataSetChanged()
    }




}
