/*
 * Shows an information screen whose title is set to the privacy-policy string, and loads no data.
 * onCreateView inflates the layout once and keeps it in rootView, so later calls return the same
 * view and skip setting the title again.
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

class PrivacyPolicyFragment : Fragment(), View.OnClickListener {
    var rootView: View? = null
    var savedInstanceState: Bundle? = null
    var titleTxt: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.savedInstanceState = savedInstanceState
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val activity = activity as MainActivity
        activity.setHeaders(true)

        if (rootView == null) {
            rootView =
                if (AppPrefs.isLocaleEnglish(activity)) inflater.inflate(
                    R.layout.info_fragment,
                    container,
                    false
                )
                else inflater.inflate(R.layout.info_fragment, container, false)

            idMappings()
            setOnClickListeners()
        }

        return rootView
    }

    private fun idMappings() {
        // The title comes from string resources, so it follows the app's resource configuration
        // rather than the AppPrefs locale check.
        titleTxt = rootView!!.findViewById(R.id.titleTxt)
        titleTxt!!.text = requireActivity().resources.getString(R.string.privacy_policy)
    }

    override fun onClick(v: View) {
        when (v.id) {

        }
    }

    private fun setOnClickListeners() {

    }
}
