/*
 * Collects an email address, checks it as the user types and again on submit, then asks the
 * activity-scoped AccountViewModel for a pre-login check and sends the host activity to SSO or
 * password entry depending on the answer. The EmailFieldWatcher gets this fragment as its
 * listener, and its onEmailValidated callback enables or disables the login button. The button
 * runs validateAndLogin, which shows progress and passes this fragment to requestPreLogin, so the
 * result comes back through onEmailCheckResult. A hidden override button opens ServerSelectDialog,
 * whose saveSettings callback stores URLs in shared preferences and points the view model at a new
 * host. onCreateView must run first, because every other method reads the views it assigns through
 * !!.
 */
package com.talvivan.ovconfig.device

import timber.log.Timber
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageButton
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.talvivan.ovconfig.MainConfigActivity
import com.talvivan.ovconfig.R
import com.talvivan.ovconfig.ui.EmailFieldWatcher
import com.talvivan.ovconfig.viewmodel.AccountViewModel
import com.talvivan.ovconfig.viewmodel.AccountViewModel.EmailCheckListener
import com.talvivan.ovconfig.viewmodel.ViewModelFactory
import javax.inject.Inject

class LoginFragment : Fragment(), EmailCheckListener, ServerSelectDialog.ServerSelectListener,
        EmailFieldWatcher.Listener {

    private var emailInput: TextInputEditText? = null
    private var emailLayout: TextInputLayout? = null
    private var progressBar: View? = null
    private var loginForm: View? = null
    private var viewModel: AccountViewModel? = null
    /**
     * Taps on the server-override button. The count only ever goes up, so once it reaches five,
     * every later tap opens the dialog again.
     */
    private var clickCount: Int = 0
    private var loginButton: MaterialButton? = null

    /**
     * Filled by the inject call at the start of onCreateView, before the view model is fetched.
     * Reading it any earlier throws.
     */
    @Inject lateinit var viewModelFactory: ViewModelFactory

    /**
     * Runs the same check on submit. An empty address gets the "required" error and a malformed
     * one gets the "invalid" error, and in both cases focus moves to the field and no request is
     * sent. Otherwise the progress view is shown and requestPreLogin is called, and the reply
     * arrives in onEmailCheckResult.
     */
    private fun validateAndLogin() {
        emailLayout!!.error = null
        val email = emailInput!!.text.toString()

        var cancel = false
        var focusView: View? = null

        // Check for a valid email address.
        if (email.isEmpty()) {
            emailLayout!!.error =
                    getString(R.string.error_field_required)
            focusView = emailInput
            cancel = true
        } else if (!isValidEmail(email)) {
            emailLayout!!.error =
                    getString(R.string.error_invalid_email)
            focusView = emailInput
            cancel = true
        }

        if (cancel) {
            // Both error branches set focusView together with cancel, so the !! cannot fail here.
            focusView!!.requestFocus()
        } else {
            showProgress(true)
            viewModel!!.requestPreLogin(email, this)
        }
    }

    private fun isValidEmail(emailAddress: String): Boolean {
        return !TextUtils.isEmpty(emailAddress) &&
                android.util.Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches()
    }

    /**
     * Switches between the progress UI and the login form.
     */
    private fun showProgress(show: Boolean) {
        // resources throws when the fragment is detached, and a late pre-login callback can arrive
        // after that has happened, so the whole swap is skipped.
        if (isAdded) {
            val shortAnimTime = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()

            // Visibility is set at once and set to the same value again when the fade to alpha 0
            // or 1 ends.
            loginForm!!.visibility = if (show) View.GONE else View.VISIBLE
            loginForm!!.animate()
                .setDuration(shortAnimTime).alpha((if (show) 0 else 1).toFloat())
                .setListener(object: android.animation.AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: android.animation.Animator) {
                        loginForm!!.visibility = if (show) View.GONE else View.VISIBLE
                    }
                })

            // This progress bar is looked up in the activity layout, not in this fragment's view,
            // so it is shared with the rest of the activity.
            progressBar!!.visibility = if (show) View.VISIBLE else View.GONE
            progressBar!!.animate()
                .setDuration(shortAnimTime).alpha((if (show) 1 else 0).toFloat())
                .setListener(object: android.animation.AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: android.animation.Animator) {
                        progressBar!!.visibility = if (show) View.VISIBLE else View.GONE
                    }
                })
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        (requireActivity() as MainConfigActivity).configActivityComponent.inject(this)
        // Scoping to requireActivity() means the same AccountViewModel instance is used by every
        // fragment of this activity.
        viewModel = ViewModelProvider(requireActivity(), viewModelFactory)
                    .get(AccountViewModel::class.java)
        val rootView =  inflater.inflate(R.layout.login_fragment_layout, container, false)

        loginButton = rootView.findViewById(R.id.log_in_button)
        // Starts disabled. Only onEmailValidated(true) turns it on.
        loginButton!!.isEnabled = false
        // Repeated taps on this button unlock the server selection dialog.
        rootView.findViewById<ImageButton>(R.id.server_override_button)
            .setOnClickListener {
                // The first tap shows an unlock hint, taps two to four show nothing, and the fifth
                // tap and every one after it open the server dialog.
                clickCount++
                if (clickCount == 1) {
                    val snackbar = Snackbar.make(rootView, getString(R.string.unlock_server_select),
                            Snackbar.LENGTH_LONG)
                    snackbar.view.setBackgroundColor(ContextCompat.getColor(requireContext(),
                            R.color.colorPrimaryDark))
                    if (!snackbar.isShown) {
                        snackbar.show()
                    }
                }

                if (clickCount >= 5) {
                    ServerSelectDialog().show(parentFragmentManager,
                            getString(R.string.server_select_fragment_tag))
                }
            }

        emailLayout = rootView.findViewById(R.id.username_layout)
        emailInput = rootView.findViewById(R.id.username_input)
        val emailWatcher = EmailFieldWatcher(this)
        emailInput!!.addTextChangedListener(emailWatcher)
        // One watcher instance serves as both the text listener and the focus listener.
        emailInput!!.onFocusChangeListener = emailWatcher

        loginButton!!.setOnClickListener {
            // Hide keyboard
            val inputManager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE)
                        as InputMethodManager
            inputManager.hideSoftInputFromWindow(rootView.windowToken, 0)
            validateAndLogin()
        }

        val prefs = requireContext().getSharedPreferences(getString(R.string.prefs_name),
                                                   Context.MODE_PRIVATE)
        // The default of "" means that when no email has been saved, nothing is prefilled. When
        // one has, setText on the next lines passes it through the text watcher added above.
        val email = prefs.getString(getString(R.string.user_email_pref), "")!!
        if (email.isNotEmpty()) {
            emailInput!!.setText(email)
        }

        loginForm = rootView.findViewById(R.id.login_form)
        // The progress bar belongs to the activity, so its lookup goes through requireActivity()
        // and not through rootView.
        progressBar = requireActivity().findViewById(R.id.app_progress_bar)

        return rootView
    }

    /**
     * Stores each optional URL, and an empty string removes its key instead of saving "". The
     * server name is then compared, ignoring case, with four resource names. A match saves the API
     * and help URLs and calls setHost on the view model. A name that matches none of them leaves
     * the host settings and the view model unchanged.
     */
    override fun saveSettings(server: String, bellScheduleUrl: String,
                              featureConfigUrl: String, firmwareUrl: String) {
        val prefs = requireContext().getSharedPreferences(getString(R.string.prefs_name),
                Context.MODE_PRIVATE)
        val editor = prefs.edit()

        if (bellScheduleUrl.isNotEmpty()) {
            editor.putString(getString(R.string.bell_sched_pref), bellScheduleUrl)
        } else {
            editor.remove(getString(R.string.bell_sched_pref))
        }
        if (featureConfigUrl.isNotEmpty()) {
            editor.putString(getString(R.string.feature_config_pref), featureConfigUrl)
        } else {
            editor.remove(getString(R.string.feature_config_pref))
        }
        if (firmwareUrl.isNotEmpty()) {
            editor.putString(getString(R.string.firmware_url_pref), firmwareUrl)
        } else {
            editor.remove(getString(R.string.firmware_url_pref))
        }
        // This apply commits only the URL keys. Each server branch reuses the same editor and
        // applies it again to write the host keys.
        editor.apply()

        if (server.equals(getString(R.string.staging), true)) {
            editor.putString(getString(R.string.server_pref),
                    getString(R.string.staging_url))
            editor.putString(getString(R.string.help_server_pref),
                    getString(R.string.staging_help_url))
            editor.apply()
            val apiHost = getString(R.string.staging_url)
            viewModel!!.setHost(apiHost)
        }
        else if (server.equals(getString(R.string.integration),  true)) {
            editor.putString(getString(R.string.server_pref),
                    getString(R.string.integration_url))
            editor.putString(getString(R.string.help_server_pref),
                    getString(R.string.integration_help_url))
            editor.apply()
            val apiHost = getString(R.string.integration_url)
            viewModel!!.setHost(apiHost)
        }
        else if (server.equals(getString(R.string.production), true)) {
            editor.putString(getString(R.string.server_pref),
                    getString(R.string.production_url))
            editor.putString(getString(R.string.help_server_pref),
                    getString(R.string.production_help_url))
            editor.apply()
            val apiHost = getString(R.string.production_url)
            viewModel!!.setHost(apiHost)
        }
        else if (server.equals(getString(R.string.development), true)) {
            editor.putString(getString(R.string.server_pref),
                    getString(R.string.development_url))
            editor.putString(getString(R.string.help_server_pref),
                    getString(R.string.development_help_url))
            editor.apply()
            val apiHost = getString(R.string.development_url)
            viewModel!!.setHost(apiHost)
        }
    }

    /**
     * The progress view is hidden before any routing, so it also clears when the fragment cannot
     * navigate. A failed check leads to the password screen, not to an error.
     */
    override fun onEmailCheckResult(success: Boolean, message: String) {
        showProgress(false)
        if (isAdded && activity is MainConfigActivity) {
            if (success) {
                (activity as MainConfigActivity).showSsoLogin()
            } else {
                (activity as MainConfigActivity).showPassword()
            }
        } else if (!isAdded) {
            Timber.e("Fragment isn't added")
        } else {
            Timber.e("Activity isn't main")
        }
    }

    /**
     * Called by the email watcher. When the address is invalid, an empty field gets the "required"
     * message and any other text gets "invalid", and the button is disabled in both cases.
     */
    override fun onEmailValidated(valid: Boolean) {
        if (isAdded) {
            if (valid) {
                emailLayout!!.error = null
                loginButton!!.isEnabled = true
            } else {
                if (emailInput!!.text.toString().isEmpty()) {
                    emailLayout!!.error = getString(R.string.error_field_required);
                } else {
                    emailLayout!!.error = getString(R.string.error_invalid_email)
                }

                loginButton!!.isEnabled = false
            }
        }
    }

    /**
     * Only calls super. The view fields keep pointing at the old views until onCreateView assigns
     * them again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
