/*
 * Supplies TimeZone names to a spinner-style list and keeps its own list instead of relying on
 * ArrayAdapter's storage, so setTimeZones can swap the whole list and trigger a redraw. getCount
 * and getItem read that list, and both view methods render the item's name into the platform's
 * simple one-line layout.
 */
package com.talvivan.ovconfig.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.talvivan.ovconfig.model.TimeZone

internal class TimeZoneAdapter(
        context: Context,
        timeZones: List<TimeZone>
) : ArrayAdapter<TimeZone?>(context, android.R.layout.simple_list_item_1, timeZones) {

    /**
     * Starts null, then the init block assigns the constructor's list; getCount reports 0 while it
     * is null.
     */
    private var timeZones: List<TimeZone>? = null
    private val layoutResId: Int = android.R.layout.simple_list_item_1

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getCount() = timeZones?.size ?: 0

    override fun getItem(position: Int): TimeZone? {
        // Positions outside the list give null rather than throwing.
        if (position >= 0 && position < timeZones!!.size)
            return timeZones!![position]
        return null
    }

    override fun getDropDownView(position: Int, convertView: View?,
                                 parent: ViewGroup): View {

        val timezone = getItem(position)
        val view = convertView ?: LayoutInflater.from(context).inflate(
                layoutResId, parent, false)
        val tv = view.findViewById<TextView>(android.R.id.text1)
        timezone?.name?.let {
            tv.text = it
        }

        return view
    }

    override fun getView(position: Int, convertView: View?,
                         parent: ViewGroup): View {

        val timezone = getItem(position)
        val view = convertView ?: LayoutInflater.from(context).inflate(
                layoutResId, parent, false)

        val tv = view.findViewById<TextView>(android.R.id.text1)
        // Only the closed view gets the 14sp size; drop-down rows keep the layout's default.
        tv.textSize = 14f
        timezone?.name?.let {
            tv.text = it
        }

        return view
    }

    fun setTimeZones(timezones: List<TimeZone>) {
        this.timeZones = timezones
        this.notifyDataSetChanged()
    }

    init {
        this.timeZones = timeZones
    }
}
