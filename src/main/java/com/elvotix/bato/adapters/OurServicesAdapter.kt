package com.elvotix.bato.adapters

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.elvotix.bato.R
import com.elvotix.bato.activities.MainActivity
import com.elvotix.bato.fragments.ServiceFragment
import com.elvotix.bato.models.ourServices.OurServicesItem
import com.elvotix.bato.util.AppPrefs
import java.util.Locale

/**
 * mList is kept as the caller's own list object, so filter changes the caller's list in place.
 */
class OurServicesAdapter(mActivity: Activity?, mList: ArrayList<OurServicesItem>) :
    RecyclerView.Adapter<OurServicesAdapter.ViewHolder>() {
    var mContext: Context? = mActivity
    var mList = mList
    /**
     * Must be set through setOnClickListener before a row is clicked, or reading it throws.
     */
    lateinit var clickListener: ClickListener
    private var mDataset: ArrayList<String>? = null

    // Unfiltered copy of the items, used to rebuild mList when filtering
    private val arraylist: ArrayList<OurServicesItem> = ArrayList<OurServicesItem>()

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
        var servicesImgLayout: RelativeLayout =
            itemView.findViewById(R.id.servicesImgLayout)
        var servicesImg: ImageView =
            itemView.findViewById(R.id.servicesImg)
        var lblServiceName: TextView = itemView.findViewById(R.id.lblServiceName)
        var lblDescription: TextView = itemView.findViewById(R.id.lblDescription)
        var btnViewMore: Button = itemView.findViewById(R.id.btnViewMore)


        override fun onClick(v: View) {
            // The position is read at click time rather than captured at bind.
            clickListener.OnItemClick(adapterPosition, v)
        }

        init {
            itemView.setOnClickListener(this)
        }

    }

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OurServicesAdapter.ViewHolder {
        // create a new view
        val adapterLayout: View
        if (AppPrefs.isLocaleEnglish(mContext!!)) {
            adapterLayout = LayoutInflater.from(parent.context)
                .inflate(R.layout.our_services_item_layout, parent, false)
        } else {
            adapterLayout = LayoutInflater.from(parent.context)
                .inflate(R.layout.our_services_item_layout_ar, parent, false)
        }
        return ViewHolder(adapterLayout)
    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(holder1: OurServicesAdapter.ViewHolder, position: Int) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element


        holder1.apply {

            if (mContext != null) {
                // Disk and memory caching are both off, so every bind downloads the image again;
                // headImage is appended to the fixed base path.
                Glide.with(mContext!!)
                    .load("https://clinic.example/panel/images/our_services/" + mList[position].headImage)
                    .circleCrop()
                    .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                    .into(servicesImg)
            }
            // Text and button label follow the same locale check that chose the layout in
            // onCreateViewHolder.
            if (AppPrefs.isLocaleEnglish(mContext!!)) {
                lblServiceName.text = mList[position].title
                lblDescription.text = mList[position].shortDesc
                btnViewMore.text = mContext!!.resources.getString(R.string.view_more)
            } else {
                lblServiceName.text = mList[position].titleAr
                lblDescription.text = mList[position].shortDescAr
                btnViewMore.text = mContext!!.resources.getString(R.string.view_more_ar)
            }

            // Color.parseColor throws for a non-empty value it can't parse, so color must be a
            // form like "#1A2B3C" when set; an empty string puts back the layout's own colors.
            if (mList[position].color != "") {
                lblServiceName.setTextColor(Color.parseColor(mList[position].color))
                btnViewMore.setBackgroundColor(Color.parseColor(mList[position].color))
            } else {
                lblServiceName.setTextColor(ContextCompat.getColor(mContext!!, R.color.colorPrimary))
                btnViewMore.setBackgroundColor(ContextCompat.getColor(mContext!!, R.color.colorPrimary))
            }


            // The position is captured when the row is bound; filter triggers a rebind, which
            // replaces this listener.
            btnViewMore.setOnClickListener {
                val fragment: Fragment = ServiceFragment()
                val bundle = Bundle()
                // ServiceFragment receives the service id and its color under these keys.
                bundle.putString("ServiceId", mList[position].id)
                bundle.putString("ColorCode", mList[position].color)
                fragment.arguments = bundle
                (mContext as MainActivity).supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, fragment).addToBackStack(null)
                    .commit()
            }

        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    override fun getItemCount(): Int {
        return mList.size
    }

    init {
        arraylist.addAll(mList)
    }

    /**
     * Case-insensitive substring match on title only, whatever the locale; null titles never
     * match, and an empty query restores all items. For example "SKIN" becomes "skin" and keeps
     * "Skin Care".
     */
    fun filter(charText: String) {
        var charText = charText
        charText = charText.lowercase(Locale.getDefault())
        mList.clear()
        if (charText.length == 0) {
            mList.addAll(arraylist)
        } else {
            for (service in arraylist) {
                if (service.title?.lowercase(Locale.getDefault())?.contains(charText) == true) {
                    mList.add(service)
                }
            }
        }
        notifyDataSetChanged()
    }
}
