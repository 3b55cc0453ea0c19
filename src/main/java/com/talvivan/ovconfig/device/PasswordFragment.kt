/*
 * Collects a password, checks it locally and hands it to the shared account view model to log in,
 * with the activity's progress bar shown meanwhile. Views are looked up in onCreateView after
 * injection, and the non-null assertions elsewhere rely on that having run. A length watcher
 * reports validity through onPasswordValidated, which sets the field error and enables or disables
 * the login button. A click hides the keyboard and calls attemptLogin. The view model answers
 * through onLoginResult: on success it stores the token and email in shared preferences and asks
 * MainConfigActivity to move on, and on failure it shows the message through the activity.
 */
package com.talvivan.ovconfig.device

import timber.log.Timber
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.talvivan.ovconfig.MainConfigActivity
import com.talvivan.ovconfig.R
import com.talvivan.ovconfig.model.User
import com.talvivan.ovconfig.ui.PasswordLengthWatcher
import com.talvivan.ovconfig.viewmodel.AccountViewModel
import com.talvivan.ovconfig.viewmodel.ViewModelFactory
import javax.inject.Inject

/**
 * Implements both listener interfaces itself, so the view model and the watcher call back into
 * this same instance.
 */
class PasswordFragment : Fragment(),AccountViewModel.LoginListener, PasswordLengthWatcher.Listener  {


    /**
     * The view fields stay null until onCreateView assigns them, and the !! uses below assume it
     * has run.
     */
    private var loginForm: View? = null
    private var progressBar: View? = null
    private var passwordField: TextInputEditText? = null
    private var viewModel: AccountViewModel? = null
    /**
     * Set by the activity's component at the start of onCreateView, before the view model is
     * requested; reading it earlier throws because it is lateinit.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    private var loginButton: MaterialButton? = null
    private var passwordLayout: TextInputLayout? = null

    private fun attemptLogin() {

        // Reset errors.
        passwordLayout!!.error = null
        val password = passwordField!!.text.toString()

        // Store values at the time of the login attempt.
        // Check for a valid password, if the user entered one.
        var cancel = false
        var focusView: View? = null
        // Only a non-empty password shorter than eight characters is rejected here; an empty one
        // goes on to the login call.
        if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
            passwordLayout!!.error = getString(R.string.error_invalid_password)
            focusView = passwordField
            cancel = true
        }
        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView!!.requestFocus()
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            showProgress(true)
            // The fragment passes itself as the listener, so the answer arrives in onLoginResult,
            // which turns the progress UI off again.
            viewModel!!.login(password, this)
        }
    }

    private fun isPasswordValid(password: String): Boolean {
        // More than seven characters counts as valid: "abcdefg" (7) fails and "abcdefgh" (8)
        // passes.
        return password.length > 7
    }

    /**
     * Shows the progress UI and hides the login form, or the reverse.
     */
    private fun showProgress(show: Boolean) {
        // Reading resources needs an attached context, so a detached fragment skips the whole
        // change.
        if (isAdded) {
            val shortAnimTime = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
            // Visibility is set both before the fade and again when it ends, so the form ends up
            // hidden while loading and shown afterwards.
            loginForm!!.visibility = if (show) View.GONE else View.VISIBLE
            loginForm!!.animate().setDuration(shortAnimTime).alpha(
                if (show) 0f else 1f
            ).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    loginForm!!.visibility = if (show) View.GONE else View.VISIBLE
                }
            })

            // The progress bar belongs to the activity layout, and it fades the opposite way to
            // the form.
            progressBar!!.visibility = if (show) View.VISIBLE else View.GONE
            progressBar!!.animate().setDuration(shortAnimTime).alpha(
                if (show) 1f else 0f
            ).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    progressBar!!.visibility = if (show) View.VISIBLE else View.GONE
                }
            })
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        (requireActivity() as MainConfigActivity).configActivityComponent.inject(this)
        // The injection above must come first because it sets viewModelFactory. Scoping to the
        // activity gives other fragments of that activity the same AccountViewModel.
        viewModel = ViewModelProvider(requireActivity(),viewModelFactory)
            .get(AccountViewModel::class.java)

        val view = inflater.inflate(R.layout.password_fragment_layout, container, false)
        loginButton = view.findViewById(R.id.log_in_button)
        // Stays disabled until the watcher reports a valid password through onPasswordValidated.
        loginButton!!.isEnabled = false
        passwordLayout = view.findViewById(R.id.password_input)
        passwordField = view.findViewById(R.id.password)
        // The watcher validates the password on text changes and focus changes
        val watcher = PasswordLengthWatcher(this)
        passwordField!!.addTextChangedListener(watcher)
        passwordField!!.onFocusChangeListener = watcher
        loginButton!!.setOnClickListener {
            // Hiding the keyboard first leaves the form and progress bar visible during the login.
            val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
            attemptLogin()
        }

        loginForm = view.findViewById(R.id.login_form)
        // Looked up on the activity, not on the inflated view.
        progressBar = requireActivity().findViewById(R.id.app_progress_bar)
        return view
    }

    override fun onPasswordValidated(valid: Boolean) {
        // Callbacks can arrive after the fragment is detached, when getString would fail, so they
        // are ignored then.
        if (isAdded) {
            if (valid) {
                passwordLayout!!.error = null
                loginButton!!.isEnabled = true
            } else {
                val text = passwordField!!.text.toString()
                // An empty field gets the required-field message, and any other invalid text gets
                // the invalid-password one.
                if (text.isEmpty()) {
                    passwordLayout!!.error = getString(R.string.error_field_required)
                } else {
                    passwordLayout!!.error = getString(R.string.error_invalid_password)
                }
                loginButton!!.isEnabled = false
            }
        }
    }

    override fun onLoginResult(success: Boolean, user: User?, token: String, message: String) {
        // Called before the attach check because showProgress guards itself.
        showProgress(false)
        if (success && isAdded) {
            // Runs only when the login succeeded and the fragment is still attached, since the
            // steps below need a context.
            val prefs = requireContext().getSharedPreferences(getString(R.string.prefs_name), Context.MODE_PRIVATE)
            val editor = prefs.edit()
            editor.putString(getString(R.string.user_token_pref), token)
            editor.putString(getString(R.string.user_email_pref), user?.email)
            // Any stored account id is removed, so no earlier account selection carries over;
            // apply writes to disk in the background.
            editor.remove(getString(R.string.account_id_pref))
            editor.apply()
            val main = (activity)
            if (main is MainConfigActivity) {
                // Hands navigation back to the activity once the credentials are saved.
                main.popAndSelectAccount()
            } else {
                if (!isAdded) {
                    Timber.e("Fragment isn't added")
                } else {
                    Timber.e("Activity isn't main")
                }
            }
        } else {
            // A failure, or a success after detaching, reaches this branch; the message is shown
            // only by an attached MainConfigActivity.
            if (isAdded) {
                val a = activity
                if(a is MainConfigActivity) {
                    (a).showMessage(message)
                }
            }
        }
    }
}
