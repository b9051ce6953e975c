/*
 * Lists SelectItemDetails entries as tappable rows of a RecyclerView, built from the
 * select_item_view layout through data binding. Each Item keeps its binding so that
 * onBindViewHolder can reach tvTitle directly. There it sets the item name, aligns the text
 * according to the AppPrefs locale check, and passes taps to clickListener with the row index. The
 * caller resolves that index against the same itemData list it passed in.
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
import com.elvotix.bato.parser.SelectItemDetails
import com.elvotix.bato.util.AppPrefs

class SelectItemAdapter (val context: Context?,
                         val itemData: ArrayList<SelectItemDetails>,
                         val clickListener: (Int) -> Unit):

    //CLASS SELECT ITEM ADAPTER
    RecyclerView.Adapter<SelectItemAdapter.Item>() {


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


        // The text is itemName either way, and only the alignment follows the locale: view start
        // for English, view end otherwise.
        if (AppPrefs.isLocaleEnglish(context)) {

            holder.binding.tvTitle.text = itemData[position].itemName
            holder.binding.tvTitle.textAlignment = View.TEXT_ALIGNMENT_VIEW_START


        }   //IF
        else {


            holder.binding.tvTitle.text = itemData[position].itemName
            holder.binding.tvTitle.textAlignment = View.TEXT_ALIGNMENT_VIEW_END

        }   //ELSE

        holder.binding.tvTitle.setOnClickListener {
            clickListener.invoke(position)

        }   //SET ON CLICK LISTENER

    }   //FUN ON BIND VIEW HOLDER


    override fun getItemCount(): Int {
        // The row count tracks itemData, so changes to that list need a notify call on this
        // adapter before they show.
        return itemData.size
    }   //FUN GET ITEM COUNT


}   //CLASS SELECT ITEM ADAPTER
