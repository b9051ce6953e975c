/*
 * Lists doctors as single-line selectable rows, using data binding on select_item_view. Each row
 * shows the English name, aligned to the view start, or the Arabic name, aligned to the view end,
 * according to the stored locale. A tap reports the row position to the clickListener lambda
 * passed in.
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
import com.elvotix.bato.models.doctors.DoctorsItem
import com.elvotix.bato.util.AppPrefs

/**
 * clickListener receives a position in doctors, so the caller looks up the DoctorsItem itself.
 */
class DoctorsAdapter(
    val context: Context?,
    val doctors: java.util.ArrayList<DoctorsItem>,
    val clickListener: (Int) -> Unit
) :
    RecyclerView.Adapter<DoctorsAdapter.Item>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Item {
        val binding: SelectItemViewBinding =
            DataBindingUtil.inflate<SelectItemViewBinding>(
                LayoutInflater.from(
                    context
                ),
                R.layout.select_item_view,
                parent,
                false
            )
        return Item(binding)
    }

    /**
     * Alignment is set on every bind because holders are recycled and would otherwise keep the
     * previous setting.
     */
    override fun onBindViewHolder(holder: DoctorsAdapter.Item, position: Int) {
        if(AppPrefs.isLocaleEnglish(context)){
            holder.binding.tvTitle.text = doctors!!.get(position).name
            holder.binding.tvTitle.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
        }else{
            holder.binding.tvTitle.text = doctors!!.get(position).nameAr
            holder.binding.tvTitle.textAlignment = View.TEXT_ALIGNMENT_VIEW_END
        }

        // The lambda captures position as it was at bind time, so a tap reports the index from the
        // last bind of that holder.
        holder.binding.tvTitle.setOnClickListener {
            clickListener(position)
        }
    }
    class Item(var binding: SelectItemViewBinding) :
        RecyclerView.ViewHolder(binding.root) {

    }

    override fun getItemCount(): Int {
      return doctors.size
    }


}
