/*
 * Shows chat messages in a RecyclerView, each row holding a sender name with a colon and the
 * message text. onCreateViewHolder picks the English or Arabic row layout from the locale in
 * AppPrefs. onBindViewHolder picks the name by the responseBy code and, for staff messages, by
 * locale. Rows read straight from mList, which the caller passes in.
 */
package com.elvotix.bato.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elvotix.bato.R
import com.elvotix.bato.models.treatments.ChatMessages
import com.elvotix.bato.util.AppPrefs

class ChatMessagesAdapter(mActivity: Context, var mList: ArrayList<ChatMessages>) : RecyclerView.Adapter<ChatMessagesAdapter.MyHolder>() {
    private var mDataset: ArrayList<String>? = null

    var mContext: Context?= mActivity

    fun add(position: Int, item: String) {
        mDataset!!.add(position, item)
        notifyItemInserted(position)
    }


    fun remove(item: String?) {
        val position = mDataset!!.indexOf(item)
        mDataset!!.removeAt(position)
        notifyItemRemoved(position)
    }

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        // Both layouts must contain the layout1, lblName and lblMsg views that MyHolder looks up
        // and casts.
        val v : View = when {
            AppPrefs.isLocaleEnglish(mContext!!) -> {
                LayoutInflater.from(parent.context).inflate(R.layout.chat_msg_item, parent, false)
            }
            else -> {
                LayoutInflater.from(parent.context).inflate(R.layout.chat_msg_item_ar, parent, false)
            }
        }

        return MyHolder(v)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {

        // "2" marks a patient message and "1" a staff message; any other code leaves both texts as
        // inflated. For example, responseBy "1" with the locale not English shows staffNameAr
        // followed by a colon.
        if (mList[position].responseBy == "2")
        {

            holder.lblName.text = mList[position].patientName+":"
            holder.lblMsg.text = mList[position].message

        }else if (mList[position].responseBy == "1"){

            if (AppPrefs.isLocaleEnglish(mContext!!)){
                holder.lblName.text = mList[position].staffName+":"
                holder.lblMsg.text = mList[position].message
            }else{
                holder.lblName.text = mList[position].staffNameAr+":"
                holder.lblMsg.text = mList[position].message
            }

        }
    }


    /**
     * The id is the row's position, so it follows the index rather than the message itself.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Returning the position gives each row its own view type. A holder is then never recycled
     * into a different position, and onCreateViewHolder runs once per row.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }


    class MyHolder : RecyclerView.ViewHolder {

        var layout1 : LinearLayout

        var lblName : TextView
        var lblMsg : TextView

        constructor(itemView: View) : super(itemView) {
            layout1 = itemView.findViewById<View>(R.id.layout1) as LinearLayout

            lblName = itemView.findViewById<View>(R.id.lblName) as TextView
            lblMsg = itemView.findViewById<View>(R.id.lblMsg) as TextView

        }

    }


}
