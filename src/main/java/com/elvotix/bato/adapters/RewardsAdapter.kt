/*
 * Shows reward entries in a RecyclerView, each row with a points value and a message.
 * AppPrefs.isLocaleEnglish decides whether message or messageAr is shown, while the points text is
 * the same in both locales. Each ViewHolder forwards row clicks to the ClickListener, which must
 * be set through setOnClickListener before the first click because the field is lateinit.
 */
package com.elvotix.bato.adapters

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elvotix.bato.R
import com.elvotix.bato.models.rewards.RewardsDataField
import com.elvotix.bato.util.AppPrefs

class RewardsAdapter(mActivity: Activity?, mList: ArrayList<RewardsDataField>) :
    RecyclerView.Adapter<RewardsAdapter.ViewHolder>() {

    var mContext: Context? = mActivity
    /**
     * This holds the caller's ArrayList itself, so getItemCount and onBindViewHolder read whatever
     * that list contains when they run.
     */
    var mList: ArrayList<RewardsDataField> = mList
    lateinit var clickListener: ClickListener
    private var mDataset: ArrayList<String>? = null
    private val arraylist = ArrayList<RewardsDataField>()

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

        // Both branches inflate rewards_item, so the row layout is the same for both locales and
        // only the bound text differs.
        if (AppPrefs.isLocaleEnglish(mContext!!)) {
            view = LayoutInflater.from(parent.context)
                .inflate(R.layout.rewards_item, parent, false)
        } else {
            view = LayoutInflater.from(parent.context)
                .inflate(R.layout.rewards_item, parent, false)
        }

        return ViewHolder(view)

    }


    override fun onBindViewHolder(holder1: ViewHolder, position: Int) {

        // points is shown unchanged in both locales. Only the message switches between message and
        // messageAr.
        if (AppPrefs.isLocaleEnglish(mContext!!)) {
            holder1.lblPoints.text = this.mList[position].points
            holder1.lblDiscount.text = this.mList[position].message
        } else {
            holder1.lblPoints.text = this.mList[position].points
            holder1.lblDiscount.text = this.mList[position].messageAr
        }


    }

    override fun getItemCount(): Int {
        return this.mList.size
    }



    /**
     * The views are looked up once per holder. The class is inner so that onClick can reach the
     * adapter's clickListener.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var lblPoints = itemView.findViewById<View>(R.id.lblPoints) as TextView
        var lblDiscount= itemView.findViewById<View>(R.id.lblDiscount) as TextView

        override fun onClick(v: View?) {
            // Calling this before setOnClickListener has run throws, because clickListener is
            // lateinit.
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
