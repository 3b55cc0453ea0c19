/*
 * Shows help pages in a WebView with JavaScript enabled, loading the address stored in shared
 * preferences or a built-in default. The activity's progress bar is shown before loading and
 * hidden when the page finishes, and again on resume so it does not linger after returning. The
 * fragment requests an options menu only to hide every existing item while it is shown.
 */
package com.talvivan.ovconfig.device

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.talvivan.ovconfig.MainConfigActivity
import com.talvivan.ovconfig.R
import timber.log.Timber

class HelpFragment : Fragment() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.help_fragment, container, false)
        val frameLayout = view as FrameLayout
        // With no context attached, prefs and helpUrl are both null and no page is loaded below,
        // though the progress bar is still shown.
        val prefs = context?.getSharedPreferences(getString(R.string.prefs_name), Context.MODE_PRIVATE)
        val helpUrl = prefs?.getString(getString(R.string.help_server_pref), "https://support.vendor.example/odc/index.html?lang=en")
        (requireActivity() as MainConfigActivity).showProgressBar()

        val webview = frameLayout.findViewById<WebView>(R.id.help_web_view)
        val webSettings = webview.settings
        webSettings.javaScriptEnabled = true

        webview.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // A safe cast is used because the page can finish after the fragment is detached,
                // when activity is null and the call is skipped.
                val activity = this@HelpFragment.activity as? MainConfigActivity
                activity?.hideProgressBar()
            }
        }

        Timber.d("Showing: $helpUrl")
        helpUrl?.let { webview.loadUrl(it) }
        return frameLayout;
    }

    override fun onResume() {
        super.onResume()
        (requireActivity() as MainConfigActivity).hideProgressBar()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Hide every menu item while help is shown
        for(i in 0..< menu.size()) {
            val item = menu.getItem(i)
            item.isVisible = false
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
