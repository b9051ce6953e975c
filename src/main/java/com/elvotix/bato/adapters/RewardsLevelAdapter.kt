/*
 * Shows reward levels in a RecyclerView, each row with a star image, a level name and a point
 * range. The star is chosen from the English level value in every locale, while the name text
 * switches to levelAr when AppPrefs.isLocaleEnglish is false. Each ViewHolder forwards row clicks
 * to the ClickListener, which must be set through setOnClickListener before the first click.
 */
package com.elvotix.bato.adapters

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elvotix.bato.R
import com.elvotix.bato.models.rewardsLevel.RewardsLevelDataField
import com.elvotix.bato.util.AppPrefs

class RewardsLevelAdapter(mActivity: Activity?, mList: ArrayList<RewardsLevelDataField>) :
    RecyclerView.Adapter<RewardsLevelAdapter.ViewHolder>() {

    var mContext: Context? = mActivity
    /**
     * This holds the caller's ArrayList itself, so the rows reflect that list's contents at bind
     * time.
     */
    var mList: ArrayList<RewardsLevelDataField> = mList
    lateinit var clickListener: ClickListener
    private var mDataset: ArrayList<String>? = null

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

        // Both branches inflate rewards_level_item, so only the bound text changes with the
        // locale.
        if (AppPrefs.isLocaleEnglish(mContext!!)) {
            view = LayoutInflater.from(parent.context)
                .inflate(R.layout.rewards_level_item, parent, false)
        } else {
            view = LayoutInflater.from(parent.context)
                .inflate(R.layout.rewards_level_item, parent, false)
        }

        return ViewHolder(view)

    }


    override fun onBindViewHolder(holder1: ViewHolder, position: Int) {


        // The match is exact and case-sensitive: "Bronze" gives star_1, "Silver" gives star_2 and
        // "Gold" gives star_3. Any other value sets no image, so a recycled row keeps the star
        // from its previous binding.
        when (this.mList.get(position).level){
            "Bronze"->{
                holder1.starImg.setImageResource(R.drawable.star_1)
            }
            "Silver"->{
                holder1.starImg.setImageResource(R.drawable.star_2)
            }
            "Gold"->{
                holder1.starImg.setImageResource(R.drawable.star_3)
            }

        }

        if (AppPrefs.isLocaleEnglish(mContext!!)) {
            holder1.lblLevelName.text = this.mList[position].level
            // The range is startingPoints, " - ", endingPoints and "pt" joined as given, so a
            // start of "0" and an end of "500" show as "0 - 500pt".
            holder1.lblLevelPoints.text = this.mList[position].startingPoints  + " - "+this.mList[position].endingPoints+"pt"
        } else {
            // Only the level name uses the Arabic field. The range text is built the same way in
            // both locales.
            holder1.lblLevelName.text = this.mList[position].levelAr
            holder1.lblLevelPoints.text = this.mList[position].startingPoints  + " - "+this.mList[position].endingPoints+"pt"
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
        var starImg = itemView.findViewById<View>(R.id.starImg) as ImageView
        var lblLevelName = itemView.findViewById<View>(R.id.lblLevelName) as TextView
        var lblLevelPoints= itemView.findViewById<View>(R.id.lblLevelPoints) as TextView

        override fun onClick(v: View?) {
            // adapterPosition is the row's position at click time and can be
            // RecyclerView.NO_POSITION if the row has no item bound.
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
