/*
 * Lists EligibleCouponDataField entries as tappable rows of a RecyclerView, built from the
 * select_item_view layout through data binding. onCreateViewHolder inflates a binding and wraps it
 * in Item. onBindViewHolder then sets that binding's tvTitle to the coupon name, aligns it
 * according to the AppPrefs locale check, and passes taps to clickListener with the row index. The
 * caller looks up the coupon at that index in its own list.
 */
package com.elvotix.bato.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.elvotix.bato.R
import com.elvotix.bato.databinding.SelectItemViewBinding
import com.elvotix.bato.models.eligibleCoupon.EligibleCouponDataField
import com.elvotix.bato.util.AppPrefs

class SelectCouponAdapter (val context: Context?,
                           val itemData: ArrayList<EligibleCouponDataField>,
                           val clickListener: (Int) -> Unit):

    RecyclerView.Adapter<SelectCouponAdapter.Item>() {


    class Item( itemBinding: SelectItemViewBinding):

            RecyclerView.ViewHolder(itemBinding.root) {

        var binding: SelectItemViewBinding = itemBinding

    }   //Item






    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Item {
        // attachToRoot is false because RecyclerView attaches the row to parent itself.
        val binding: SelectItemViewBinding = DataBindingUtil.inflate(
            LayoutInflater.from(context),
            R.layout.select_item_view, parent, false
        )
        return Item(binding)
    }

    override fun onBindViewHolder(holder: Item, position: Int) {


        // Both branches set the same couponName, and only the alignment differs: view start for
        // English, view end otherwise.
        if (AppPrefs.isLocaleEnglish(context)) {

            holder.binding.tvTitle.text = itemData[position].couponName
            holder.binding.tvTitle.textAlignment = View.TEXT_ALIGNMENT_VIEW_START


        }   //IF
        else {


            holder.binding.tvTitle.text = itemData[position].couponName
            holder.binding.tvTitle.textAlignment = View.TEXT_ALIGNMENT_VIEW_END

        }   //ELSE

        holder.binding.tvTitle.setOnClickListener {
            // Each bind replaces the listener, so the index passed is the position from this row's
            // latest bind.
            clickListener.invoke(position)

        }   //SET ON CLICK LISTENER

    }   //FUN ON BIND VIEW HOLDER


    override fun getItemCount(): Int {
        return itemData.size
    }   //FUN GET ITEM COUNT


}   //CLASS SELECT COUPON ADAPTER
