/*
 * Manages a user's session against the account server: it checks which sign-in flow an email uses,
 * logs in with a password or restores a saved token, builds the user's account list, and loads
 * per-account data and shared lookup lists. Every request is enqueued through Retrofit. Its
 * callback writes the result into a LiveData or a plain field that screens read later, or reports
 * it to a listener or to the StatusListener. The calls share userToken, username and account, so
 * requestPreLogin must run before login, and account-scoped calls need a token and a selected
 * account because they force-unwrap both. The security lookups run as a chain: modes, then types,
 * then authentication types.
 */
package com.talvivan.ovconfig.viewmodel

import timber.log.Timber
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.talvivan.ovconfig.R
import com.talvivan.ovconfig.StatusListener
import com.talvivan.ovconfig.http.AccountAPI
import com.talvivan.ovconfig.http.HostSelectionInterceptor
import com.talvivan.ovconfig.http.OneVueAPI
import com.talvivan.ovconfig.http.ResponseErrorParser
import com.talvivan.ovconfig.model.Account
import com.talvivan.ovconfig.model.AccountUser
import com.talvivan.ovconfig.model.Asset
import com.talvivan.ovconfig.model.AvailableFirmware
import com.talvivan.ovconfig.model.BusinessUnit
import com.talvivan.ovconfig.model.CommandResult
import com.talvivan.ovconfig.model.LoggedInUser
import com.talvivan.ovconfig.model.Login
import com.talvivan.ovconfig.model.LoginResponse
import com.talvivan.ovconfig.model.NetworkProfile
import com.talvivan.ovconfig.model.NetworkProfileRequest
import com.talvivan.ovconfig.model.OneVueObject
import com.talvivan.ovconfig.model.PreLogin
import com.talvivan.ovconfig.model.PreLoginRequest
import com.talvivan.ovconfig.model.TimeZone
import com.talvivan.ovconfig.model.User
import com.talvivan.ovconfigbluetooth.model.DeviceModel
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.ArrayList
import java.util.Collections

/**
 * Takes an injected SharedPreferences, two API clients, a host interceptor, a status listener and
 * a Moshi instance. selectAccount and logout write the injected preferences, while initialize and
 * restoreSession read the token from the preferences file named by R.string.prefs_name.
 */
class AccountViewModel(
    application: Application,
    private val preferences: SharedPreferences,
    private val accountApi: AccountAPI,
    private val oneVueApi: OneVueAPI,
    private val hostSelectionInterceptor: HostSelectionInterceptor,
    private val statusListener: StatusListener,
    private val moshi: Moshi
) : AndroidViewModel(application) {

    /**
     * Assigned in login right after the request is enqueued; LoginCallback reports only to this
     * listener and does nothing on its failure paths while it is null.
     */
    private var loginListener: LoginListener? = null
    /**
     * Set by requestPreLogin; PreLoginCallback checks it for null before each report.
     */
    private var emailCheckListener: EmailCheckListener? = null

    /**
     * The email given to requestPreLogin; login force-unwraps it, so calling login first throws.
     */
    var username: String? = null
        private set

    /**
     * Replaced by every OK pre-login response, even when the response has no URL; getSsoUrl turns
     * null into an empty string.
     */
    private var ssoUrl: String? = null
    fun getSsoUrl() = ssoUrl ?: ""
    /**
     * Token sent with every authenticated request. initialize and restoreSession load it from
     * preferences, giving an empty string when none is saved, and a successful login sets it in
     * memory without saving it.
     */
    private var userToken: String? = null

    /**
     * Account chosen in selectAccount and reset to null by clearSession; methods that force-unwrap
     * it throw while nothing is selected.
     */
    var account: Account? = null
        private set

    /**
     * One instance of each callback is reused for every call of the matching request.
     */
    private val loginCallback: LoginCallback = LoginCallback()
    private val preLoginCallback = PreLoginCallback()

    /**
     * Cache of all role definitions, filled the first time hasAdminRole needs it, so later checks
     * skip the request.
     */
    private var roles: ArrayList<OneVueObject> = ArrayList()

    /**
     * Current user, published by login and restoreSession; a failed restore request publishes
     * null.
     */
    val userLiveData = MutableLiveData<User>()
    private val networkProfilesLiveData = MutableLiveData<List<NetworkProfile>>()
    private val selectedAssetLiveData = MutableLiveData<Asset?>()
    private val businessUnitsLiveData = MutableLiveData<List<BusinessUnit>>()
    /**
     * clearSession empties this list in place instead of replacing it.
     */
    private val assetsLiveData = MutableLiveData<java.util.ArrayList<Asset>>()
    private val timeZones = MutableLiveData<List<TimeZone>>()
    private val firmwareLiveData = MutableLiveData<List<AvailableFirmware>>()
    private val timeSources = MutableLiveData<List<OneVueObject>>()

    private val timeZonesCallback = TimeZonesCallback()
    private val firmwareCallback = FirmwareCallback()
    private val timeSourcesCallback = TimeSourcesCallback()

    /**
     * Network profile types loaded by initialize; getNetworkProfilesForDevice matches their names
     * against the wired and wireless strings.
     */
    var connectionTypes: List<OneVueObject> = ArrayList()
        private set
    var securityTypes: List<OneVueObject> = ArrayList()
        private set
    /**
     * Only its emptiness is read here: it decides whether loadSecurityModes sends a request or
     * moves straight to security types.
     */
    private var securityModes: List<OneVueObject> = ArrayList()
    var authenticationTypes: List<OneVueObject> = ArrayList()
        private set
    private val businessUnitsCallback = BusinessUnitsCallback()
    private val accountNetworksCallback = NetworkListCallback()

    /**
     * Exposes the profile list read-only; it is null before the first load and after clearSession.
     */
    fun getNetworkProfiles(): LiveData<List<NetworkProfile>> {
        return networkProfilesLiveData
    }

    fun getTimeZonesLiveData(): LiveData<List<TimeZone>> {
        return timeZones
    }

    /**
     * Saves the account id to the injected preferences, keeps the account, then starts three
     * independent requests: account details, business units and network profiles. All three need
     * userToken to be set. The details callback reads the account field when the response arrives,
     * so if another account has been selected by then, the copied values land on that newer one.
     */
    fun selectAccount(account: Account) {
        val editor = preferences.edit()
        editor.putLong(
            getApplication<Application>().getString(R.string.account_id_pref),
            account.resolvedId
        )
        editor.apply()
        this.account = account
        accountApi.getAccount(userToken!!, this.account!!.resolvedId)
            .enqueue(object : Callback<Account> {
                override fun onResponse(call: Call<Account>, response: Response<Account>) {
                    if (response.code() == OneVueAPI.codes.ok) {
                        response.body()?.let {
                            // Only the uuid and the three NTP servers are copied; every other
                            // field keeps what the caller passed in.
                            this@AccountViewModel.account!!.uuid = it.uuid
                            this@AccountViewModel.account!!.ntpServerOne = it.ntpServerOne
                            this@AccountViewModel.account!!.ntpServerTwo = it.ntpServerTwo
                            this@AccountViewModel.account!!.ntpServerThree = it.ntpServerThree
                        }
                    } else {
                        // A non-OK status is only logged, and the account keeps its earlier
                        // values.
                        Timber.e("Error getting account: ${ResponseErrorParser.parseErrorMessage(response)}")
                    }
                }

                override fun onFailure(call: Call<Account>, throwable: Throwable) {
                    Timber.e("Exception getting account: ${throwable.message}")
                }
            })
        // Network profiles come from loadAccountNetworks.
        accountApi.getBusinessUnits(userToken!!, this.account!!.resolvedId)
            .enqueue(businessUnitsCallback)
        // Fills networkProfilesLiveData through NetworkListCallback.
        loadAccountNetworks()
    }

    fun setHost(host: String) {
        hostSelectionInterceptor.setHost(host)
    }

    /**
     * First step of sign-in: the email is stored for login, and the server's answer about SSO goes
     * to the listener through PreLoginCallback.
     */
    fun requestPreLogin(username: String, emailCheckListener: EmailCheckListener) {
        this.username = username
        this.emailCheckListener = emailCheckListener
        accountApi.preLogin(PreLoginRequest(username)).enqueue(preLoginCallback)
    }

    /**
     * Returns a new LiveData that receives exactly one CommandResult when the request ends.
     * success is true only when the status equals OneVueAPI.codes.created, and then the server's
     * returned profile is the data. Otherwise the message comes from the error parser or from the
     * exception.
     */
    fun createNetworkProfile(networkProfile: NetworkProfile): LiveData<CommandResult> {
        val result = MutableLiveData<CommandResult>()
        val request = NetworkProfileRequest(networkProfile)
        accountApi.createNetworkProfile(userToken!!, account!!.resolvedId, request)
            .enqueue(object : Callback<NetworkProfile> {
                override fun onResponse(
                    call: Call<NetworkProfile>,
                    response: Response<NetworkProfile>
                ) {
                    if (response.code() == OneVueAPI.codes.created) {
                        val r = CommandResult(
                            data = response.body(),
                            success = true
                        )
                        // The caller's result is set before the shared list changes, so observers
                        // of both see the new profile in that order.
                        result.value = r
                        // On success the newly created profile is appended to the existing ones.
                        networkProfilesLiveData.value = (networkProfilesLiveData.value ?: emptyList()) + (r.data as NetworkProfile)
                    } else {
                        val error = ResponseErrorParser.parseErrorMessage(response)
                        // A non-created status is logged, and the shared profile list stays
                        // unchanged.
                        Timber.e("Error getting account: $error")
                        result.value = CommandResult(message = error, success = false)
                    }
                }

                override fun onFailure(call: Call<NetworkProfile>, throwable: Throwable) {
                    // Return error message
                    result.value =
                        CommandResult(message = throwable.message, success = false)
                }
            })
        return result
    }

    /**
     * Builds a picker list. It starts with a blank entry and a "latest" entry, then adds every
     * loaded firmware that lists at least one architecture whose code matches the chosen arch,
     * ignoring case. The transmitter arch is used when modelCode equals the transmitter model
     * code, and the other arch otherwise. Example: with three loaded firmwares of which two list
     * the matching arch, four entries come back. Before FirmwareCallback has stored data, only the
     * two fixed entries come back.
     */
    fun getAvailableFirmware(modelCode: String): List<AvailableFirmware> {
        val arch: String =
            if (modelCode == getApplication<Application>().getString(R.string.xr_transmitter_model_code)) {
                getApplication<Application>().getString(R.string.tx_arch_code)
            } else {
                getApplication<Application>().getString(R.string.ib_arch_code)
            }
        val availableFirmware: MutableList<AvailableFirmware> = ArrayList()
        availableFirmware.add(AvailableFirmware("", "", null))
        val latestVersion =
            AvailableFirmware(getApplication<Application>().getString(R.string.latest), "", null)
        availableFirmware.add(latestVersion)
        val allFirmware = firmwareLiveData.value
        // Keeps the stored order, which FirmwareCallback sorted with FirmwareComparator.
        allFirmware?.forEach {
            it.architectures?.let { architectures ->
                for (architecture in architectures) {
                    if (architecture.code.equals(arch, ignoreCase = true)) {
                        availableFirmware.add(it)
                        // Stops after the first matching architecture, so a firmware that lists
                        // the same arch twice is added once.
                        break
                    }
                }
            }
        }
        return availableFirmware
    }

    /**
     * Collects the ids of connection types named wireless (only if the model has Wi-Fi) or wired
     * (only if it has Ethernet), ignoring case, and force-unwraps each type's name and id.
     * Example: types Wireless id 1 and Wired id 2 with a Wi-Fi-only model give ids [1], so only
     * profiles of type 1 are returned.
     */
    fun getNetworkProfilesForDevice(model: DeviceModel): List<NetworkProfile> {
        val connectionIds = ArrayList<Long>()
        connectionTypes.forEach {
            if (it.name!!.equals(
                    getApplication<Application>().getString(R.string.wireless),
                    true
                ) && model.hasWifi
            ) {
                connectionIds.add(it.id!!)
            } else if (it.name!!.equals(
                    getApplication<Application>().getString(R.string.wired),
                    true
                ) && model.hasEthernet
            ) {
                connectionIds.add(it.id!!)
            }
        }

        val profiles = networkProfilesLiveData
        val filteredProfiles: MutableList<NetworkProfile> = ArrayList()
        profiles.value?.forEach {
            // A profile is kept only when its networkProfileTypeId equals one of the connection type ids
            // collected above, so the result depends on connectionTypes having loaded in
            // initialize; while that list is still empty this returns an empty list.
            if (connectionIds.contains(it.networkProfileTypeId)) {
                filteredProfiles.add(it)
            }
        }
        return filteredProfiles
    }

    /**
     * Returns a LiveData saying whether the user may administer. Any of the four global role names
     * sets true synchronously. Otherwise, and only when the user has account memberships, it looks
     * up the ids of the Account Admin and Network Admin roles. It answers true if any membership
     * role has one of those ids and false if none does. When the role list is not cached yet, it
     * is fetched first and the answer arrives later. userRoles must be non-null.
     */
    fun hasAdminRole(user: User): LiveData<Boolean> {
        var result: MutableLiveData<Boolean> = MutableLiveData()
        for (role in user.userRoles!!) {
            if (role.name.equals("PW Admin", ignoreCase = true) ||
                role.name.equals("OneVue Admin", ignoreCase = true) ||
                role.name.equals("PW Customer Service", ignoreCase = true) ||
                role.name.equals("PW Support", ignoreCase = true)
            ) {
                result.value = true
                break
            }
        }

        // If nothing set yet
        if (result.value == null && user.accountUsers != null) {
            // If no roles
            if (roles.isEmpty()) {
                // Asynchronous path: the answer is set inside the callback, after this method has
                // returned.
                oneVueApi.getRoles(userToken!!)
                    .enqueue(object : Callback<List<OneVueObject>> {
                        override fun onResponse(
                            call: Call<List<OneVueObject>>,
                            response: Response<List<OneVueObject>>
                        ) {
                            // An error status has no body, and then no role is found.
                            roles = response.body() as? ArrayList<OneVueObject> ?: ArrayList()
                            // A role missing from the list keeps -1 as its id.
                            var adminID = -1L
                            var networkID = -1L
                            for (r in roles) {
                                if (r.name.equals("Account Admin", ignoreCase = true)) {
                                    adminID = r.id ?: -1L
                                } else if (r.name.equals("Network Admin", ignoreCase = true)) {
                                    networkID = r.id ?: -1L
                                }
                            }
                            var found = false
                            for (accountUser in user.accountUsers!!) {
                                for (userRole in accountUser.accountUserRoles!!) {
                                    // Each membership must have a non-null accountUserRoles list.
                                    if (userRole.roleId == adminID || userRole.roleId == networkID) {
                                        result.value = true
                                        found = true
                                        // Leaves only the inner loop; later memberships are still
                                        // scanned, and found stays true.
                                        break
                                    }
                                }
                            }
                            if (!found) {
                                result.value = false
                            }
                        }

                        override fun onFailure(call: Call<List<OneVueObject>>, throwable: Throwable) {
                            Timber.e("Error loading roles: ${throwable.message}")
                            // A transport failure answers false and leaves roles empty, so the
                            // next call requests them again.
                            result.value = false
                        }
                    })

            } else {   // Roles already set
                // Same matching as in the callback, but against the cached roles, so the answer is
                // set before the method returns.
                var adminID = -1L
                var networkID = -1L
                for (r in roles) {
                    if (r.name.equals("Account Admin", ignoreCase = true)) {
                        adminID = r.id ?: -1L
                    } else if (r.name.equals("Network Admin", ignoreCase = true)) {
                        networkID = r.id ?: -1L
                    }
                }
                var found = false
                for (accountUser in user.accountUsers!!) {
                    for (userRole in accountUser.accountUserRoles!!) {
                        if (userRole.roleId == adminID || userRole.roleId == networkID) {
                            result.value = true
                            found = true
                            break
                        }
                    }
                }
                if (!found) {
                    result.value = false
                }
            }
        }
        return result
    }

    /**
     * Sends the stored username with the password; the outcome reaches the listener through
     * LoginCallback.
     */
    fun login(password: String, loginListener: LoginListener) {
        accountApi.login(Login(username!!, password)).enqueue(loginCallback)
        this.loginListener = loginListener
    }


    /**
     * Removes the saved account id and token from the injected preferences, then clears
     * account-scoped data; userToken and userLiveData keep their values.
     */
    fun logout() {
        val editor = preferences.edit()
        editor.remove(getApplication<Application>().getString(R.string.account_id_pref))
        editor.remove(getApplication<Application>().getString(R.string.user_token_pref))
        editor.apply()
        clearSession()
    }

    /**
     * Loads the saved token. With a network that is connected or connecting, it requests time
     * zones and firmware, and, if a token exists, time sources and network profile types. The
     * profile-types response starts the security lookup chain whatever its status. Offline, only
     * time zones are loaded, from the bundled raw JSON resource parsed with Moshi.
     */
    fun initialize() {
        val context = getApplication<Application>()
        val prefs = context.getSharedPreferences(
            context.getString(R.string.prefs_name),
            Context.MODE_PRIVATE
        )
        userToken = prefs.getString(
            context.getString(R.string.user_token_pref),
            ""
        )
        val connMgr =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, the offline branch runs.
        val netInfo = connMgr.activeNetworkInfo
        if (netInfo != null && netInfo.isConnectedOrConnecting) {
            oneVueApi.getTimezones().enqueue(timeZonesCallback)
            oneVueApi.getAvailableFirmware().enqueue(firmwareCallback)
            if (!userToken.isNullOrEmpty()) {
                oneVueApi.getTimeSources(userToken!!).enqueue(timeSourcesCallback)
                oneVueApi.getNetworkProfileTypes(userToken!!)
                    .enqueue(object : Callback<List<OneVueObject>> {
                        override fun onResponse(
                            call: Call<List<OneVueObject>>,
                            response: Response<List<OneVueObject>>
                        ) {
                            loadSecurityModes() // Load up all the security mode info
                            if (response.code() == OneVueAPI.codes.ok) {
                                // Replaces the connection types that getNetworkProfilesForDevice
                                // filters by.
                                connectionTypes = response.body() as ArrayList<OneVueObject>
                            } else {
                                if (response.code() == OneVueAPI.codes.unauthorized) {
                                    // An unauthorized status asks the status listener to retry;
                                    // other errors are only logged.
                                    statusListener.onRetry()
                                }
                                Timber.w("Failed to load network profile list.")
                            }
                        }

                        override fun onFailure(call: Call<List<OneVueObject>>, throwable: Throwable) {
                            Timber.w("Failed to load network profile list.")
                        }
                    })
            }
        } else {    // Load timezones from resources when not connected
            val inputStream = context.resources.openRawResource(R.raw.tz_info)
            val bufferedReader = BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8))
            // use closes the reader, and with it the resource stream, after reading all the text.
            val json = bufferedReader.use { it.readText() }
            // Moshi needs the parameterized List<TimeZone> type to build an adapter for a list.
            val type = Types.newParameterizedType(List::class.java, TimeZone::class.java)
            val adapter = moshi.adapter<List<TimeZone>>(type)

            // Set synchronously here, whereas the online branch sets it from TimeZonesCallback.
            timeZones.value = adapter.fromJson(json)

        }
    }

    /**
     * Rebuilds a session from the saved token without a password. It fetches the logged-in user
     * and takes the first membership's user as the session user, attaching every membership and
     * its account. It then checks the global role names, which here also include PW Sales.
     * Non-admins keep their membership accounts sorted by display name. Admins get every account
     * from getAllAccounts, sorted, and fall back to the membership accounts on an empty list, an
     * error status or a failure.
     */
    fun restoreSession() {
        userToken = getApplication<Application>().getSharedPreferences(
            getApplication<Application>().getString(R.string.prefs_name),
            Context.MODE_PRIVATE
        ).getString(getApplication<Application>().getString(R.string.user_token_pref), "")
        // With an empty saved token, no request is sent and userLiveData is left as it was.
        if (userToken!!.isNotEmpty()) {
            accountApi.getUser(userToken!!).enqueue(object : Callback<LoggedInUser> {
                override fun onResponse(
                    call: Call<LoggedInUser>,
                    response: Response<LoggedInUser>
                ) {
                    if (response.code() == OneVueAPI.codes.ok) {
                        response.body()?.let {
                            var user: User? = null
                            var isAdmin = false
                            if (it.accountUsers != null && it.accountUsers.isNotEmpty() &&
                                it.accountUsers[0].user != null
                            ) {
                                // Convert response to user
                                user = it.accountUsers[0].user
                                // The session user receives the complete membership list from the
                                // response, not only the membership it came from.
                                user!!.accountUsers = ArrayList<AccountUser>()
                                (user.accountUsers as ArrayList<AccountUser>).addAll(it.accountUsers)
                                val accounts = ArrayList<Account>()
                                for (a in it.accountUsers) {
                                    // Each membership must carry an account, since it is
                                    // force-unwrapped.
                                    accounts.add(a.account!!)
                                }
                                user.accounts = accounts

                                // Check if admin
                                for (role in user.userRoles!!) {
                                    if (role.name!!.equals("PW Admin", ignoreCase = true) ||
                                        role.name!!.equals("OneVue Admin", ignoreCase = true) ||
                                        role.name!!.equals("PW Customer Service", ignoreCase = true) ||
                                        role.name!!.equals("PW Support", ignoreCase = true) ||
                                        role.name!!.equals("PW Sales", ignoreCase = true)
                                    ) {
                                        isAdmin = true
                                        break
                                    }
                                }
                            }
                            // Admins skip this sort because their list is replaced, already
                            // sorted, by the all-accounts request.
                            if (!isAdmin && user != null) {
                                Collections.sort(user!!.accounts!!, AccountComparator())
                            }
                            if (isAdmin) { // Load all accounts
                                accountApi.getAllAccounts(userToken!!).enqueue(object :
                                    Callback<List<Account>> {
                                    override fun onResponse(
                                        call: Call<List<Account>>,
                                        response: Response<List<Account>>
                                    ) {
                                        if (response.code() == OneVueAPI.codes.ok) {
                                            response.body()?.let {
                                                if (it.isNotEmpty()) {
                                                    Collections.sort(it, AccountComparator())
                                                    // An empty list keeps the membership accounts.
                                                    user!!.accounts = it
                                                }
                                            }
                                        }
                                        // Published after every OK or error response, so observers
                                        // always get a user once this request ends.
                                        userLiveData.value = user

                                    }

                                    override fun onFailure(call: Call<List<Account>>, throwable: Throwable) {
                                        userLiveData.value = user
                                    }
                                })
                            } else { // Not admin, use account info from user
                                // With no memberships, user is still null here, and null is
                                // published.
                                userLiveData.value = user
                            }
                        }
                    } else {
                        // Any status other than OK, not just unauthorized, asks the status
                        // listener to retry.
                        statusListener.onRetry()
                    }
                }

                override fun onFailure(call: Call<LoggedInUser>, throwable: Throwable) {
                    // A transport failure publishes null.
                    userLiveData.value = null
                }
            })
        }
    }

    /**
     * Clears account-scoped state. Profiles and the selected asset become null, business units
     * become an empty list, and account becomes null. The asset list is emptied in place without
     * setting the LiveData, so its observers are not notified of that change.
     */
    fun clearSession() {
        networkProfilesLiveData.value = null
        selectedAssetLiveData.value = null
        businessUnitsLiveData.value = ArrayList<BusinessUnit>()
        assetsLiveData.value?.clear()
        account = null
    }

    /**
     * Loads the selected account's profiles into networkProfilesLiveData; it requires both a token
     * and a selected account.
     */
    fun loadAccountNetworks() {
        accountApi.getAccountNetworks(userToken!!, account!!.resolvedId)
            .enqueue(accountNetworksCallback)
    }

    /**
     * Last link of the chain: it fetches only when no authentication types are loaded.
     */
    private fun loadAuthenticationTypes() {
        if (authenticationTypes.isEmpty()) {
            oneVueApi.getAuthenticationTypes(userToken!!).enqueue(AuthTypesCallback())
        }
    }

    /**
     * Start of the lookup chain. Each step fetches its list when that list is empty, and its
     * callback moves to the next step after an OK response. A step whose list is already loaded
     * moves straight on. Example: with modes and types loaded but no authentication types, only
     * getAuthenticationTypes is sent.
     */
    private fun loadSecurityModes() {
        if (securityModes.isEmpty()) {
            oneVueApi.getSecurityModes(userToken!!).enqueue(SecurityModesCallback())
        } else {
            loadSecurityTypes()
        }
    }

    private fun loadSecurityTypes() {
        if (securityTypes.isEmpty()) {
            oneVueApi.getSecurityTypes(userToken!!).enqueue(SecurityTypesCallback())
        } else {
            loadAuthenticationTypes()
        }
    }

    /**
     * On OK, isSso is true only when flow equals "sso" exactly, and the message is empty.
     * Otherwise isSso is false, and the message is the parsed error or the exception's localized
     * text.
     */
    private inner class PreLoginCallback : Callback<PreLogin> {
        override fun onResponse(call: Call<PreLogin>, response: Response<PreLogin>) {
            if (response.code() == OneVueAPI.codes.ok) {
                val login = response.body()
                val isSso = login?.flow != null && login.flow.isNotEmpty() &&
                        login.flow == "sso"
                // Stored even for non-SSO flows, so getSsoUrl returns whatever URL the last OK
                // response carried.
                ssoUrl = login?.url
                if (emailCheckListener != null) {
                    emailCheckListener!!.onEmailCheckResult(isSso, "")
                }
            } else {
                if (emailCheckListener != null) {
                    emailCheckListener!!.onEmailCheckResult(
                        false,
                        ResponseErrorParser.parseErrorMessage(response)
                    )
                }
            }
        }

        override fun onFailure(call: Call<PreLogin>, throwable: Throwable) {
            if (emailCheckListener != null) {
                emailCheckListener!!.onEmailCheckResult(false, throwable.localizedMessage)
            }
        }
    }

    /**
     * Login succeeds only on the created status with a body whose user has at least one
     * membership, and only while a listener is set. The user is then published, the four global
     * role names are checked and the token is kept. Non-admins get their membership accounts
     * sorted by display name, and success is reported at once. Admins have every account fetched
     * first. A created response with no body or no memberships reports nothing.
     */
    private inner class LoginCallback : Callback<LoginResponse> {
        override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
            if (response.code() == OneVueAPI.codes.created) {
                val loginResponse = response.body()
                if (loginResponse != null) { // Login didn't fail
                    // The user inside the body is force-unwrapped, so a created response without a
                    // user throws.
                    if (loginResponse.user!!.accountUsers != null &&
                        loginResponse.user.accountUsers!!.isNotEmpty()
                    ) {
                        if (loginListener != null) {
                            userLiveData.value = loginResponse.user

                            // Check if user is an admin
                            var isAdmin = false
                            userLiveData.value?.let {
                                it.userRoles?.let { userRoles ->
                                    for (role in userRoles) {
                                        if (role.name!!.equals("PW Admin", ignoreCase = true) ||
                                            role.name!!.equals(
                                                "OneVue Admin",
                                                ignoreCase = true
                                            ) ||
                                            role.name!!.equals(
                                                "PW Customer Service",
                                                ignoreCase = true
                                            ) ||
                                            role.name!!.equals("PW Support", ignoreCase = true)
                                        ) {
                                            isAdmin = true
                                            break
                                        }
                                    }
                                }
                            }
                            // The token is kept in memory for later requests and is also handed to
                            // the listener.
                            userToken = loginResponse.token
                            if (!isAdmin) {
                                val accounts = ArrayList<Account>()
                                userLiveData.value?.let {
                                    for (accountUser in it.accountUsers!!) {
                                        // Each membership must carry an account, since it is
                                        // force-unwrapped.
                                        accounts.add(accountUser.account!!)
                                    }
                                    it.accounts = accounts
                                    Collections.sort(it.accounts!!, AccountComparator())
                                }

                                loginListener?.onLoginResult(
                                    true,
                                    loginResponse.user,
                                    loginResponse.token!!,
                                    ""
                                )
                            } else {
                                // Load all accounts
                                accountApi.getAllAccounts(loginResponse.token!!)
                                    .enqueue(object : Callback<List<Account>> {
                                        // Success is reported whether or not the full account list
                                        // arrives; an empty or failed list leaves the user's
                                        // accounts as the login response had them.
                                        override fun onResponse(
                                            call: Call<List<Account>>,
                                            response: Response<List<Account>>
                                        ) {
                                            if (response.code() == OneVueAPI.codes.ok) {
                                                response.body()?.let {
                                                    if (it.isNotEmpty()) {
                                                        Collections.sort(it, AccountComparator())
                                                        userLiveData.value?.let { user ->
                                                            user.accounts = it
                                                        }
                                                    }
                                                }
                                            }
                                            loginListener?.onLoginResult(
                                                true,
                                                loginResponse.user,
                                                loginResponse.token!!,
                                                ""
                                            )
                                        }

                                        override fun onFailure(call: Call<List<Account>>, throwable: Throwable) {
                                            loginListener?.onLoginResult(
                                                true,
                                                loginResponse.user,
                                                loginResponse.token!!,
                                                ""
                                            )
                                        }

                                    })
                            }
                        }
                    }
                }
            } else {
                // Any status other than created reports failure with an empty token and the parsed
                // server message.
                if (loginListener != null) {
                    loginListener!!.onLoginResult(
                        false, null, "",
                        ResponseErrorParser.parseErrorMessage(response)
                    )
                }
            }
        }

        override fun onFailure(call: Call<LoginResponse>, throwable: Throwable) {
            if (loginListener != null) {
                // A failure without a message reaches the listener with an empty one.
                loginListener!!.onLoginResult(false, null, "", throwable.message ?: "")
            }
        }
    }

    /**
     * An OK response with a body is sorted by name in place and published. An OK response without
     * a body publishes an empty list. Other statuses keep the old list, ask to retry on
     * unauthorized and send the parsed error to the status listener.
     */
    private inner class NetworkListCallback : Callback<List<NetworkProfile>> {
        override fun onResponse(
            call: Call<List<NetworkProfile>>,
            response: Response<List<NetworkProfile>>
        ) {
            if (response.code() == OneVueAPI.codes.ok) {
                response.body()?.let {
                    Collections.sort(it, ObjectNameComparator())
                    networkProfilesLiveData.value = it as List<NetworkProfile>
                } ?: kotlin.run {
                    networkProfilesLiveData.value = ArrayList<NetworkProfile>()
                }
            } else {
                if (response.code() == OneVueAPI.codes.unauthorized) {
                    statusListener.onRetry()
                }
                statusListener.onMessage(
                    "Error retrieving Network List: ${ResponseErrorParser.parseErrorMessage(
                        response
                    )}"
                )
            }
        }

        override fun onFailure(call: Call<List<NetworkProfile>>, throwable: Throwable) {
            statusListener.onMessage("Error retrieving Network List: ${throwable.message}")
        }

    }

    /**
     * An OK response with a body is sorted, parentless units first and then by name, and
     * published. An OK response without a body changes nothing. Error statuses follow the same
     * retry and message steps as NetworkListCallback.
     */
    private inner class BusinessUnitsCallback : Callback<List<BusinessUnit>> {
        override fun onResponse(
            call: Call<List<BusinessUnit>>,
            response: Response<List<BusinessUnit>>
        ) {
            if (response.code() == OneVueAPI.codes.ok) {
                response.body()?.let {
                    Collections.sort(it, BusinessUnitComparator())
                    businessUnitsLiveData.value = it
                }
            } else {
                if (response.code() == OneVueAPI.codes.unauthorized) {
                    statusListener.onRetry()
                }
                statusListener.onMessage(
                    "Error retrieving Network List: ${ResponseErrorParser.parseErrorMessage(
                        response
                    )}"
                )
            }
        }

        override fun onFailure(call: Call<List<BusinessUnit>>, throwable: Throwable) {
            statusListener.onMessage("Error retrieving Network List: ${throwable.message}")
        }
    }

    /**
     * Orders by version string in descending order, comparing character by character. Example:
     * "2.1" comes before "2.0", and "9.0" comes before "10.0" because '9' is greater than '1'.
     */
    private inner class FirmwareComparator : Comparator<AvailableFirmware> {
        override fun compare(o1: AvailableFirmware, o2: AvailableFirmware): Int {
            return o2.version!!.compareTo(o1.version!!)
        }
    }

    /**
     * Ascending, case-sensitive order by display name, so "Zeta" sorts before "alpha". Both names
     * must be non-null.
     */
    private inner class AccountComparator : Comparator<Account> {
        override fun compare(o1: Account, o2: Account): Int {
            return o1.displayName!!.compareTo(o2.displayName!!)
        }
    }

    /**
     * Ascending, case-sensitive order by name; both names must be non-null.
     */
    private inner class ObjectNameComparator : Comparator<OneVueObject> {
        override fun compare(o1: OneVueObject, o2: OneVueObject): Int {
            return o1.name!!.compareTo(o2.name!!)
        }
    }

    /**
     * Example: a root named "Zeta" comes before a child named "Alpha", while two roots, or two
     * children, are ordered by name.
     */
    private inner class BusinessUnitComparator : Comparator<BusinessUnit> {
        override fun compare(o1: BusinessUnit, o2: BusinessUnit): Int {
            // Root business unit
            return if (o1.parentId == null && o2.parentId != null) {
                -1
            } else if (o1.parentId != null && o2.parentId == null) {
                1
            } else o1.name!!.compareTo(o2.name!!)
        }
    }

    /**
     * On failure, user is null and token is empty; on success, message is empty.
     */
    interface LoginListener {
        fun onLoginResult(success: Boolean, user: User?, token: String, message: String)
    }

    /**
     * isSso is false on any error; message is empty on success.
     */
    interface EmailCheckListener {
        fun onEmailCheckResult(isSso: Boolean, message: String)
    }

    /**
     * On OK it stores the security types and continues to authentication types. On any other
     * status or failure, the chain stops here and retry is requested only for unauthorized.
     */
    internal inner class SecurityTypesCallback : Callback<List<OneVueObject>> {
        override fun onResponse(
            call: Call<List<OneVueObject>>,
            response: Response<List<OneVueObject>>
        ) {
            if (response.code() == OneVueAPI.codes.ok) {
                securityTypes = response.body() as ArrayList<OneVueObject>
                loadAuthenticationTypes()
            } else {
                if (response.code() == OneVueAPI.codes.unauthorized) {
                    statusListener.onRetry()
                }
                Timber.e("Error adding deviceConfig to OneVue: ${ResponseErrorParser.parseErrorMessage(response)}")
            }
        }

        override fun onFailure(call: Call<List<OneVueObject>>, throwable: Throwable) {
            Timber.e("Error adding deviceConfig to OneVue: ${throwable.message}")
        }
    }

    /**
     * On OK it stores the security modes and continues to security types. On any other status or
     * failure, the chain stops here and retry is requested only for unauthorized.
     */
    internal inner class SecurityModesCallback : Callback<List<OneVueObject>> {
        override fun onResponse(
            call: Call<List<OneVueObject>>,
            response: Response<List<OneVueObject>>
        ) {
            if (response.code() == OneVueAPI.codes.ok) {
                securityModes = response.body() as ArrayList<OneVueObject>
                loadSecurityTypes()
            } else {
                if (response.code() == OneVueAPI.codes.unauthorized) {
                    statusListener.onRetry()
                }
                Timber.e("Error adding deviceConfig to OneVue: ${ResponseErrorParser.parseErrorMessage(response)}")
            }
        }

        override fun onFailure(call: Call<List<OneVueObject>>, throwable: Throwable) {
            Timber.e("Exception adding deviceConfig to OneVue: ${throwable.message}")
        }
    }

    /**
     * On OK it stores the list in the private timeSources LiveData; errors are only logged, after
     * a retry request on unauthorized.
     */
    inner class TimeSourcesCallback : Callback<List<OneVueObject>> {
        override fun onResponse(
            call: Call<List<OneVueObject>>,
            response: Response<List<OneVueObject>>
        ) {
            if (response.code() == OneVueAPI.codes.ok) {
                timeSources.value = response.body() as ArrayList<OneVueObject>
            } else {
                if (response.code() == OneVueAPI.codes.unauthorized) {
                    statusListener.onRetry()
                }
                Timber.w("Error getting timezones")
            }
        }

        override fun onFailure(call: Call<List<OneVueObject>>, throwable: Throwable) {
            Timber.w("Exception getting timezones ${throwable.message}")
        }

    }

    /**
     * Replaces the time zones only on OK, so an error leaves the earlier value, which is null when
     * none was loaded.
     */
    inner class TimeZonesCallback : Callback<List<TimeZone>> {
        override fun onResponse(call: Call<List<TimeZone>>, response: Response<List<TimeZone>>) {
            if (response.code() == OneVueAPI.codes.ok) {
                timeZones.value = response.body() as ArrayList<TimeZone>
            } else {
                if (response.code() == OneVueAPI.codes.unauthorized) {
                    statusListener.onRetry()
                }
                Timber.w("Error getting timezones")
            }
        }

        override fun onFailure(call: Call<List<TimeZone>>, throwable: Throwable) {
            Timber.w("Exception getting timezones ${throwable.message}")
        }

    }

    /**
     * Sorts the list with FirmwareComparator before publishing it. A body that is null or not an
     * ArrayList publishes null, and getAvailableFirmware then returns only its two fixed entries.
     */
    inner class FirmwareCallback : Callback<List<AvailableFirmware>> {
        override fun onResponse(
            call: Call<List<AvailableFirmware>>,
            response: Response<List<AvailableFirmware>>
        ) {
            if (response.code() == OneVueAPI.codes.ok) {
                val result = response.body() as? ArrayList<AvailableFirmware>
                result?.let {
                    Collections.sort(it, FirmwareComparator())
                }
                firmwareLiveData.value = result
            } else {
                if (response.code() == OneVueAPI.codes.unauthorized) {
                    statusListener.onRetry()
                }
                Timber.w("Error getting available firmware")
            }
        }

        override fun onFailure(call: Call<List<AvailableFirmware>>, throwable: Throwable) {
            Timber.w("Exception getting available firmware ${throwable.message}")
        }

    }

    /**
     * Final link of the chain: on OK it stores the types that the public authenticationTypes
     * property exposes; errors are logged.
     */
    inner class AuthTypesCallback : Callback<List<OneVueObject>> {
        override fun onResponse(
            call: Call<List<OneVueObject>>,
            response: Response<List<OneVueObject>>
        ) {
            if (response.code() == OneVueAPI.codes.ok) {
                authenticationTypes = response.body() as ArrayList<OneVueObject>
            } else {
                if (response.code() == OneVueAPI.codes.unauthorized) {
                    statusListener.onRetry()
                }
                Timber.e("Error adding deviceConfig to OneVue: ${ResponseErrorParser.parseErrorMessage(response)}")
            }
        }

        override fun onFailure(call: Call<List<OneVueObject>>, throwable: Throwable) {
            Timber.e("Error adding deviceConfig to OneVue: ${throwable.message}")
        }

    }
}
