/*
 * Lists EligibleCouponDataField entries through SelectCouponAdapter inside the shared selection
 * dialog, and forwards the position the user taps to the ClickListener registered with setOnClick,
 * if any.
 */
package com.elvotix.bato.fragments

import com.elvotix.bato.adapters.SelectCouponAdapter
import com.elvotix.bato.models.eligibleCoupon.EligibleCouponDataField

class SelectCouponDialogFragment : SelectListDialogFragment() {
    private var list = ArrayList<EligibleCouponDataField>()
    private var clickListener: ClickListener? = null

    interface ClickListener {
        fun onItemClick(pos: Int)
    }

    fun setOnClick(listener: ClickListener) {
        clickListener = listener
    }

    /**
     * The base onCreateView builds this adapter when the dialog is shown, so the list must come in
     * through getInstance before then.
     */
    override fun adapter(onPick: (Int) -> Unit) = SelectCouponAdapter(activity, list, onPick)

    override fun picked(pos: Int) {
        clickListener?.onItemClick(pos)
    }

    companion object {
        fun getInstance(list: ArrayList<EligibleCouponDataField>): SelectCouponDialogFragment {
            val fragment = SelectCouponDialogFragment()
            fragment.list = list
            return fragment
        }
    }
}
