/*
 * Shows OurServicesItem rows in the shared selection dialog and sends each tapped position to the
 * ClickListener given through setOnClick; without one, a tap only closes the dialog.
 */
package com.elvotix.bato.fragments

import com.elvotix.bato.adapters.ServicesAdapter
import com.elvotix.bato.models.ourServices.OurServicesItem

class ServicesDialogFragment : SelectListDialogFragment() {
    private var list = ArrayList<OurServicesItem>()
    private var clickListener: ClickListener? = null

    interface ClickListener {
        fun onItemClick(pos: Int)
    }

    fun setOnClick(listener: ClickListener) {
        clickListener = listener
    }

    override fun adapter(onPick: (Int) -> Unit) = ServicesAdapter(activity, list, onPick)

    override fun picked(pos: Int) {
        clickListener?.onItemClick(pos)
    }

    companion object {
        /**
         * A fragment made with the plain constructor keeps its empty list, so its dialog shows no
         * rows.
         */
        fun getInstance(list: ArrayList<OurServicesItem>): ServicesDialogFragment {
            val fragment = ServicesDialogFragment()
            fragment.list = list
            return fragment
        }
    }
}
