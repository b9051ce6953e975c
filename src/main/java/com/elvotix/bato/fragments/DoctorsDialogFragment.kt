/*
 * Shows DoctorsItem rows in the shared selection dialog; the base class reports a tapped position
 * to picked before it closes the dialog, and picked passes it to the listener from setOnClick,
 * doing nothing when none was set.
 */
package com.elvotix.bato.fragments

import com.elvotix.bato.adapters.DoctorsAdapter
import com.elvotix.bato.models.doctors.DoctorsItem

class DoctorsDialogFragment : SelectListDialogFragment() {
    private var list = ArrayList<DoctorsItem>()
    private var clickListener: ClickListener? = null

    interface ClickListener {
        fun onItemClick(pos: Int)
    }

    fun setOnClick(listener: ClickListener) {
        clickListener = listener
    }

    override fun adapter(onPick: (Int) -> Unit) = DoctorsAdapter(activity, list, onPick)

    override fun picked(pos: Int) {
        clickListener?.onItemClick(pos)
    }

    companion object {
        fun getInstance(list: ArrayList<DoctorsItem>): DoctorsDialogFragment {
            val fragment = DoctorsDialogFragment()
            // The caller's list is kept by reference, so reported positions index that same list.
            fragment.list = list
            return fragment
        }
    }
}
