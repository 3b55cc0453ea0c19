/*
 * Shows each Account from the list passed at construction as a row with its displayName, and
 * reports a tapped row's Account to the AccountSelectedListener, if one was given.
 */
package com.talvivan.ovconfig.device

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talvivan.ovconfig.R
import com.talvivan.ovconfig.device.AccountListFragment.AccountSelectedListener
import com.talvivan.ovconfig.model.Account

/**
 * [RecyclerView.Adapter] that can display a list of [Account] instances.
 *
 */
class AccountAdapter(
    private val accounts: List<Account>,
    private val listener: AccountSelectedListener?
) : RecyclerView.Adapter<AccountAdapter.AccountViewHolder>() {

    override fun getItemCount(): Int = accounts.size

    override fun onBindViewHolder(holder: AccountViewHolder, position: Int) {
        // Storing the Account on the holder lets the click listener read the row's current account
        // after the holder is recycled for another position.
        holder.account = accounts[position]
        holder.nameText.text = accounts[position].displayName

        holder.view.setOnClickListener {
            // With a null listener, taps do nothing.
            listener?.onAccountSelected(holder.account!!)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccountViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.account_list_row, parent, false)

        return AccountViewHolder(view)
    }

    inner class AccountViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val nameText: TextView = itemView.findViewById(R.id.account_name)
        var account: Account? = null

        /**
         * Adds the shown account name to the default holder description.
         */
        override fun toString(): String = "${super.toString()} '${nameText.text}'"
    }
}
