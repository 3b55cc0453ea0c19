/*
 * Draws a divider drawable beneath every fully opaque row of a RecyclerView, spanning the list's
 * width inside its horizontal padding.
 */
package com.talvivan.ovconfig.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView
import com.talvivan.ovconfig.R

internal class DividerDecoration(private val context: Context) : RecyclerView.ItemDecoration() {

    private var divider: Drawable? = AppCompatResources.getDrawable(context, R.drawable.list_divider)

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight
        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            // Rows with any other alpha, such as ones fading during an animation, get no divider.
            if (child.alpha == 1f) {
                val params = child.layoutParams as RecyclerView.LayoutParams
                // Adding 0.5 before truncating rounds the row's vertical translation, so the
                // divider moves with a sliding row; a translationY of 3.6 moves it down 4 pixels.
                val top = (child.translationY + 0.5f).toInt() + child.bottom + params.bottomMargin
                val bottom = top + divider!!.intrinsicHeight
                divider!!.setBounds(left, top, right, bottom)
                divider!!.draw(c)
            }
        }
    }
}
