package com.talvivan.ovconfig.ui

import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

class PasswordLengthWatcher(
    private val listener: Listener?
) : TextWatcher, View.OnFocusChangeListener {

    interface Listener {
        fun onPasswordValidated(valid: Boolean)
    }
    private var valid = false
    /**
     * Bound to the constructing thread's looper.
     */
    private val handler = Handler()
    private val validationTask: Runnable =
            object : Runnable {
                override fun run() {
                    listener?.onPasswordValidated(valid)
                }
            }

    override fun afterTextChanged(s: Editable) {
        // Eight or more characters is valid; seven or fewer is reported invalid after a one-second
        // pause.
        if (s.length > 7) {
            valid = true
            // Any earlier delayed report was removed in onTextChanged, which runs before this.
            handler.post(validationTask)
        } else {
            // Wait for a while in case the user is still typing the value in.
            valid = false
            handler.postDelayed(validationTask, 1000L)
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        // Intentionally blank.
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Cancel validation events while the user is still typing.
        handler.removeCallbacks(validationTask)
    }

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (!hasFocus) {
            val edittext = v as EditText
            // A short but non-empty value leaves focus without an immediate report.
            if (edittext.text.toString().isEmpty()) {
                // If losing focus with empty field mark as invalid straight away.
                valid = false
                handler.post(validationTask)
            }
        }
    }
}
