/*
 * Adapts a list of AvailableFirmware entries for a list or spinner, showing each entry's version
 * in the platform's single-line text layout. Lookup, count and both view builders read this
 * class's own firmwares reference rather than the superclass storage, so both view paths render
 * identically.
 */
package com.talvivan.ovconfig.device

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.talvivan.ovconfig.model.AvailableFirmware

class FirmwareAdapter(
    context: Context,
    availableFirmwares: List<AvailableFirmware>
) : ArrayAdapter<AvailableFirmware?>(context, android.R.layout.simple_list_item_1, availableFirmwares) {
    override fun getItem(position: Int): AvailableFirmware? {
        // Negative or too-large positions and an empty list yield null instead of throwing; for
        // example, position 3 on a three-item list returns null.
        return if (firmwares != null && firmwares!!.isNotEmpty() && position >= 0 && position < firmwares!!.size) {
            firmwares!![position]
        } else null
    }

    override fun getCount(): Int {
        return firmwares?.size ?: 0
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val data = getItem(position)
        // A recycled convertView is reused unchanged, so the text is always overwritten below; a
        // null item sets null text, which shows as empty.
        val view = convertView ?: LayoutInflater.from(context).inflate(itemLayout, parent, false)
        val textView = view.findViewById<TextView>(android.R.id.text1)
        textView.text = data?.version
        return view
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val data = getItem(position)
        val view = convertView ?: LayoutInflater.from(context).inflate(itemLayout, parent, false)
        val textView = view.findViewById<TextView>(android.R.id.text1)
        textView.text = data?.version
        return view
    }

    private val itemLayout: Int = android.R.layout.simple_list_item_1
    private var firmwares: List<AvailableFirmware>? = availableFirmwares
}
