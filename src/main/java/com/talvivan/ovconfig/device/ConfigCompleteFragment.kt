/*
 * Shows the closing screen of a configuration run and routes the user onward through
 * MainConfigActivity. View creation first injects dependencies, then fetches activity-scoped view
 * models, then wires the buttons. The two test buttons reset the workflow view model before
 * switching screens, while finish and next-device hand control straight to the activity.
 */
package com.talvivan.ovconfig.device

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.button.MaterialButton
import com.talvivan.ovconfig.MainConfigActivity
import com.talvivan.ovconfig.R
import com.talvivan.ovconfig.viewmodel.DeviceSetupViewModel
import com.talvivan.ovconfig.viewmodel.ViewModelFactory
import com.talvivan.ovconfig.viewmodel.ConfigViewModel
import javax.inject.Inject

class ConfigCompleteFragment: Fragment() {

    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    private lateinit var deviceViewModel: DeviceSetupViewModel
    private lateinit var workflowViewModel: ConfigViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        (requireActivity() as MainConfigActivity).configActivityComponent.inject(this)

        // Scoping to the activity rather than this fragment gives the same instance that other
        // fragments of the activity receive.
        deviceViewModel = ViewModelProvider(
            requireActivity(),
            viewModelFactory
        )[DeviceSetupViewModel::class.java]

        workflowViewModel = ViewModelProvider(
            requireActivity(),
            viewModelFactory
        )[ConfigViewModel::class.java]

        val view = inflater.inflate(
            R.layout.config_complete_fragment, container, false
        )

        val checkConnectionButton: MaterialButton = view.findViewById(R.id.check_ov_connection)

        // The connection check is removed when getShouldQueryDevice returns true; otherwise the
        // button stays as the layout defines it.
        if(deviceViewModel.getShouldQueryDevice()) { checkConnectionButton.visibility = View.GONE }

        checkConnectionButton.setOnClickListener {
            workflowViewModel.reset()
            (requireActivity() as MainConfigActivity).showCheckInTest()
        }

        view.findViewById<MaterialButton>(R.id.check_ntp_servers).setOnClickListener {
            workflowViewModel.reset()
            (requireActivity() as MainConfigActivity).showNtpTest()
        }

        view.findViewById<MaterialButton>(R.id.finish_button).setOnClickListener {
            (requireActivity() as MainConfigActivity).exitApp()
        }

        // Sends this fragment's own tag to navigateBackTo; the !! throws if the fragment was added
        // without a tag.
        view.findViewById<MaterialButton>(R.id.next_device_button).setOnClickListener {
            (requireActivity() as MainConfigActivity).navigateBackTo(tag!!)
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
