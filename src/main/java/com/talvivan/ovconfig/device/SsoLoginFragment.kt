/*
 * Runs single sign-on in a WebView: it loads the view model's SSO path on the stored server and
 * watches each navigation for a redirect to the expected token URL. onCreateView injects, builds
 * both URLs and installs a WebViewClient whose overrides pass every navigation to handleRedirect.
 * When a redirect matches, the token after "TOKEN=" and the view model's username are saved to
 * shared preferences, and MainConfigActivity is asked to refresh the user. The activity's progress
 * bar is shown before loading and hidden when a page finishes or the fragment detaches.
 */
package com.talvivan.ovconfig.device

import timber.log.Timber
import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.talvivan.ovconfig.MainConfigActivity
import com.talvivan.ovconfig.R
import com.talvivan.ovconfig.viewmodel.AccountViewModel
import com.talvivan.ovconfig.viewmodel.ViewModelFactory
import javax.inject.Inject

class SsoLoginFragment : Fragment()  {

    private var viewModel: AccountViewModel? = null

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    /**
     * Returns true for a URL that starts with the expected prefix, which stops the WebView loading
     * it even when it carries no token. Returns false, so the page loads normally, for any other
     * URL, for a null one, or for one that throws while being handled.
     */
    private fun handleRedirect(uri: Uri?, expected: String): Boolean {
        if (uri == null) {
            return false
        }
        try {
            Timber.e("Expecting: $expected - Handling: $uri")
            if (uri.toString().startsWith(expected)) {
                // Everything after "TOKEN=" (six characters) is the token, e.g.
                // ".../sso?TOKEN=abc123" gives "abc123"; without "TOKEN=" there is none.
                val indexOfToken = uri.toString().indexOf("TOKEN=")
                val token = if (indexOfToken < 0) "" else uri.toString().substring(indexOfToken + 6)
                // An empty token saves nothing, but the redirect is still consumed.
                if (token.isNotEmpty()) {
                    Timber.d("Found token")
                    val prefs = requireContext().getSharedPreferences(getString(R.string.prefs_name), Context.MODE_PRIVATE)
                    val editor = prefs.edit()
                    editor.putString(getString(R.string.user_token_pref), token)
                    // The email stored is the view model's username, not a value read from the
                    // redirect.
                    editor.putString(getString(R.string.user_email_pref), viewModel?.username)
                    editor.apply()
                    val a = getActivity()
                    if (a is MainConfigActivity) {
                        // Lets the activity pick up the newly stored token.
                        a.refreshUser()
                    }
                }
                return true
            }
        } catch (e: Exception) {
            return false
        }
        return false
    }

    private fun normalizeServerUrl(server: String): String {
        // Used for reliably determing the redirect URL to know when to close
        // the SSO window.
        return if (server.contains("cloudapi-")) {
            server.replace("cloudapi-", "")
        } else {
            server.replace("cloudapi", "console")
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        (requireActivity() as MainConfigActivity).configActivityComponent.inject(this)
        viewModel = ViewModelProvider(requireActivity(),viewModelFactory)
            .get(AccountViewModel::class.java)

        val prefs = requireContext().getSharedPreferences(getString(R.string.prefs_name), Context.MODE_PRIVATE)
        // With no stored server the default is used; the same value feeds both the page URL and
        // the expected redirect.
        val server = prefs.getString(getString(R.string.server_pref), "https://cloudapi.vendor.example")
        val layout = inflater.inflate(R.layout.sso_login_fragment, container, false) as FrameLayout
        // The page URL joins the SSO path to the server with a slash, while the expected redirect
        // appends the sso_token_url string to the normalized host with no slash added.
        val url = server + "/" + viewModel?.getSsoUrl()
        val expectedUrl = normalizeServerUrl(server!!) + getString(R.string.sso_token_url)

        val a = requireActivity()
        if (a is MainConfigActivity) {
            // Shown here and hidden in onPageFinished or onDetach.
            a.showProgressBar()
        }
        val myWebView: WebView = layout.findViewById(R.id.sso_web_view)
        val webSettings = myWebView.settings
        // JavaScript is turned on for the loaded pages, and the suppression above silences the
        // lint warning for it.
        webSettings.javaScriptEnabled = true

        myWebView.webViewClient = object : WebViewClient() {

            /**
             * Since the links method is different between Android version we need
             * to override both within which we forward to the private method
             * handleRedirect which handles the actual logic.
             */
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return handleRedirect(Uri.parse(url), expectedUrl)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                return handleRedirect(request?.url, expectedUrl)
            }

            // Runs after every page load, including later redirects, so the bar is hidden again
            // each time.
            override fun onPageFinished(view: WebView, url: String) {
                // Remove the progress bar
                super.onPageFinished(view, url)
                val a = activity
                if (a is MainConfigActivity) {
                    a.hideProgressBar()
                }
            }
        }

        Timber.d("Showing: $url")
        myWebView.loadUrl(url)
        return layout
    }

    /**
     * Hides the activity's progress bar in case the fragment leaves before any page has finished.
     */
    override fun onDetach() {
        super.onDetach()
        (requireActivity() as MainConfigActivity).hideProgressBar()
    }
}
