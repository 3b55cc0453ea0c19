package com.talvivan.ovconfigbluetooth.devicelist

import timber.log.Timber
import android.bluetooth.BluetoothDevice
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ble.BleManager
import com.talvivan.ovconfigbluetooth.BluetoothActivity
import com.talvivan.ovconfigbluetooth.R

/**
 * Fragment listing scanned bluetooth devices to choose one to connect to.
 * The scan state and the list of found devices are observed from the LiveData
 * of the bluetooth service.
 */
class DeviceListFragment :  Fragment(), DeviceListAdapter.OnDeviceClickListener, BleManager.BleListener {

    companion object {
        fun newInstance() = DeviceListFragment()
    }

    // interface to the bluetooth device
    lateinit var bluetoothService: BleManager

    // ui views
    private lateinit var refreshButton: ImageView
    private lateinit var progressIndicator: ProgressBar
    private lateinit var scanMessage: TextView
    private lateinit var deviceRecyclerView: RecyclerView

    // is the list of devices in the process of selection and connection
    private var deviceSelected = false

    // adapter used to provide list of devices to recyclerview from scanner live data
    private val deviceAdapter = DeviceListAdapter(this)

    override fun onCreateView(
            inflater: LayoutInflater,
            group: ViewGroup?,
            bundle: Bundle?
    ): View {
        // the fragment root view
        val view = inflater.inflate(R.layout.device_list_fragment, group, false)

        // refresh button
        refreshButton = view.findViewById(R.id.refresh_button)
        // A tap rescans through the service, and the scanning LiveData observer updates the views.
        refreshButton.setOnClickListener { bluetoothService.getDevices() }

        // progress bar shown while scanning
        progressIndicator = view.findViewById(R.id.device_search_progress_indicator)

        // scan status message
        scanMessage = view.findViewById(R.id.device_list_message)

        // list of devices found recyclerview
        deviceRecyclerView = view.findViewById(R.id.device_list_view)
        deviceRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        deviceRecyclerView.adapter = deviceAdapter

        return view
    }

    override fun onPause() {
        super.onPause()
        // Listener callbacks arrive only between onResume and onPause. bluetoothService must be
        // assigned before onResume, because it is lateinit.
        bluetoothService.removeListener(this)
    }

    fun startScan(){
        // This may be called before the activity has assigned the service, in which case nothing
        // happens.
        if (this::bluetoothService.isInitialized){
            bluetoothService.getDevices()
        }
    }

    override fun onResume() {
        super.onResume()
        bluetoothService.addListener(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The flag is saved only while the fragment is shown; state is saved after onPause, so
        // it cannot ask for resumed. Otherwise the key is absent, and the restore path checks
        // containsKey.
        if (isAdded && isVisible) {
            outState.putBoolean(
                    getString(R.string.saved_scanning),
                    deviceSelected
            )
        }
    }

    override fun onDeviceReady() {
        // Clearing the selection lets the scanning observer drive the views again.
        deviceSelected = false
        if (activity is BluetoothActivity) {
            (activity as BluetoothActivity).onDeviceReady()
        }
    }

    override fun onError(message: String) {
        if (activity is BluetoothActivity) {
            (activity as BluetoothActivity).onLoadingFinished()
        }
        // Clearing the selection and showing the list and refresh button again lets the user pick
        // another device.
        deviceSelected = false
        refreshButton.visibility = View.VISIBLE
        deviceRecyclerView.visibility = View.VISIBLE
        scanMessage.text = message
    }

    override fun onDeviceClick(device: BluetoothDevice) {
        // This is set before stopScan so that, when scanning turns false, the observer skips its
        // views and the "connecting" message stays.
        deviceSelected = true
        bluetoothService.stopScan(null)
        if (activity is BluetoothActivity) {
            (activity as BluetoothActivity).onLoadingStarted()
        }
        refreshButton.visibility = View.INVISIBLE
        deviceRecyclerView.visibility = View.GONE
        progressIndicator.visibility = View.GONE
        scanMessage.setText(R.string.connecting)

        // Handler() uses this thread's looper, the main one for a click. It runs connect 200 ms
        // after stopScan(null) has been issued.
        Handler().postDelayed({ bluetoothService.connect(device) }, 200)
    }

    override fun onActivityCreated(bundle: Bundle?) {
        super.onActivityCreated(bundle)
        if (activity is BluetoothActivity) {
            (activity as BluetoothActivity).injectFragment(this)

            // if bluetooth isn't enabled yet, don't observe live data
            if (!bluetoothService.isBluetoothEnabled) {
                refreshButton.visibility = View.VISIBLE
                progressIndicator.visibility = View.INVISIBLE
                scanMessage.visibility = View.VISIBLE
                scanMessage.text = getString(R.string.bluetooth_disabled)
            } else {
                // The observers are tied to the fragment's lifecycle and stop when it is
                // destroyed.
                bluetoothService.deviceList.observe(
                    this
                ) { devices -> if (devices != null) deviceAdapter.setDevices(devices) }

                bluetoothService.getScanningLiveData().observe(this) { scanning ->
                    if (deviceSelected) {
                        // skip, a device has been selected
                    } else if (scanning == true) {
                        refreshButton.visibility = View.INVISIBLE
                        progressIndicator.visibility = View.VISIBLE
                        scanMessage.setText(R.string.scanning)
                    } else {
                        refreshButton.visibility = View.VISIBLE
                        progressIndicator.visibility = View.INVISIBLE
                        scanMessage.setText(R.string.no_devices_found)
                    }
                }

                // A null bundle means this is a fresh creation, so scanning starts immediately.
                if (bundle == null) {
                    // begin scanning at startup (but only if bluetooth is enabled)
                    if (bluetoothService.isBluetoothEnabled) {
                        refreshButton.visibility = View.INVISIBLE
                        progressIndicator.visibility = View.VISIBLE
                        scanMessage.setText(R.string.scanning)
                        bluetoothService.getDevices()
                    }
                } else {
                    // if a device was selected when the state was saved, show the connecting
                    // state, otherwise set ui according to the live data scanning value
                    val scanningKey = getString(R.string.saved_scanning)
                    if (bundle.containsKey(scanningKey) && bundle.getBoolean(scanningKey)) {
                        if (activity is BluetoothActivity) {
                            (activity as BluetoothActivity).onLoadingStarted()
                        }
                        // Restoring the selection keeps the scanning observer from overwriting the
                        // "connecting" views.
                        deviceSelected = bundle.getBoolean(scanningKey)
                        refreshButton.visibility = View.INVISIBLE
                        deviceRecyclerView.visibility = View.GONE
                        progressIndicator.visibility = View.GONE
                        scanMessage.setText(R.string.connecting)
                    } else {
                        // The views are set from the current LiveData values straight away,
                        // instead of waiting for the next change.
                        if (bluetoothService.getScanningLiveData().value == true) {
                            refreshButton.visibility = View.INVISIBLE
                            progressIndicator.visibility = View.VISIBLE
                            scanMessage.setText(R.string.scanning)
                        } else {
                            refreshButton.visibility = View.VISIBLE
                            progressIndicator.visibility = View.INVISIBLE
                            scanMessage.setText(R.string.no_devices_found)
                        }

                        // set devices in current recyclerview, based on live data object from scanner
                        val devices: List<BluetoothDevice>? = bluetoothService.deviceList.value
                        if (devices != null)
                            deviceAdapter.setDevices(devices)
                    }
                }
            }
        } else {
            Timber.e("Device list fragment caller must implement BluetoothActivity")
        }
    }

    //when receive disconnect action, execute this method
    override fun onDisconnected() {
        if (activity is BluetoothActivity) {
            (activity as BluetoothActivity).showMessage(getString(R.string.device_disconnected))
            (activity as BluetoothActivity).onLoadingFinished()
        }
        // only update the views when called on the main thread
        if (Looper.getMainLooper().getThread() === Thread.currentThread()) {
            deviceSelected = false
            refreshButton.visibility = View.VISIBLE
            deviceRecyclerView.visibility = View.VISIBLE
            scanMessage.setText(R.string.no_devices_found)
        }
    }

    /**
     * The listener interface requires these callbacks. This screen has nothing to do for them.
     */
    override fun onDataReceived(data: String) {

    }

    override fun onLogMessage(message: String) {
    }

    override fun onFirmwareUpdateStarted() {
    }

    override fun onFirmwareUpdateFinished() {
    }

    override fun onNtpRebootFinished() {

    }


}
