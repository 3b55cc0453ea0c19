/*
 * Shows the accounts of the user held in AccountViewModel.userLiveData, or an error text in place
 * of the list. The hosting activity serves both as the AccountSelectedListener handed to
 * AccountAdapter and as the source of the injector. onCreateView reads the user and the role
 * LiveData from hasAdminRole once: a known role is applied at once, while an unknown one is
 * observed and applied later. hasValidRole and roleChecked carry that result into the final check,
 * where roleChecked true means the role is still pending.
 */
package com.talvivan.ovconfig.device

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talvivan.ovconfig.MainConfigActivity
import com.talvivan.ovconfig.R
import com.talvivan.ovconfig.model.Account
import com.talvivan.ovconfig.ui.DividerDecoration
import com.talvivan.ovconfig.viewmodel.AccountViewModel
import com.talvivan.ovconfig.viewmodel.ViewModelFactory
import javax.inject.Inject

/**
 * A [Fragment] that displays a list of accounts that the logged-in user has access to.
 *
 * If the logged-in user doesn't have the required role, this Fragment displays an error
 * rather than the account list.
 */
class AccountListFragment : Fragment() {

    /**
     * A simple listener that is implemented by the hosting activity to handle selection of
     * a single account.
     */
    interface AccountSelectedListener {
        fun onAccountSelected(account: Account)
    }

    private var accountSelectedListener: AccountSelectedListener? = null
    private var hasValidRole = false
    private var roleChecked = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Any host that does not implement AccountSelectedListener makes attaching throw.
        if (context is AccountSelectedListener) {
            accountSelectedListener = context
        } else {
            throw RuntimeException("$context must implement AccountSelectedListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        accountSelectedListener = null
    }

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.account_list_fragment, container, false)

        val recyclerView: RecyclerView = view.findViewById(R.id.account_list)
        val errorText: TextView = view.findViewById(R.id.account_list_error_message)
        val activity = activity as MainConfigActivity

        // Injection must run before viewModelFactory is read below; the view model comes from the
        // activity's store, so it is the instance the activity's other screens use.
        activity.configActivityComponent.inject(this)

        val viewModel: AccountViewModel = ViewModelProvider(requireActivity(), viewModelFactory)
            .get(AccountViewModel::class.java)

        val accounts = viewModel.userLiveData.value?.accounts


        // Throws unless a user was loaded before this view is created, while the accounts read
        // above may still be null.
        val user = viewModel.userLiveData.value!!

        val accountRole = viewModel.hasAdminRole(user)

        // Worked case: a value of false shows the invalid-role text here and again in the final
        // check, because roleChecked stays false.
        if (accountRole.value != null) {
            hasValidRole = accountRole.value!!

            if (!hasValidRole) {
                errorText.setText(R.string.error_invalid_role)
                recyclerView.setVisibility(View.GONE)
                errorText.setVisibility(View.VISIBLE)
            } else {
                errorText.text = ""
                recyclerView.setVisibility(View.VISIBLE)
                errorText.setVisibility(View.GONE)
            }
        } else {
            // Marks the role as pending so the final check below leaves the list alone until the
            // observer runs.
            roleChecked = true

            accountRole.observe(
                viewLifecycleOwner,
                object : Observer<Boolean> {
                    override fun onChanged(value: Boolean?) {
                        roleChecked = false
                        hasValidRole = value ?: false

                        if (!hasValidRole) {
                            errorText.setText(R.string.error_invalid_role)
                            recyclerView.setVisibility(View.GONE)
                            errorText.setVisibility(View.VISIBLE)
                        } else if (accounts?.isNotEmpty() == true) {
                            errorText.text = ""
                            recyclerView.setVisibility(View.VISIBLE)
                            errorText.setVisibility(View.GONE)
                        }
                    }
                })
        }

        if (accounts?.isNotEmpty() == true) {
            // Set the adapter
            recyclerView.run {
                addItemDecoration(DividerDecoration(context))
                layoutManager = LinearLayoutManager(context)
                adapter = AccountAdapter(accounts, accountSelectedListener)
            }
        } else {
            // When the role is already known to be true but the list is empty, this no-accounts
            // message replaces the list shown above.
            errorText.setText(R.string.error_no_accounts)
            recyclerView.setVisibility(View.GONE)
            errorText.setVisibility(View.VISIBLE)
        }

        // Unless the role check is still pending, hide the list when the role is invalid.
        if (!hasValidRole && !roleChecked) {
            // Worked case: a known false role with accounts present still ends here, and the
            // invalid-role text overrides the list set up above.
            errorText.setText(R.string.error_invalid_role)
            recyclerView.setVisibility(View.GONE)
            errorText.setVisibility(View.VISIBLE)
        }

        return view
    }
}
