/*
 * Shows a dialog where the user picks a server environment and enters bell schedule, feature
 * config and firmware URLs. onCreateDialog fills the chip group and text fields from the app's
 * private shared preferences. On Save, it maps the checked chip to an environment name and passes
 * that name and the three field texts to a listener. onAttach sets that listener to the fragment
 * registered under the login fragment tag, and onDetach clears it, so the dialog can only be
 * attached while that fragment exists.
 */
package com.talvivan.ovconfig.device

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.widget.ScrollView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.google.android.material.chip.ChipGroup
import com.google.android.material.textfield.TextInputEditText
import com.talvivan.ovconfig.R

class ServerSelectDialog: DialogFragment() {
    /**
     * Set in onAttach and cleared in onDetach; the Save handler asserts it is non-null.
     */
    private var listener:ServerSelectListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireActivity())
        with(builder) {
            setCancelable(true)
            val inflater = requireActivity().layoutInflater
            val view = inflater.inflate(R.layout.server_select_dialog_layout,null) as ScrollView
            val envChipGroup = view.findViewById<ChipGroup>(R.id.environment_chip_group)
            val bellScheduleInput = view.findViewById<TextInputEditText>(R.id.bell_schedule_input)
            val featureConfigInput = view.findViewById<TextInputEditText>(R.id.feature_config_input)
            val firmwareUrlInput = view.findViewById<TextInputEditText>(R.id.firmware_file_input)

            val sharedPrefs = requireContext().getSharedPreferences(getString(R.string.prefs_name),Context.MODE_PRIVATE)
            //Server preference
            val savedServerPref = sharedPrefs.getString(getString(R.string.server_pref),getString(R.string.production_url))
            // The stored value is compared against the URL strings, and any value that matches
            // none of them checks the production chip.
            envChipGroup.check(when (savedServerPref) {
                getString(R.string.staging_url)     -> R.id.staging_chip
                getString(R.string.integration_url) -> R.id.integration_chip
                getString(R.string.development_url) -> R.id.development_chip
                else                                -> R.id.production_chip
            })
            // A key that was never saved leaves the field empty.
            bellScheduleInput.setText(sharedPrefs.getString(getString(R.string.bell_sched_pref),""))
            featureConfigInput.setText(sharedPrefs.getString(getString(R.string.feature_config_pref),""))
            firmwareUrlInput.setText(sharedPrefs.getString(getString(R.string.firmware_url_pref),""))

            setView(view)
                .setPositiveButton(R.string.save,  object : DialogInterface.OnClickListener {
                    override fun onClick(dialogInterface: DialogInterface, i: Int) {
                        // If no chip is checked, checkedChipId matches no branch and the else case
                        // yields production, so Save always sends an environment name.
                        val environment = when (envChipGroup.checkedChipId) {
                            R.id.development_chip -> getString(R.string.development)
                            R.id.integration_chip -> getString(R.string.integration)
                            R.id.staging_chip     -> getString(R.string.staging)
                            else                  -> getString(R.string.production)
                        }
                        // The listener receives the environment name rather than a URL, plus the
                        // raw field texts, which may be empty.
                        listener!!.saveSettings(environment, bellScheduleInput.text.toString(), featureConfigInput.text.toString(), firmwareUrlInput.text.toString())
                        dismiss()
                    }
                })
                .setNegativeButton(R.string.cancel,object : DialogInterface.OnClickListener {
                    override fun onClick(dialogInterface: DialogInterface, i: Int) {
                        dismiss()
                    }
                })
        }
        return builder.create()
    }

    /**
     * Use the login fragment as our listener.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // If no fragment has this tag, or that fragment does not implement the interface, the
        // listener stays null and attaching fails with an exception.
        val listenFrag = requireActivity().supportFragmentManager.findFragmentByTag(getString(R.string.login_fragment_tag))
        if (listenFrag != null && listenFrag is ServerSelectListener) {
            listener = listenFrag
        }
        if (listener == null) {
            // The login fragment doesn't implement the interface, throw exception
            throw RuntimeException("$context must implement ServerSelect Listener")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        // Dropping the reference keeps a detached dialog from holding on to the login fragment.
        listener = null
    }

    interface ServerSelectListener {
        fun saveSettings(environment:String, bellSchedUrl:String, configUrl:String, firmwareUrl:String)
    }
}
