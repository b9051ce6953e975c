package com.elvotix.bato.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elvotix.bato.R

/**
 * Lists the caller's items; a pick reports its position in that list, then closes the dialog.
 */
abstract class SelectListDialogFragment : DialogFragment() {

    /** The list's adapter, calling [onPick] with the position tapped. */
    abstract fun adapter(onPick: (Int) -> Unit): RecyclerView.Adapter<*>

    abstract fun picked(pos: Int)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.select_dialog_fragment, container, false)
        val recyclerView = rootView.findViewById<RecyclerView>(R.id.recyclerView)!!
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter { pos ->
            picked(pos)
            dismiss()
        }
        return rootView
    }
}
