/*
 * Drives a four-step progress header in MainConfigActivity, where each step has an icon and a
 * label. Views are looked up from the activity at construction, so the activity's layout must
 * already be set. setStep dispatches 1 to 5 to the show methods, and each one sets currentStep.
 * Earlier steps get the done icon and label colour colorPrimaryDark, the current step gets the
 * current-step icon and colorAccent, and later icons become lightGray empty circles; 5 marks every
 * step done. tintIcon does the colouring for every icon.
 */
package com.talvivan.ovconfig.device

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.talvivan.ovconfig.MainConfigActivity
import com.talvivan.ovconfig.R

/**
 * Takes the activity for view lookup and a separate context for drawables and colours.
 */
class StepIndicator(activity: MainConfigActivity, private val context: Context) {
    /**
     * The fields are declared non-null, so a view id missing from the current layout fails when
     * this class is constructed.
     */
    private val stepOneIndicator: ImageView = activity.findViewById(R.id.step_one_indicator)
    private val stepTwoIndicator: ImageView = activity.findViewById(R.id.step_two_indicator)
    private val stepThreeIndicator: ImageView = activity.findViewById(R.id.step_three_indicator)
    private val stepFourIndicator: ImageView = activity.findViewById(R.id.step_four_indicator)
    private val stepOneLabel: TextView = activity.findViewById(R.id.step_one_label)
    private val stepTwoLabel: TextView = activity.findViewById(R.id.step_two_label)
    private val stepThreeLabel: TextView = activity.findViewById(R.id.step_three_label)
    private val stepFourLabel: TextView = activity.findViewById(R.id.step_four_label)
    private val menuButton: ImageView = activity.findViewById(R.id.menu_button)
    /**
     * Holds 1 to 4 for the current step and 5 once all steps are done; only the show methods
     * change it.
     */
    var currentStep = 1
        private set


    /**
     * Wraps the drawable and tints it. From Lollipop on it uses DrawableCompat.setTint; on older
     * versions it applies an SRC_IN colour filter to a mutated drawable, so other users of the
     * same resource keep their colour.
     */
    private fun tintIcon(drawable:Drawable, colorId:Int, imageView:ImageView) {
        val wrappedDrawable = DrawableCompat.wrap(drawable)
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(context,colorId))
        } else {
            wrappedDrawable.mutate().setColorFilter(ContextCompat.getColor(context, colorId), PorterDuff.Mode.SRC_IN)
        }
        imageView.setImageDrawable(wrappedDrawable)
    }

    fun showAllDone() {
        currentStep = 5
        // If the drawable can't be loaded, the icons keep their look, but the labels are still
        // recoloured.
        var iconDrawable = AppCompatResources.getDrawable(context,R.drawable.ic_step_done_black_24dp)
        when {
            iconDrawable != null -> {
                tintIcon(iconDrawable, R.color.colorPrimaryDark, stepOneIndicator)
                tintIcon(iconDrawable, R.color.colorPrimaryDark, stepTwoIndicator)
                tintIcon(iconDrawable, R.color.colorPrimaryDark, stepThreeIndicator)
                tintIcon(iconDrawable, R.color.colorPrimaryDark, stepFourIndicator)
            }
        }
        stepOneLabel.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
        stepTwoLabel.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
        stepThreeLabel.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
        stepFourLabel.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
    }

    fun showStepOne() {
        // Only step one retints the menu button, using whatever drawable it currently shows.
        val drawable: Drawable = menuButton.drawable
        tintIcon(drawable, R.color.background_dark, menuButton)
        currentStep = 1
        var iconDrawable = AppCompatResources.getDrawable(context,R.drawable.ic_current_step_black_24dp)
        when {
            iconDrawable != null -> tintIcon(iconDrawable, R.color.colorAccent, stepOneIndicator)
        }
        iconDrawable = AppCompatResources.getDrawable(context, R.drawable.ic_empty_circle_black_24dp)
        when {
            iconDrawable != null -> {
                tintIcon(iconDrawable, R.color.lightGray, stepTwoIndicator)
                tintIcon(iconDrawable, R.color.lightGray, stepThreeIndicator)
                tintIcon(iconDrawable, R.color.lightGray, stepFourIndicator)
            }
        }
        stepOneLabel.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
        stepTwoLabel.setTextColor(ContextCompat.getColor(context, R.color.lightGray))
        stepThreeLabel.setTextColor(ContextCompat.getColor(context, R.color.lightGray))
        stepFourLabel.setTextColor(ContextCompat.getColor(context, R.color.lightGray))
    }

    /**
     * Numbers outside 1 to 5 match no branch and change nothing, including currentStep.
     */
    fun setStep(stepNumber:Int) {
        when(stepNumber) {
            1 -> showStepOne()
            2 -> showStepTwo()
            3 -> showStepThree()
            4 -> showStepFour()
            5 -> showAllDone()
        }
    }

    /**
     * Marks the first three steps done and step four as current.
     */
    fun showStepFour() {
        currentStep = 4
        var  iconDrawable = AppCompatResources.getDrawable(context,R.drawable.ic_step_done_black_24dp)
        when {
            iconDrawable != null -> {
                tintIcon(iconDrawable, R.color.colorPrimaryDark, stepOneIndicator)
                tintIcon(iconDrawable, R.color.colorPrimaryDark, stepTwoIndicator)
                tintIcon(iconDrawable, R.color.colorPrimaryDark, stepThreeIndicator)
            }
        }
        stepOneLabel.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
        stepTwoLabel.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
        stepThreeLabel.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
        iconDrawable = AppCompatResources.getDrawable(context, R.drawable.ic_current_step_black_24dp)
        if (iconDrawable != null) {
            tintIcon(iconDrawable, R.color.colorAccent, stepFourIndicator)
        }
        stepFourLabel.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
    }

    fun showStepThree() {
        currentStep = 3
        var iconDrawable = AppCompatResources.getDrawable(context, R.drawable.ic_step_done_black_24dp)
        when {
            iconDrawable != null -> {
                tintIcon(iconDrawable, R.color.colorPrimaryDark, stepOneIndicator)
                tintIcon(iconDrawable, R.color.colorPrimaryDark, stepTwoIndicator)
            }
        }
        stepOneLabel.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
        stepTwoLabel.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
        iconDrawable = AppCompatResources.getDrawable(context, R.drawable.ic_current_step_black_24dp)
        if (iconDrawable != null) {
            tintIcon(iconDrawable, R.color.colorAccent, stepThreeIndicator)
        }
        // Step four's icon returns to an empty circle, which resets it if step four had been
        // shown.
        iconDrawable = AppCompatResources.getDrawable(context, R.drawable.ic_empty_circle_black_24dp)
        if (iconDrawable != null) {
            tintIcon(iconDrawable, R.color.lightGray, stepFourIndicator)
        }
        stepThreeLabel.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
    }

    fun showStepTwo() {
        currentStep = 2
        var iconDrawable = AppCompatResources.getDrawable(context, R.drawable.ic_step_done_black_24dp)
        when {
            iconDrawable != null -> tintIcon(iconDrawable, R.color.colorPrimaryDark, stepOneIndicator)
        }
        stepOneLabel.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
        iconDrawable = AppCompatResources.getDrawable(context, R.drawable.ic_current_step_black_24dp)
        when {
            iconDrawable != null -> tintIcon(iconDrawable, R.color.colorAccent, stepTwoIndicator)
        }
        // Steps three and four return to empty circles.
        iconDrawable = AppCompatResources.getDrawable(context, R.drawable.ic_empty_circle_black_24dp)
        when {
            iconDrawable != null -> {
                tintIcon(iconDrawable, R.color.lightGray, stepThreeIndicator)
                tintIcon(iconDrawable, R.color.lightGray, stepFourIndicator)
            }
        }
        stepTwoLabel.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
    }
}
