/*
 * Shows staff members in a RecyclerView, each row with a circular photo fetched by Glide and a
 * name and designation in English or Arabic, chosen per call by AppPrefs.isLocaleEnglish. The
 * adapter always renders mList. arraylist keeps the items given at construction, and filter
 * rebuilds mList in place from that copy and then redraws the whole list. Each ViewHolder forwards
 * row clicks to the ClickListener, which must be set through setOnClickListener before the first
 * click because the field is lateinit.
 */
package com.elvotix.bato.adapters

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
import com.elvotix.bato.models.ourStaff.OurStaffItem
import com.elvotix.bato.util.AppPrefs
import java.util.Locale

class OurStaffAdapter(mActivity: Activity?, mList: ArrayList<OurStaffItem>) :
    RecyclerView.Adapter<OurStaffAdapter.ViewHolder>() {

    var mContext: Context? = mActivity
    /**
     * This holds the caller's ArrayList itself, not a copy, so filter's clear and add calls change
     * the caller's list as well.
     */
    var mList: ArrayList<OurStaffItem> = mList
    lateinit var clickListener: ClickListener
    private var mDataset: ArrayList<String>? = null

    // Unfiltered copy of the list, used to restore results in filter()
    private val arraylist = ArrayList<OurStaffItem>()

    init {
        // Only items present at construction are copied here, so filter can only ever show those
        // items.
        arraylist.addAll(mList)
    }

    fun setOnClickListener(clickListener: ClickListener) {
        this.clickListener = clickListener
    }

    fun add(position: Int, item: String) {
        mDataset!!.add(position, item)
        notifyItemInserted(position)
    }

    fun remove(item: String?) {
        val position = mDataset!!.indexOf(item)
        mDataset!!.removeAt(position)
        notifyItemRemoved(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var view: View? = null

        // The English and the _ar layout must both define the four view ids that ViewHolder looks
        // up.
        if (AppPrefs.isLocaleEnglish(mContext!! )) {
            view = LayoutInflater.from(parent.context)
                .inflate(R.layout.our_staff_item_layout, parent, false)
        } else {
            view = LayoutInflater.from(parent.context)
                .inflate(R.layout.our_staff_item_layout_ar, parent, false)
        }

        return ViewHolder(view)

    }


    override fun onBindViewHolder(holder1: ViewHolder, position: Int) {

        if (mContext != null) {

            // The image URL is a fixed base path followed by staffImage exactly as given, with no
            // separator added.
            var imgUrl = "https://staff-images.example/panel/images/our_staff/"+mList.get(position).staffImage

            // Both caches are turned off, so every bind downloads the photo again instead of
            // reusing a stored copy.
            Glide.with(mContext!!)
                .load(imgUrl)
                .circleCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(holder1.doctorImg);
        }

        // The English locale binds name and designation. Any other locale binds nameAr and
        // designationAr.
        if (AppPrefs.isLocaleEnglish(mContext!!)) {
            holder1.lblDoctorName.text = this.mList[position].name
            holder1.lblSpecialistIn.text = this.mList[position].designation
        } else {
            holder1.lblDoctorName.text = this.mList[position].nameAr
            holder1.lblSpecialistIn.text = this.mList[position].designationAr
        }


    }

    override fun getItemCount(): Int {
        return this.mList.size
    }

    fun filter(charText: String) {
        var charText = charText
        // The query and each name are lowercased with the same locale, so matching ignores case:
        // "AB" becomes "ab" and matches any name containing "ab", "Ab" or "AB".
        charText = charText.toLowerCase(Locale.getDefault())
        mList.clear()
        // An empty query restores every item from the copy.
        if (charText.length == 0) {
            mList.addAll(arraylist)
        } else {
            // Only the English name is searched, even when rows show nameAr.
            for (staffItem in arraylist) {
                if (staffItem.name?.toLowerCase(Locale.getDefault())
                        ?.contains(charText)!!
                ) {
                    mList.add(staffItem!!)
                }
            }
        }
        // The matching set can change in any way, so the whole list is redrawn rather than single
        // positions.
        notifyDataSetChanged()
    }


    /**
     * The views are looked up once per holder. The class is inner so that onClick can reach the
     * adapter's clickListener.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var doctorImgLayout = itemView.findViewById<View>(R.id.doctorImgLayout) as RelativeLayout
        var doctorImg = itemView.findViewById<View>(R.id.doctorImg) as ImageView
        var lblDoctorName = itemView.findViewById<View>(R.id.lblDoctorName) as TextView
        var lblSpecialistIn = itemView.findViewById<View>(R.id.lblSpecialistIn) as TextView

        override fun onClick(v: View?) {
            // adapterPosition is read at click time and can be RecyclerView.NO_POSITION if the row
            // is no longer bound to an item.
            clickListener.OnItemClick(adapterPosition, v)
        }

        init {
            itemView.setOnClickListener(this)
        }
    }

    interface ClickListener {
        fun OnItemClick(position: Int, v: View?)
    }

}
