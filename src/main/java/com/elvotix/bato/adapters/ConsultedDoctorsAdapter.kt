/*
 * Shows consulted doctors as RecyclerView rows with a circular staff photo, name and designation,
 * choosing an English or Arabic layout and fields through AppPrefs.isLocaleEnglish. mList feeds
 * the rows and arraylist keeps the entries given at construction, from which filter rebuilds mList
 * by doctor name. Taps reach the ClickListener set through setOnClickListener, and mContext must
 * be non-null for creating, binding and filtering.
 */
package com.elvotix.bato.adapters

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.elvotix.bato.R
import com.elvotix.bato.models.homeScreen.ConsultedDoctors
import com.elvotix.bato.util.AppPrefs

import java.util.Locale

class ConsultedDoctorsAdapter(mActivity: Activity?, mList: ArrayList<ConsultedDoctors>) :
    RecyclerView.Adapter<ConsultedDoctorsAdapter.ViewHolder>() {
    private var mDataset: ArrayList<String>? = null
    var mContext: Context? = mActivity
    /**
     * Set in init to the constructor's list object itself, so filter changes the caller's list.
     */
    lateinit var mList: ArrayList<ConsultedDoctors>
    lateinit var clickListener: ClickListener
    /**
     * Copy of the entries at construction that filter uses as its full set.
     */
    private val arraylist: ArrayList<ConsultedDoctors> = ArrayList()

    init {
        this.mList = mList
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
        var lblSpecialistIn: TextView = itemView.findViewById(R.id.lblSpecialistIn)


        override fun onClick(v: View?) {
            // The position may be -1 (RecyclerView.NO_POSITION) during removal; the listener gets
            // it as is.
            clickListener.OnItemClick(adapterPosition, v)
        }


        init {
            itemView.setOnClickListener(this)
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Each layout must contain doctorImgLayout, doctorImg, lblDoctorName and lblSpecialistIn
        // for the ViewHolder lookups.
        val v: View = if (AppPrefs.isLocaleEnglish(mContext!!)) {
            LayoutInflater.from(parent.context).inflate(R.layout.consulted_doctors_item_layout, parent, false)
        } else {
            LayoutInflater.from(parent.context).inflate(R.layout.consulted_doctors_item_layout_ar, parent, false)
        }


        return ViewHolder(v)
    }

    @SuppressLint("CheckResult")
    override fun onBindViewHolder(holder1: ViewHolder, position: Int) {
        if (mContext != null) {
            // With both caches off, every bind downloads the photo again.
            Glide.with(mContext!!)
                .load("https://staff-images.example/panel/images/our_staff/" + mList[position].getStaff_image())
                .circleCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(holder1.doctorImg)
        }

        // The designation fills lblSpecialistIn in the same language as the name.
        if (AppPrefs.isLocaleEnglish(mContext!!)) {
            holder1.lblDoctorName.text = mList[position].getName()
            holder1.lblSpecialistIn.text = mList[position].getDesignation()
        } else {
            holder1.lblDoctorName.text = mList[position].getNameAr()
            holder1.lblSpecialistIn.text = mList[position].getDesignationAr()
        }
    }


    /**
     * Shrinks to the matching rows after filter.
     */
    override fun getItemCount(): Int {
        return mList.size
    }

    interface ClickListener {
        fun OnItemClick(position: Int, v: View?)
    }

    // Filters the list by doctor name
    fun filter(charText: String) {
        // Lowercasing with the default locale matches the lowercasing of the names below.
        val charText = charText.lowercase(Locale.getDefault())
        // Emptied first so the loop below only adds matches.
        mList.clear()
        if (charText.isEmpty()) {
            // An empty query shows every doctor again.
            mList.addAll(arraylist)
        } else {
            val english = AppPrefs.isLocaleEnglish(mContext!!)
            for (doctor in arraylist) {
                // The match is a case-insensitive substring check on the name the row shows, so
                // the query "AB" shows a name containing "xab".
                if ((if (english) doctor.getName() else doctor.getNameAr())!!.lowercase(Locale.getDefault())
                        .contains(charText)
                ) {
                    mList.add(doctor)
                }
            }
        }
        // Redraws all rows because any number of them may have changed.
        notifyDataSetChanged()
    }
}
