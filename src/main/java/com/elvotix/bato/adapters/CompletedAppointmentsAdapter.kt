/*
 * Shows completed appointments as RecyclerView rows with a circular staff photo, booking date,
 * staff and service names and a completed label, taking the layout, fields and label text in
 * English or Arabic according to AppPrefs.isLocaleEnglish. Rows read from mList, while arraylist
 * keeps every entry seen at construction so that filter can rebuild mList from it. A tap on a row
 * goes through its ViewHolder to the ClickListener, which must be set with setOnClickListener
 * before the first tap. mContext must be non-null whenever views are created, bound or filtered.
 */
package com.elvotix.bato.adapters

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.elvotix.bato.R
import com.elvotix.bato.models.appointments.AppointmentsData
import com.elvotix.bato.util.AppPrefs

import java.util.Locale

class CompletedAppointmentsAdapter(mActivity: Activity?, mList: ArrayList<AppointmentsData>) :
    RecyclerView.Adapter<CompletedAppointmentsAdapter.ViewHolder>() {
    private var mDataset: ArrayList<String>? = null
    var mContext: Context? = mActivity
    var mList: ArrayList<AppointmentsData> = mList
    /**
     * Being lateinit, a tap before setOnClickListener throws UninitializedPropertyAccessException.
     */
    lateinit var clickListener: ClickListener
    /**
     * Holds the same entries mList had at construction; filter always rebuilds from this, so
     * entries later added to mList are lost on the next filter call.
     */
    private val arraylist: ArrayList<AppointmentsData> = ArrayList()

    init {
        arraylist.addAll(mList)
    }

    fun setOnClickListener(clickListener: ClickListener) {
        this.clickListener = clickListener
    }


    fun add(position: Int, item: String) {
        mDataset!!.add(position, item)
        notifyItemInserted(position)
    }

    fun remove(item: String) {
        val position = mDataset!!.indexOf(item)
        mDataset!!.removeAt(position)
        notifyItemRemoved(position)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var doctorImgLayout: RelativeLayout = itemView.findViewById(R.id.doctorImgLayout)
        var doctorImg: ImageView = itemView.findViewById(R.id.doctorImg)
        var lblDoctorName: TextView = itemView.findViewById(R.id.lblDoctorName)
        var lblTreatmentName: TextView = itemView.findViewById(R.id.lblTreatmentName)
        var lblDate: TextView = itemView.findViewById(R.id.lblDate)
        var btnCompleted: Button = itemView.findViewById(R.id.btnCompleted)


        override fun onClick(v: View?) {
            // adapterPosition is RecyclerView.NO_POSITION (-1) while the row is being removed or
            // not yet laid out, and it is passed on unchanged.
            clickListener.OnItemClick(adapterPosition, v)
        }


        init {
            itemView.setOnClickListener(this)
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Both layouts must declare every id the ViewHolder looks up, or findViewById fails when
        // the holder is built.
        val v: View = if (AppPrefs.isLocaleEnglish(mContext!!)) {
            LayoutInflater.from(parent.context).inflate(R.layout.appointments_item_layout, parent, false)
        } else {
            LayoutInflater.from(parent.context).inflate(R.layout.appointments_item_layout_ar, parent, false)
        }
        return ViewHolder(v)
    }

    @SuppressLint("CheckResult")
    override fun onBindViewHolder(holder1: ViewHolder, position: Int) {
        if (mContext != null) {
            // Caching is off on disk and in memory, so each bind fetches the photo again.
            Glide.with(mContext!!)
                .load("https://staff-images.example/panel/images/our_staff/" + mList[position].staffImage)
                .circleCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(holder1.doctorImg)
        }

        holder1.lblDate.text = mList[position].bookingDate

        // The locale is read on every bind, so rebinding after a language change shows the other
        // names and label.
        if (AppPrefs.isLocaleEnglish(mContext!!)) {
            holder1.lblDoctorName.text = mList[position].staffName
            holder1.lblTreatmentName.text = mList[position].serviceName
            holder1.btnCompleted.text = mContext!!.resources.getString(R.string.completed)
        } else {
            holder1.lblDoctorName.text = mList[position].staffNameAr
            holder1.lblTreatmentName.text = mList[position].serviceNameAr
            holder1.btnCompleted.text = mContext!!.resources.getString(R.string.completed_ar)
        }

        // An empty colour puts back the layout's text colour; any other value must be a format
        // Color.parseColor accepts, such as "#RRGGBB".
        if (!mList[position].color.equals("")) {
            holder1.lblTreatmentName.setTextColor(Color.parseColor(mList[position].color))
        } else {
            holder1.lblTreatmentName.setTextColor(ContextCompat.getColor(mContext!!, R.color.colorPrimary))
        }
    }


    /**
     * Follows the filtered mList, not arraylist.
     */
    override fun getItemCount(): Int {
        return mList.size
    }

    interface ClickListener {
        fun OnItemClick(position: Int, v: View?)
    }

    // Filters the list by staff name
    fun filter(charText: String) {
        // Lowercased with the same locale as the names, so both sides of contains compare alike.
        val charText = charText.lowercase(Locale.getDefault())
        // mList is the list passed to the constructor, so clearing it also empties the caller's
        // list.
        mList.clear()
        if (charText.isEmpty()) {
            // An empty query brings back every entry in its original order.
            mList.addAll(arraylist)
        } else {
            val english = AppPrefs.isLocaleEnglish(mContext!!)
            for (appointment in arraylist) {
                // The match is a case-insensitive substring check on the name the row shows, so
                // the query "AB" shows a name containing "xab".
                if ((if (english) appointment.staffName else appointment.staffNameAr)!!.lowercase(Locale.getDefault())
                        .contains(charText)
                ) {
                    mList.add(appointment)
                }
            }
        }
        // The whole list may change, so a full refresh is used instead of per-item notifications.
        notifyDataSetChanged()
    }
}
