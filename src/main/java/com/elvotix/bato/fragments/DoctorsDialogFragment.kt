package com.elvotix.bato.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elvotix.bato.R
import com.elvotix.bato.adapters.DoctorsAdapter
import com.elvotix.bato.models.doctors.DoctorsItem

/**
 * Lists the caller's items; a pick reports its position in that list, then closes the dialog.
 */
class DoctorsDialogFragment : DialogFragment() {
    private var list = ArrayList<DoctorsItem>()
    private var clickListener: ClickListener? = null

    interface ClickListener {
        fun onItemClick(pos: Int)
    }

    fun setOnClick(listener: ClickListener) {
        clickListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.select_dialog_fragment, container, false)
        val recyclerView = rootView.findViewById<RecyclerView>(R.id.recyclerView)!!
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = DoctorsAdapter(activity, list) { pos ->
            clickListener?.onItemClick(pos)
            dismiss()
        }
        return rootView
    }

    companion object {
        fun getInstance(list: ArrayList<DoctorsItem>): DoctorsDialogFragment {
            val fragment = DoctorsDialogFragment()
            fragment.list = list
            return fragment
        }
    }
}
