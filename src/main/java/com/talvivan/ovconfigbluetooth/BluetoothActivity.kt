/*
 * Declares the callbacks an activity implements for the device list: one injection hook, three
 * progress signals and a message sink.
 */
package com.talvivan.ovconfigbluetooth

import com.talvivan.ovconfigbluetooth.devicelist.DeviceListFragment

/**
 * The activity that hosts the device list: it hands the list its BleManager and is told when a
 * device is being connected, is ready, or has something to say.
 */
interface BluetoothActivity {
    fun injectFragment(fragment: DeviceListFragment)
    fun onDeviceReady()
    fun onLoadingStarted()
    fun onLoadingFinished()
    fun showMessage(message: String)
}
