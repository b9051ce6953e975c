/*
 * Shows a company profile screen: it inflates info_fragment once, caches it in rootView, then sets
 * its title from the company_profile string. Both locale branches inflate the same layout, so
 * language does not change the view here.
 */
package com.elvotix.bato.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.elvotix.bato.R
import com.elvotix.bato.activities.MainActivity
import com.elvotix.bato.util.AppPrefs

class CompanyProfileFragment : Fragment(), View.OnClickListener {
    var rootView: View? = null
    var savedInstanceState: Bundle? = null
    var titleTxt: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.savedInstanceState = savedInstanceState
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        (activity as MainActivity).setHeaders(true)
        // Inflation and title setup run only while rootView is null; later calls return the cached
        // view.
        if (rootView == null) {
            if (AppPrefs.isLocaleEnglish(activity))
                rootView = inflater.inflate(R.layout.info_fragment, container, false)
            else
                rootView = inflater.inflate(R.layout.info_fragment, container, false)
            idMappings()
            setOnClickListeners()
        }
        return rootView
    }

    private fun idMappings() {
        titleTxt = rootView!!.findViewById(R.id.titleTxt)
        // The title comes from resources rather than the layout, so the shared info_fragment
        // layout shows this screen's heading.
        titleTxt!!.text = requireActivity().resources.getString(R.string.company_profile)
    }


    private fun setOnClickListeners() {}

    override fun onClick(v: View) {
        v.id
    }

}
