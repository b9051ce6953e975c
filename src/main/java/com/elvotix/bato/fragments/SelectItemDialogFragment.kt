/*
 * Offers SelectItemDetails choices in the shared selection dialog; a tap reaches picked with its
 * position, which goes on to the optional ClickListener set through setOnClick.
 */
package com.elvotix.bato.fragments

import com.elvotix.bato.adapters.SelectItemAdapter
import com.elvotix.bato.parser.SelectItemDetails

class SelectItemDialogFragment : SelectListDialogFragment() {
    private var list = ArrayList<SelectItemDetails>()
    private var clickListener: ClickListener? = null

    interface ClickListener {
        fun onItemClick(pos: Int)
    }

    fun setOnClick(listener: ClickListener) {
        clickListener = listener
    }

    override fun adapter(onPick: (Int) -> Unit) = SelectItemAdapter(activity, list, onPick)

    /**
     * The base class calls this before dismiss, so the listener sees the pick while the dialog is
     * still attached.
     */
    override fun picked(pos: Int) {
        clickListener?.onItemClick(pos)
    }

    companion object {
        fun getInstance(list: ArrayList<SelectItemDetails>): SelectItemDialogFragment {
            val fragment = SelectItemDialogFragment()
            fragment.list = list
            return fragment
        }
    }
}
