package com.elvotix.bato.adapters

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elvotix.bato.R
import com.elvotix.bato.models.treatments.TreatmentsItem
import com.elvotix.bato.util.AppPrefs
import java.util.Locale

/**
 * mList is kept as the same list object the caller passed in, so filter clears and refills the
 * caller's list as well.
 */
class MyTreatmentsAdapter(mActivity : Activity?, mList : ArrayList<TreatmentsItem>) :
    RecyclerView.Adapter<MyTreatmentsAdapter.ViewHolder>() {
    var mContext: Context? = mActivity
    var mList = mList
    /**
     * Must be set through setOnClickListener before any row is clicked, or reading it here throws.
     */
    lateinit var clickListener: ClickListener
    private var mDataset: ArrayList<String>? = null

    // Unfiltered copy of the items, used to rebuild mList when filtering
    private val arraylist: ArrayList<TreatmentsItem> = ArrayList<TreatmentsItem>()


    fun setOnClickListener(listener: ClickListener) {
        clickListener = listener
    }

    interface ClickListener {
        fun OnItemClick(position: Int, v: View)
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

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    inner class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var lblTreatmentName: TextView = itemView.findViewById(R.id.lblTreatmentName)

        override fun onClick(v: View) {
            // The position is read at click time, so it matches the list as it stands after any
            // filtering.
            clickListener.OnItemClick(adapterPosition, v)
        }

        init {
            itemView.setOnClickListener(this)
        }

    }


    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyTreatmentsAdapter.ViewHolder {
        // create a new view
        val adapterLayout: View
        // The layout is picked by locale when the holder is created, and onBindViewHolder checks
        // the same setting to pick the text, so both follow one locale.
        if (AppPrefs.isLocaleEnglish(mContext!!)) {
            adapterLayout = LayoutInflater.from(parent.context)
                .inflate(R.layout.my_treatment_item_layout, parent, false)
        } else {
            adapterLayout = LayoutInflater.from(parent.context)
                .inflate(R.layout.my_treatment_item_layout_ar, parent, false)
        }

        return ViewHolder(adapterLayout)
    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(holder1: MyTreatmentsAdapter.ViewHolder, position: Int) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element

        if(AppPrefs.isLocaleEnglish(mContext!!)) {
            holder1.lblTreatmentName.text = mList[position].serviceName
        }else{
            holder1.lblTreatmentName.text = mList[position].serviceNameAr
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * Snapshot taken once at construction; filter always rebuilds mList from this copy.
     */
    init {
        arraylist.addAll(mList)
    }

    /**
     * Case-insensitive substring match on serviceName in both locales; items with a null
     * serviceName never match, and an empty query restores every item. For example "FAC" becomes
     * "fac" and keeps "Facial Care".
     */
    fun filter(charText: String) {
        var charText = charText
        charText = charText.lowercase(Locale.getDefault())
        mList.clear()
        if (charText.length == 0) {
            mList.addAll(arraylist)
        } else {
            for (treatment in arraylist) {
                if (treatment.serviceName?.lowercase(Locale.getDefault())?.contains(charText) == true) {
                    mList.add(treatment)
                }
            }
        }
        notifyDataSetChanged()
    }
}
