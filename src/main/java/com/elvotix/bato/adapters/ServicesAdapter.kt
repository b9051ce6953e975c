/*
 * Lists OurServicesItem entries as tappable rows of a RecyclerView, built from the shared
 * select_item_view layout. onCreateViewHolder inflates a binding into Item. onBindViewHolder
 * chooses title or titleAr according to the AppPrefs locale check and aligns the text to match. On
 * a tap it hands the row index to clickListener, so the caller can read services at that index.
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
import com.elvotix.bato.models.ourServices.OurServicesItem
import com.elvotix.bato.util.AppPrefs

class ServicesAdapter (val context: Context?,
                       val services: ArrayList<OurServicesItem>,
                       val clickListener: (Int) -> Unit):

    RecyclerView.Adapter<ServicesAdapter.Item>() {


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


        // English shows title aligned to view start, and any other locale shows titleAr aligned to
        // view end.
        if (AppPrefs.isLocaleEnglish(context)) {

            holder.binding.tvTitle.text = services[position].title
            holder.binding.tvTitle.textAlignment = View.TEXT_ALIGNMENT_VIEW_START


        }   //IF
        else {


            holder.binding.tvTitle.text = services[position].titleAr
            holder.binding.tvTitle.textAlignment = View.TEXT_ALIGNMENT_VIEW_END

        }   //ELSE

        // The callback receives the position captured at bind time, an index into services.
        holder.binding.tvTitle.setOnClickListener {
            clickListener.invoke(position)

        }   //SET ON CLICK LISTENER

    }   //FUN ON BIND VIEW HOLDER


    override fun getItemCount(): Int {
        // The row count tracks services, so changes to that list need a notify call on this
        // adapter before the RecyclerView reflects them.
        return services.size
    }   //FUN GET ITEM COUNT





}   //CLASS SERVICES ADAPTER
