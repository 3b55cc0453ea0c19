/*
 * Feeds a dropdown of NetworkProfile entries and shows each one as its name in the platform's
 * one-line text row, both in the closed view and in the drop-down list. Counting and item lookup
 * read this class's own profiles field, so setProfiles swaps that list and calls
 * notifyDataSetChanged to refresh whatever is showing it.
 */
package com.talvivan.ovconfig.device

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.talvivan.ovconfig.model.NetworkProfile
import com.talvivan.ovconfig.model.OneVueObject

class NetworkProfileAdapter(context: Context, private var profiles: List<NetworkProfile>)
    : ArrayAdapter<NetworkProfile>(context,
    android.R.layout.simple_list_item_1, profiles) {

    private val layoutResId: Int = android.R.layout.simple_list_item_1

    /**
     * A position outside the list returns null, which shows as an empty row. For example, with
     * three profiles, position 3 gives null.
     */
    override fun getItem(position: Int): NetworkProfile? {
        return if (position >= 0 && position < profiles.size) {
            profiles[position]
        } else {
            null
        }
    }

    fun setProfiles(profs: List<NetworkProfile>) {
        profiles = profs
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return profiles.size
    }

    /**
     * The id is simply the position, so ids change whenever setProfiles replaces the list.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup) : View {
        val profile: OneVueObject? = getItem(position)
        // A recycled convertView is reused as it is, and a new row is inflated only when none is
        // passed in.
        val view = convertView ?: LayoutInflater.from(context)
                .inflate(layoutResId, parent, false)

        val networkName: TextView = view.findViewById(android.R.id.text1)
        networkName.text = profile?.name

        return view
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup) : View {
        val profile: OneVueObject? = getItem(position)
        val view = convertView ?: LayoutInflater.from(context)
                .inflate(layoutResId, parent, false)

        val networkName: TextView = view.findViewById(android.R.id.text1)
        networkName.text = profile?.name

        return view
    }
}
