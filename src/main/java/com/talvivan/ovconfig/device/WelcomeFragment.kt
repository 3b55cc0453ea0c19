/*
 * Shows the start screen with two choices, each forwarded to MainConfigActivity: the connect
 * button calls checkNetworkAndStart, while the standalone button calls clearCredentials.
 */
package com.talvivan.ovconfig.device

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import com.talvivan.ovconfig.MainConfigActivity
import com.talvivan.ovconfig.R

class WelcomeFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(
            R.layout.welcome_fragment_layout, container, false
        )

        view.findViewById<MaterialButton>(R.id.connect_to_onevue_button).setOnClickListener {
            // The isAdded check and type test drop clicks arriving after the fragment leaves its
            // activity, or when it is hosted by another activity type; such clicks do nothing.
            if(isAdded) {
                val parent = activity
                if(parent is MainConfigActivity) {
                    parent.checkNetworkAndStart()
                }
            }
        }

        view.findViewById<MaterialButton>(R.id.standalone_button).setOnClickListener {
            if(isAdded) {
                val parent = activity
                if(parent is MainConfigActivity) {
                    parent.clearCredentials()
                }
            }
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
