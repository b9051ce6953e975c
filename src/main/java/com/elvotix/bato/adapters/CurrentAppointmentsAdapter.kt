/*
 * Shows the user's current appointments as a RecyclerView list, one row per AppointmentsData
 * entry. Each row gets the staff photo, booking date, staff and service names in English or
 * Arabic, and a pending label. The service name is tinted with the entry's color. A row tap is
 * forwarded to a ClickListener with the row position. filter narrows the displayed list by staff
 * name and rebuilds it from a copy taken when the adapter was built.
 */
package com.elvotix.bato.adapters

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

/**
 * mList is the list the caller passed in, not a copy, so filter changes the caller's list too.
 */
class CurrentAppointmentsAdapter(
    mActivity: Activity?,
    var mList: ArrayList<AppointmentsData>
) : RecyclerView.Adapter<CurrentAppointmentsAdapter.ViewHolder>() {

    private var mDataset: ArrayList<String>? = null
    var mContext: Context? = null

    lateinit var clickListener: ClickListener
    /**
     * Holds every appointment present at construction; filter always rebuilds mList from it, so
     * later changes to mList are not seen here.
     */
    private val arraylist: java.util.ArrayList<AppointmentsData>

    init {
        this.mContext = mActivity
        arraylist = java.util.ArrayList<AppointmentsData>()
        arraylist.addAll(mList)
    }

    /**
     * Receives the adapter position of the tapped row and the tapped view.
     */
    interface ClickListener {
        fun OnItemClick(position: Int, v: View?)
    }

    /**
     * Must be called before any row is tapped, since clickListener is lateinit and reading it
     * earlier throws UninitializedPropertyAccessException.
     */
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

    inner class ViewHolder (itemView: View) : RecyclerView.ViewHolder( itemView),  View.OnClickListener {

        var doctorImgLayout : RelativeLayout =  itemView.findViewById(R.id.doctorImgLayout)
        var doctorImg       : ImageView      =  itemView.findViewById(R.id.doctorImg)
        var lblDoctorName   : TextView       =  itemView.findViewById(R.id.lblDoctorName)
        var lblTreatmentName: TextView       =  itemView.findViewById(R.id.lblTreatmentName)
        var lblDate         : TextView       =  itemView.findViewById(R.id.lblDate)
        var btnCompleted    : Button         =  itemView.findViewById(R.id.btnCompleted)

        init {
            itemView.setOnClickListener(this)
       }

       /**
        * adapterPosition is read at tap time, so it reflects the row's current place after inserts
        * or removals.
        */
       override fun onClick(v: View?) {
           clickListener.OnItemClick(adapterPosition, v)
       }
    }

    /**
     * The English or Arabic row layout is picked by the stored locale; viewType is not used.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : ViewHolder {

        val view : View

        if(AppPrefs.isLocaleEnglish(mContext!!)){
            view =
                LayoutInflater.from(parent.context).inflate(R.layout.appointments_item_layout, parent, false)
        }else{
            view =
                LayoutInflater.from(parent.context).inflate(R.layout.appointments_item_layout_ar, parent, false)
        }

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder1: ViewHolder, position: Int) {

        if (mContext != null) {

            // Glide is told to skip both disk and memory caches, so every bind downloads the staff
            // image again.
            Glide.with(mContext!!)
                .load("https://app-host.example/panel/images/our_staff/"+ mList[position].staffImage)
                .circleCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(holder1.doctorImg)
        }

        // The booking date is shown as stored, with no reformatting.
        holder1.lblDate.text = mList[position].bookingDate

        if(AppPrefs.isLocaleEnglish(mContext!!)){
            holder1.lblDoctorName.text = mList[position].staffName
            holder1.lblTreatmentName.text = mList[position].serviceName
            holder1.btnCompleted.text = mContext!!.resources.getString(R.string.pending)
        }else{
            holder1.lblDoctorName.text = mList[position].staffNameAr
            holder1.lblTreatmentName.text = mList[position].serviceNameAr
            holder1.btnCompleted.text = mContext!!.resources.getString(R.string.pending_ar)
        }



        // Non-empty colors are applied, an empty one puts back the layout's; Color.parseColor
        // throws IllegalArgumentException on a string it cannot parse.
        if(mList[position].color != ""){
            holder1.lblTreatmentName.setTextColor(Color.parseColor(mList[position].color))
        } else {
            holder1.lblTreatmentName.setTextColor(ContextCompat.getColor(mContext!!, R.color.colorPrimary))
        }
    }

    override fun getItemCount() : Int  {
        return mList.size
    }

    // Filters by doctor name; an empty query restores the full list.
    fun filter(charText: String) {

        var charText = charText
        // The query and the name are lowercased with the same default locale, so matching ignores
        // case.
        charText = charText.toLowerCase(Locale.getDefault())

        // Clearing first means each call starts from the full snapshot, so queries do not narrow
        // each other cumulatively.
        mList!!.clear()
        if (charText.length == 0) {
            mList!!.addAll(arraylist)
        } else {
            val english = AppPrefs.isLocaleEnglish(mContext!!)
            // For example, the query "Ah" becomes "ah", and the English name "Dr. Ahmed" becomes
            // "dr. ahmed", which contains it, so that appointment is kept.
            for (appointment in arraylist) {
                // Matching uses the name the row shows in the current locale; a null name throws
                // here.
                if ((if (english) appointment.staffName else appointment.staffNameAr)!!.toLowerCase(Locale.getDefault()).contains(charText)) {
                    mList!!.add(appointment)
                }
            }
        }
        // A full refresh is used because any number of rows may have been removed or restored.
        notifyDataSetChanged()
    }
}
