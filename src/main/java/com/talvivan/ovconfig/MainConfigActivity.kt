/*
 * Runs a step-by-step device setup flow inside one activity. It checks the network, restores or
 * asks for a login, picks an account, lists Bluetooth devices, reads the chosen device's
 * configuration, and then moves to network configuration, saving or test screens. Every screen is
 * a fragment swapped into R.id.config_container, and most steps also move the progressView step
 * indicator. State lives in three view models built from viewModelFactory, and LiveData observers
 * registered here pick the next screen when data arrives. At startup Bluetooth must be enabled and
 * location permission granted before the welcome screen appears.
 */
package com.talvivan.ovconfig

import timber.log.Timber
import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.snackbar.Snackbar
import com.talvivan.ovconfigbluetooth.BluetoothActivity
import com.talvivan.ovconfig.device.ActivityBoundFactory
import com.talvivan.ovconfig.device.AccountListFragment
import com.talvivan.ovconfig.device.ActivityComponent
import com.talvivan.ovconfig.device.ConfigCompleteFragment
import com.talvivan.ovconfig.device.ConfigureNetworkFragment
import com.talvivan.ovconfig.device.DeviceConfigFragment
import com.talvivan.ovconfig.device.HelpFragment
import com.talvivan.ovconfig.device.LoginFragment
import com.talvivan.ovconfig.device.PasswordFragment
import com.talvivan.ovconfig.device.CheckInTestFragment
import com.talvivan.ovconfig.device.SaveConfigStatusFragment
import com.talvivan.ovconfig.device.NtpTestFragment
import com.talvivan.ovconfig.device.SsoLoginFragment
import com.talvivan.ovconfig.device.StepIndicator
import com.talvivan.ovconfig.device.TestCompleteFragment
import com.talvivan.ovconfig.device.WelcomeFragment
import com.talvivan.ovconfig.viewmodel.AccountViewModel
import com.talvivan.ovconfig.viewmodel.ConfigViewModel
import com.talvivan.ovconfig.viewmodel.DeviceSetupViewModel
import com.talvivan.ovconfig.viewmodel.ViewModelFactory
import com.talvivan.ovconfig.model.Account
import com.talvivan.ovconfig.model.NetworkProfile
import com.talvivan.ovconfig.model.User
import com.talvivan.ovconfigbluetooth.devicelist.DeviceListFragment
import com.talvivan.ovconfigbluetooth.model.DeviceModel

class MainConfigActivity : AppCompatActivity(), BluetoothActivity, AccountListFragment.AccountSelectedListener,
        PopupMenu.OnMenuItemClickListener {

    /**
     * Request code that onActivityResult matches to recognise the result of the Bluetooth enable
     * prompt started in onCreate.
     */
    private val bluetoothRequestCode = 2120
    /**
     * Request code for the location permission request; onRequestPermissionsResult handles only
     * this code.
     */
    private val locationRequestCode = 13221

    /**
     * When this is null, onCreate skips the whole Bluetooth and location branch, so no welcome
     * screen is shown from there.
     */
    @JvmField var bluetoothAdapter: BluetoothAdapter? = null
    /**
     * Assigned in onCreate from the application component; injectFragment uses it to inject device
     * list fragments.
     */
    lateinit var configActivityComponent: ActivityComponent
    /**
     * This class never assigns these lateinit fields; reading one before it is set throws
     * UninitializedPropertyAccessException. viewModelFactory is read in onCreate right after
     * injectMainConfigActivity.
     */
    lateinit var progressView: StepIndicator
    lateinit var sharedPreferences: SharedPreferences
    lateinit var viewModelFactory: ViewModelFactory

    /**
     * Becomes true when the save status screen is shown and false again on logout or
     * navigateBackTo; while it is true, onKeyDown leaves the indicator and view models untouched.
     */
    private var saving = false
    private var progressBar: ProgressBar? = null
    private var snackbar: Snackbar? = null
    /**
     * A new instance is made each time a session restore starts, so resetToLogin removes the
     * observer that is currently pending.
     */
    private var userObserver = UserObserver()
    /**
     * These are null until onCreate fetches them, and the ?. calls turn every use before then into
     * a no-op.
     */
    private var deviceViewModel: DeviceSetupViewModel? = null
    private var accountViewModel: AccountViewModel? = null
    private var configViewModel: ConfigViewModel? = null

    fun showSsoLogin() {
        // commit() throws IllegalStateException if it runs after the activity state has been
        // saved, unlike the commitAllowingStateLoss calls in several other show methods.
        supportFragmentManager.beginTransaction()
                .replace(R.id.config_container, SsoLoginFragment(), getString(R.string.sso_login_tag))
                .addToBackStack(getString(R.string.sso_fragment_name))
                .commit()
    }

    private fun showLogin() {
        // commitAllowingStateLoss does not throw after state is saved, but the change can be lost
        // if the activity is then recreated.
        supportFragmentManager.beginTransaction()
                .replace(R.id.config_container, LoginFragment(), getString(R.string.login_fragment_tag))
                .addToBackStack("login_fragment_name")
                .commitAllowingStateLoss()
    }

    private fun showWelcome() {
        progressView.showStepOne()
        // Not added to the back stack, so Back cannot undo this transaction itself.
        supportFragmentManager.beginTransaction()
                .replace(R.id.config_container, WelcomeFragment(), getString(R.string.welcome_fragment_tag))
                .commitAllowingStateLoss()
    }

    fun popAndSelectAccount() {
        // popBackStack only queues the pop, and queued operations run in order, so the pop happens
        // before any transaction that selectAccount commits.
        supportFragmentManager.popBackStack()
        selectAccount()
    }

    private fun showAccountList() {
        // Hides the bar that selectAccount showed, since the list needs no loading indicator.
        hideProgressBar()
        supportFragmentManager.beginTransaction()
                .replace(R.id.config_container, AccountListFragment(), getString(R.string.account_list_tag))
                .addToBackStack("account_list")
                .commit()
    }

    private fun logout() {
        // Resets the indicator, session, device and config state before the welcome screen
        // returns, so a new run starts from step one.
        progressView.showStepOne()
        accountViewModel?.logout()
        deviceViewModel?.reset(true)
        saving = false
        configViewModel?.reset()

        supportFragmentManager.beginTransaction().replace(R.id.config_container, WelcomeFragment(), getString(R.string.welcome_fragment_tag)).commit()
    }

    fun resetToLogin() {
        // Dropping the pending UserObserver stops a session restore that finishes later from
        // calling selectAccount or showLogin over this login screen.
        accountViewModel?.userLiveData?.removeObserver(userObserver)
        hideProgressBar()

        supportFragmentManager.beginTransaction()
                .replace(R.id.config_container, LoginFragment(), getString(R.string.login_fragment_tag))
                .addToBackStack(getString(R.string.login_fragment_name))
                .commit()
    }

    fun checkNetworkAndStart() {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
        // A network that is still connecting counts as connected. With no active network,
        // activeNetworkInfo is null and the check is false.
        val isConnected: Boolean = activeNetwork?.isConnectedOrConnecting == true
        if (isConnected) {
            // With the flag false, onDeviceReady sends an unregistered device straight to network
            // configuration; clearCredentials sets it back to true.
            deviceViewModel?.setShouldQueryDevice(false)
            // A missing token preference reads as the empty default, so when no token has been
            // stored the login screen is shown.
            val userToken = sharedPreferences.getString(getString(R.string.user_token_pref), "")!!
            if (userToken.isEmpty()) {
                showLogin()
            } else {
                // A user already held in the view model skips the restore. Otherwise the progress
                // bar stays up until UserObserver gets the restored user (then account selection)
                // or null (then login).
                val user = accountViewModel?.userLiveData?.value
                if (user != null) {
                    selectAccount()
                } else {
                    userObserver = UserObserver()
                    showProgressBar()
                    accountViewModel?.userLiveData?.observe(this, userObserver)
                    accountViewModel?.restoreSession()
                }
            }
        } else {
            // Without a connection the flow stops here: OK only dismisses the dialog, and nothing
            // runs the check again.
            val builder = AlertDialog.Builder(this)
            with(builder) {
                setTitle(R.string.no_internet_title)
                setMessage(R.string.no_internet_message)
                setPositiveButton(android.R.string.ok, DialogDismissClickListener)
                create().show()
            }
        }
    }

    private fun showDeviceList() {
        progressView.showStepTwo()
        // navigateBackTo pops to the "device_list" entry name to rebuild this screen.
        supportFragmentManager.beginTransaction()
                .replace(R.id.config_container, DeviceListFragment.newInstance(), getString(R.string.device_list_tag))
                .addToBackStack("device_list")
                .commitAllowingStateLoss()
    }

    fun showPassword() {
        supportFragmentManager.beginTransaction()
                .replace(R.id.config_container, PasswordFragment(), getString(R.string.password_fragment_tag))
                .addToBackStack(getString(R.string.password_fragment_name))
                .commit()
    }

    fun showNetworkProfile() {
        // navigateBackTo pops back through the "network_profile" entry, removing this screen and
        // everything pushed after it.
        progressView.showStepThree()
        supportFragmentManager.beginTransaction()
                .replace(R.id.config_container, ConfigureNetworkFragment(), getString(R.string.network_tag))
                .addToBackStack("network_profile")
                .commitAllowingStateLoss()
    }

    fun showCheckInTest() {
        // This and the NTP test screen replace the container without a back stack entry, as do the
        // save, completion and test result screens below.
        progressView.showStepFour()
        supportFragmentManager.beginTransaction()
                .replace(R.id.config_container, CheckInTestFragment(), getString(R.string.test_check_in_tag))
                .commitAllowingStateLoss()
    }

    fun showNtpTest() {
        progressView.showStepFour()
        supportFragmentManager.beginTransaction()
                .replace(R.id.config_container, NtpTestFragment(), getString(R.string.test_ntp_server_tag))
                .commitAllowingStateLoss()
    }

    private fun showSaveStatus() {
        // Set before the transaction so that Back no longer resets state during a save; showing a
        // later screen does not clear it.
        saving = true
        supportFragmentManager.beginTransaction()
                .replace(R.id.config_container, SaveConfigStatusFragment(), getString(R.string.save_status_tag))
                .commitAllowingStateLoss()
    }

    private fun showConfigure() {
        progressView.showStepFour()
        supportFragmentManager.beginTransaction()
                .replace(R.id.config_container, DeviceConfigFragment(), getString(R.string.configure_tag))
                .addToBackStack("device_configuration")
                .commitAllowingStateLoss()
    }

    private fun showConfigComplete() {
        progressView.showAllDone()
        supportFragmentManager.beginTransaction()
                .replace(R.id.config_container, ConfigCompleteFragment(), getString(R.string.config_complete_tag))
                .commitAllowingStateLoss()
    }

    /**
     * showTestResult passes (result, false); the read-status buttons in onDeviceReady pass (false,
     * true).
     */
    private fun showTestComplete(success: Boolean, modeSelected: Boolean) {
        progressView.showAllDone()
        supportFragmentManager.beginTransaction()
                .replace(R.id.config_container, TestCompleteFragment.newInstance(success, modeSelected), getString(R.string.test_complete_tag))
                .commitAllowingStateLoss()
    }

    /**
     * If the active user has exactly one account and an admin role, that account is selected.
     * Otherwise the account list is shown.
     */
    fun selectAccount() {
        // The progress bar shown here is hidden later by showAccountList or by the network profile
        // observer in onAccountSelected.
        showProgressBar()
        val user = accountViewModel?.userLiveData?.value
        accountViewModel?.initialize()
        val accounts = user?.accounts
        // Example: a user with two accounts, or none, always gets the list. With exactly one
        // account, the admin check below decides.
        if (accounts != null && accounts.size == 1) {
            // The admin result is read now and may also be observed. A current true selects the
            // single account at once, a current false shows the list, and no value yet waits for
            // the first change.
            val adminRole = accountViewModel?.hasAdminRole(accountViewModel?.userLiveData?.value!!)
            val isAdmin = adminRole?.value
            when {
                isAdmin == true -> onAccountSelected(accounts[0])
                isAdmin != null -> showAccountList()
                else -> {
                    // Bound to this activity's lifecycle; a null emission is treated like false
                    // and shows the list.
                    adminRole?.observe(
                        this, object : Observer<Boolean> {
                            override fun onChanged(isAdmin: Boolean?) {
                                if (isAdmin != null && isAdmin) {
                                    onAccountSelected(accounts[0])
                                } else {
                                    showAccountList()
                                }
                            }
                        })
                }
            }
        } else {
            showAccountList()
        }
    }

    fun startConfiguration() {
        showConfigure()
    }

    fun refreshUser() {
        // Unlike checkNetworkAndStart, this restores the session even when a user is already
        // cached. UserObserver then calls selectAccount or showLogin.
        showProgressBar()
        userObserver = UserObserver()
        accountViewModel?.userLiveData?.observe(this, userObserver)
        accountViewModel?.restoreSession()
    }

    fun hideProgressBar() {
        // INVISIBLE hides the bar but keeps its layout space, so the screen does not shift when it
        // toggles.
        progressBar?.visibility = View.INVISIBLE
    }

    fun showProgressBar() {
        progressBar?.visibility = View.VISIBLE
    }

    fun clearCredentials() {
        // apply() writes to disk in the background, but the in-memory preferences change at once,
        // so a later checkNetworkAndStart already finds no token.
        sharedPreferences.edit()
                .remove(getString(R.string.user_token_pref))
                .remove(getString(R.string.account_id_pref))
                .apply()

        accountViewModel?.initialize()
        // With the flag true, onDeviceReady asks whether to configure an unregistered device or
        // only read its status.
        deviceViewModel?.setShouldQueryDevice(true)
        showDeviceList()
    }

    fun navigateBackTo(tag: String) {
        saving = false
        // Rewinds the indicator to step two, then clears device and config state before the device
        // list is rebuilt.
        progressView.showStepOne()
        progressView.showStepTwo()
        deviceViewModel?.reset(true)
        configViewModel?.reset()
        val fragment = supportFragmentManager.findFragmentByTag(tag )
        if (fragment != null ) {
            // commitNow removes the tagged fragment synchronously, so it is gone before the back
            // stack pops below run.
            supportFragmentManager.beginTransaction().remove(fragment).commitNow()
        }
        // Pops the "network_profile" entry and every entry above it, synchronously, which leaves
        // the device list on top. If no device list is added then (no such entry, or the network
        // step was reached from the status screen, which the pop shows again), the "device_list"
        // entry is popped and a new device list, which scans by itself, is shown.
        supportFragmentManager.popBackStackImmediate("network_profile", FragmentManager.POP_BACK_STACK_INCLUSIVE)
        if (supportFragmentManager.fragments.none { it is DeviceListFragment }) {
            supportFragmentManager.popBackStackImmediate("device_list", FragmentManager.POP_BACK_STACK_INCLUSIVE)
            showDeviceList()
        }
        // showDeviceList's transaction is only queued, so this lookup finds only a device list
        // that is already present after the pops.
        val deviceList = supportFragmentManager.findFragmentByTag(getString(R.string.device_list_tag))
        (deviceList as? DeviceListFragment)?.startScan()
    }

    fun onSaveStarted() {
        showSaveStatus()
    }

    fun onConfigurationComplete() {
        showConfigComplete()
    }

    fun showTestResult(success: Boolean) {
        showTestComplete(success, false)
    }

    fun exitApp() {
        deviceViewModel?.reset(true)
        // finishAffinity closes this activity and the ones below it in the same task; the device
        // state is reset first.
        finishAffinity()
    }

    override fun onDeviceReady() {
        Timber.d("device ready read config")
        // Each read result comes through this observer. A null model is ignored while the read is
        // pending, and the first non-null model picks the next screen in one of three ways
        // described below.
        deviceViewModel?.readDeviceConfig()?.observe(this, object: Observer<DeviceModel?> {
            override fun onChanged(deviceModel: DeviceModel?) {
                if (deviceModel != null) {
                    hideProgressBar()
                    // A registered device gets three choices: edit its configuration, run the
                    // check-in test, or read its status only.
                    if (deviceViewModel!!.isDeviceRegistered()) {
                        val builder = AlertDialog.Builder(this@MainConfigActivity)
                        with(builder) {
                            setTitle(R.string.existing_device_title)
                            setMessage(R.string.existing_device_message)
                            setPositiveButton(R.string.continue_edit, object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface, which: Int) {
                                    dialog.dismiss()
                                    showNetworkProfile()
                                }
                            })
                            setNegativeButton(R.string.test_connection, object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface, which: Int) {
                                    dialog.dismiss()
                                    showCheckInTest()
                                }

                            })
                            setNeutralButton(getString(R.string.read_device_status_option), object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface, which: Int) {
                                    dialog.dismiss()
                                    showTestComplete(false, true)
                                }

                            })
                            show()
                        }
                    } else if (deviceViewModel!!.getShouldQueryDevice()) {
                        // An unregistered device with the query flag set gets two choices:
                        // configure it, or read its status only.
                        val builder = AlertDialog.Builder(this@MainConfigActivity)
                        with(builder) {
                            setTitle(R.string.mode_select_title)
                            setPositiveButton(R.string.configure_device_option, object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface, which: Int) {
                                    dialog.dismiss()
                                    showNetworkProfile()
                                }
                            })
                            setNegativeButton(R.string.read_device_status_option, object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface, which: Int) {
                                    dialog.dismiss()
                                    showTestComplete(false, true)
                                }

                            })
                            show()
                        }
                    } else {
                        // An unregistered device with the flag cleared (as after
                        // checkNetworkAndStart) goes straight to network configuration.
                        showNetworkProfile()
                    }
                    deviceViewModel?.getDeviceModel()?.removeObservers(this@MainConfigActivity)
                }
            }
        })
    }

    fun showErrorSnackbar(message: String?) {
        if (findViewById<View>(android.R.id.content) != null) {
            // A single snackbar is reused: an existing one only gets new text, and a new one is
            // made only on the first call. The reused bar keeps the duration it was created with.
            snackbar = if (snackbar != null) {
                snackbar?.setText(message!!)
                snackbar
            } else {
                Snackbar.make(findViewById(android.R.id.content), message!!, Snackbar.LENGTH_LONG)
            }
            // The colour is applied on every call because showInfoSnackbar recolours the same
            // shared bar blue.
            snackbar?.view?.setBackgroundColor(ContextCompat.getColor(this, R.color.medium_red))
            // A bar that is already on screen is not shown again; only its text and colour change.
            if (snackbar?.isShown == false)
                snackbar?.show()
        }
        // Logging runs whether or not a content view was found, but only for non-empty messages.
        if (!message.isNullOrEmpty()) {
            message?.let { Timber.w(it) }
        }
    }

    fun showInfoSnackbar(message: String?) {
        if (findViewById<View>(android.R.id.content) != null) {
            // Shares the snackbar with showErrorSnackbar, so after an error bar exists this call
            // reuses it with its long duration and only turns it blue.
            snackbar = if (snackbar != null) {
                snackbar?.setText(message!!)
                snackbar
            } else {
                Snackbar.make(findViewById(android.R.id.content), message!!, Snackbar.LENGTH_SHORT)
            }
            snackbar?.view?.setBackgroundColor(ContextCompat.getColor(this, android.R.color.holo_blue_dark))
            if (snackbar?.isShown == false)
                snackbar?.show()
        }
        if (!message.isNullOrEmpty()) {
            message?.let { Timber.d(it) }
        }
    }

    override fun showMessage(message: String) {
        showErrorSnackbar(message)
    }

    override fun onLoadingStarted() {
        showProgressBar()
    }

    override fun onLoadingFinished() {
        hideProgressBar()
    }

    override fun injectFragment(fragment: DeviceListFragment) {
        // Lets the device list receive its dependencies from the same activity component this
        // activity was injected with.
        configActivityComponent.inject(fragment)
    }

    override fun onAccountSelected(account: Account) {
        // The observer is registered before the account is selected so that it can receive the
        // network profiles loaded for it. It removes itself on the first non-null list, so the
        // device list is shown only once; null emissions are ignored.
        accountViewModel?.clearSession()
        accountViewModel?.getNetworkProfiles()?.observe(this, object : Observer<List<NetworkProfile>> {
            override fun onChanged(networkProfiles: List<NetworkProfile>?) {
                if (networkProfiles != null) {
                    accountViewModel?.getNetworkProfiles()?.removeObservers(this@MainConfigActivity)
                    hideProgressBar()
                    showDeviceList()
                }
            }
        })
        accountViewModel?.selectAccount(account)
        // Passes false here, while logout, exitApp and the Back handling pass true.
        deviceViewModel?.reset(false)
        accountViewModel?.initialize()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the Bluetooth request code is handled; super is still called for every result.
        when(requestCode) {
            bluetoothRequestCode -> {
                // If the user declines to enable Bluetooth, the dialog's dismiss listener does
                // nothing, so the flow stops with no screen shown.
                if (resultCode != RESULT_OK) {
                    val builder = AlertDialog.Builder(this@MainConfigActivity)
                    with(builder) {
                        setTitle(R.string.bluetooth_required_title)
                        setMessage(R.string.bluetooth_required_message)
                        setPositiveButton(android.R.string.ok, null)
                        setOnDismissListener(BluetoothRequiredDismissListener)
                        show()
                    }
                } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    showWelcome()
                } else {
                    // onRequestPermissionsResult shows the welcome screen once location is granted.
                    ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), locationRequestCode)
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_config_activity)
        progressBar = findViewById(R.id.app_progress_bar)
        val menuButton = findViewById<ImageView>(R.id.menu_button)
        menuButton.setOnClickListener(OverflowMenuClickListener(menuButton, this))

        // Injection setup
        val applicationComponent = (application as ConfigApplication).appComponent!!
        // The activity component is built around this activity, then this activity is injected
        // with it before any view model is requested.
        configActivityComponent = applicationComponent.createActivityComponent(ActivityBoundFactory(this))
        configActivityComponent.injectMainConfigActivity(this)
        deviceViewModel = ViewModelProvider(this, viewModelFactory).get(DeviceSetupViewModel::class.java)
        accountViewModel = ViewModelProvider(this, viewModelFactory).get(AccountViewModel::class.java)
        configViewModel = ViewModelProvider(this, viewModelFactory).get(ConfigViewModel::class.java)

        // ViewModels survive recreation, so a device read that was still running is observed again
        // and its result still reaches this activity.
        if (deviceViewModel?.isFetchingModel()!!) {
            onDeviceReady()
        }

        if (bluetoothAdapter != null) {
            // If Bluetooth is off, the rest of startup moves to onActivityResult once the user
            // answers the enable prompt.
            if (!bluetoothAdapter!!.isEnabled) {
                val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                startActivityForResult(enableBtIntent, bluetoothRequestCode)
            } else {
                val locationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                if (locationPermission == PackageManager.PERMISSION_GRANTED) {
                    when {
                        // A fresh start shows the welcome screen. After recreation the
                        // FragmentManager restores the fragments itself, so only the saved
                        // indicator step is applied, or step one if none was saved.
                        savedInstanceState == null -> showWelcome()
                        savedInstanceState.containsKey(getString(R.string.progress_step)) -> {
                            val step = savedInstanceState.getInt(getString(R.string.progress_step))
                            progressView.setStep(step)
                        }
                        else -> progressView.showStepOne()
                    }
                } else {
                    // When a rationale is due, the explanation dialog is shown first and the
                    // permission is requested only after it is dismissed.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        val builder = AlertDialog.Builder(this@MainConfigActivity)
                        with (builder) {
                            setTitle(R.string.location_required)
                            setMessage(R.string.location_permission_required_message)
                            setPositiveButton(android.R.string.ok, null)
                            setOnDismissListener(object : DialogInterface.OnDismissListener {
                                override fun onDismiss(dialog: DialogInterface?) {
                                    ActivityCompat.requestPermissions(this@MainConfigActivity,
                                        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), locationRequestCode)
                                }
                            })
                            show()
                        }
                    } else {
                        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), locationRequestCode)
                    }
                }
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back only rewinds the indicator and resets state according to the tag of the visible
        // fragment. Other tags, and any screen while saving, are left alone.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val fragment = supportFragmentManager.findFragmentById(R.id.config_container)
            if (fragment != null && !saving) {
                when (fragment.tag) {
                    getString(R.string.login_fragment_tag), getString(R.string.account_list_tag) -> {
                        progressView.showStepOne()
                        deviceViewModel?.reset(true)
                        configViewModel?.reset()
                    }
                    getString(R.string.device_list_tag) -> {
                        progressView.showStepOne()
                    }
                    getString(R.string.network_tag) -> {
                        progressView.showStepOne()
                        progressView.showStepTwo()
                    }
                    getString(R.string.configure_tag) -> {
                        progressView.showStepOne()
                        progressView.showStepThree()
                    }

                }
            }
        }
        // Always falls through to super, so the normal Back handling still runs after the
        // adjustments above.
        return super.onKeyDown(keyCode, event)
    }

    override fun onMenuItemClick(item: MenuItem?): Boolean {
        // The version item and any other id return false and do nothing here.
        return when(item?.itemId) {
            R.id.action_logout -> {
                logout()
                true
            }
            R.id.action_instructions -> {
                // The help screen is pushed onto the back stack, so Back returns to the screen it
                // replaced.
                supportFragmentManager.beginTransaction()
                        .replace(R.id.config_container, HelpFragment(), getString(R.string.help_fragment_tag))
                        .addToBackStack("help")
                        .commit()
                true
            }
            else -> false
        }
    }

    private class OverflowMenuClickListener(private val anchor: ImageView, private val activity: MainConfigActivity): View.OnClickListener {
        override fun onClick(view: View?) {
            // A new popup is built on every click, with the activity as the item listener, so
            // onMenuItemClick handles the choices.
            val popupMenu = PopupMenu(activity, anchor)
            val inflater = popupMenu.menuInflater
            popupMenu.setOnMenuItemClickListener(activity)
            inflater.inflate(R.menu.menu_main_configure, popupMenu.menu)
            // Finds the version item and sets its title to the version label followed by a fixed
            // number; the loop stops at the first match.
            for (i in 0 until popupMenu.menu.size()) {
                val menuItem = popupMenu.menu.getItem(i)
                if (menuItem.itemId == R.id.action_version) {
                    val id = R.string.version
                    popupMenu.menu.getItem(i).title = "${activity.getString(id)} 1.6.5"
                    break
                }
            }
            popupMenu.show()
        }

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // An empty result array comes from an interrupted request, and the permission is simply
        // requested again.
        if (grantResults.isNotEmpty()) {
            when (requestCode) {
                // Only the first result is checked, which matches the single permission asked for.
                // Granted shows the welcome screen.
                locationRequestCode -> if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showWelcome()
                } else {
                    val builder = AlertDialog.Builder(this)
                    with(builder) {
                        setTitle(R.string.location_required)
                        setMessage(R.string.location_permission_required_message)
                        setPositiveButton(android.R.string.ok, null)
                        // The dismiss listener does nothing, so after a denial the flow stops at
                        // this dialog.
                        setOnDismissListener(LocationRequiredDismissListener)
                        show()
                    }
                }
            }
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), locationRequestCode)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The step is saved under the same key that onCreate reads back through
        // progressView.setStep.
        outState.putInt(getString(R.string.progress_step), progressView.currentStep)
    }

    private inner class UserObserver : Observer<User?> {
        /**
         * Handles one user emission: it hides the bar, sends a user to account selection and null
         * to login, then removes itself.
         */
        override fun onChanged(user: User?) {
            hideProgressBar()
            if (user != null) {
                selectAccount()
            } else {
                showLogin()
            }
            accountViewModel?.userLiveData?.removeObserver(this)
        }
    }

    /**
     * One shared stateless instance whose only job is to close the dialog it is attached to.
     */
    private object DialogDismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    private object LocationRequiredDismissListener : DialogInterface.OnDismissListener {
        override fun onDismiss(dialog: DialogInterface?) {}
    }

    private object BluetoothRequiredDismissListener : DialogInterface.OnDismissListener {
        override fun onDismiss(dialog: DialogInterface?) {}
    }
}
