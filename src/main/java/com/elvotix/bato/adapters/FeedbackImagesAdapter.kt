/*
 * Shows feedback images in a RecyclerView, with each String item used as a file name that Glide
 * loads from the feedback image path. Each image view is sized from the device width each time it
 * is bound. add and remove edit the backing list and notify the matching single-row change.
 */
package com.elvotix.bato.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.elvotix.bato.R
import com.elvotix.bato.util.AppPrefs

class FeedbackImagesAdapter(
    mActivity: Context,
    list: ArrayList<String>
) : RecyclerView.Adapter<FeedbackImagesAdapter.MyHolder>() {

    /**
     * mDataset and mList refer to the same list, so add and remove change what getItemCount and
     * onBindViewHolder see.
     */
    private var mDataset: ArrayList<String>? = list

    var mContext: Context? = null

    var mList: ArrayList<String> = list

    init {
        this.mContext = mActivity
    }

    fun add(position: Int, item: String) {
        mDataset!!.add(position, item)
        notifyItemInserted(position)
    }

    /**
     * If item is absent, indexOf returns -1 and removeAt throws IndexOutOfBoundsException.
     */
    fun remove(item: String) {
        val position = mDataset!!.indexOf(item)
        mDataset!!.removeAt(position)
        notifyItemRemoved(position)
    }

    class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        var feedbackImg             : ImageView = itemView.findViewById(R.id.feedbackImg)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : MyHolder {
        val mView : View

        // Both locale branches inflate the same layout.
        if(AppPrefs.isLocaleEnglish(mContext!!)){
            mView = LayoutInflater.from(parent.context).inflate(R.layout.feedback_images_item_layout, parent, false)
        }else{
            mView = LayoutInflater.from(parent.context).inflate(R.layout.feedback_images_item_layout, parent, false)
        }
        return MyHolder(mView)
    }

    override fun getItemCount() : Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {

        // Width is half of AppPrefs.get_device_width minus 100, and height is half minus 200; for
        // a reading of 1080 that gives 440 by 340.
        holder.feedbackImg.layoutParams.width  = (AppPrefs.get_device_width(mContext!!) / 2) -100
        holder.feedbackImg.layoutParams.height = (AppPrefs.get_device_width(mContext!!) / 2) -200

        if (mContext != null) {

            Glide.with(mContext!!)
                .load("https://app-host.example/panel/images/feedback/"+ mList[position]!!)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(holder.feedbackImg)
        }
    }

    /**
     * IDs equal positions, so an item's ID changes when items before it are added or removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each position counts as its own view type, so a recycled holder is reused only at the same
     * position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
