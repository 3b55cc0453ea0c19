/*
 * Validates an IP address field as the user types and reports the result, together with the
 * field's tag, to a listener. Each keystroke cancels any pending report in onTextChanged, then
 * afterTextChanged posts a new one: at once for a matching address, or after a one-second pause
 * otherwise. Losing focus on an empty or invalid field reports failure at once.
 */
package com.talvivan.ovconfig.ui

import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.View
import android.widget.EditText

class IpFieldWatcher(
        private val listener: Listener?
) : TextWatcher, View.OnFocusChangeListener {

    interface Listener {
        fun onIpValidated(ipText: String?, valid: Boolean)
    }

    private var valid = false
    /**
     * Read from the view's tag when it gains focus; it is null if the tag is absent or not a
     * String.
     */
    private var ipText: String? = null
    private val handler = Handler()
    private val validationTask: Runnable =
            object : Runnable {
                override fun run() {
                    listener?.onIpValidated(ipText, valid)
                }
            }

    override fun afterTextChanged(ipAddress: Editable) {
        if (Patterns.IP_ADDRESS.matcher(ipAddress).matches()) {
            valid = true
            handler.post(validationTask)
        } else {
            valid = false
            handler.postDelayed(validationTask, 1000L)
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        // Intentional Blank.
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Cancel validation events while the user is still typing.
        handler.removeCallbacks(validationTask)
    }

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (hasFocus) {
            ipText = v.tag as? String
        }
        if (!hasFocus) {
            // Stop any pending validation events
            handler.removeCallbacks(validationTask)
            val edittext = v as EditText
            if (edittext.text.toString().isEmpty() || !valid) {
                // If losing focus with an empty or invalid field mark as invalid straight away.
                valid = false
                // Called directly instead of posted because the pending task was just removed and
                // this report must not wait.
                listener?.onIpValidated(ipText, false)
            }
        }
    }
}
