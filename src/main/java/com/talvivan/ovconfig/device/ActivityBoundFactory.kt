/*
 * Builds StepIndicator objects pairing the held MainConfigActivity with a caller-supplied Context.
 */
package com.talvivan.ovconfig.device

import android.content.Context
import com.talvivan.ovconfig.MainConfigActivity

class ActivityBoundFactory (private val activity: MainConfigActivity) {
    fun createStepIndicator(context: Context) : StepIndicator {
        return StepIndicator(activity, context)
    }
}
