/*
 * Wraps an inflated select-item row so its title TextView is a plain field; bind finds it by id,
 * and the !! throws when the layout lacks that id.
 */
package com.elvotix.bato.databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.elvotix.bato.R

/**
 * Binding for R.layout.select_item_view, written as data binding would generate it.
 */
class SelectItemViewBinding(root: View, @JvmField val tvTitle: TextView) : ViewDataBinding(root) {
    companion object {
        @JvmStatic
        fun bind(view: View): SelectItemViewBinding {
            return SelectItemViewBinding(view, view.findViewById<TextView>(R.id.tvTitle)!!)
        }
    }
}
