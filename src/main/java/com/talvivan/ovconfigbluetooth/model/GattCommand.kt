/*
 * Declares the abstract set of Bluetooth GATT operations that a device connection must provide:
 * connecting, service discovery, notifications, reads, writes, firmware update and reboot, plus
 * JSON conversion of its DeviceConfig.
 */
package com.talvivan.ovconfigbluetooth.model

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor

/**
 * Holds the DeviceCallback given at construction; subclasses and other callers reach it only
 * through getServiceBridge.
 */
abstract class GattCommand (private val serviceBridge: DeviceCallback) {
    fun getServiceBridge(): DeviceCallback {
        return serviceBridge
    }

    abstract fun setConnectionParams(interval: Int, latency: Int)
    abstract fun readCharacteristic(characteristic: BluetoothGattCharacteristic)
    abstract fun connect()
    abstract fun disconnect()
    abstract fun setNotifications(enabled: Boolean)
    abstract val deviceConfig: DeviceConfig
    abstract fun toJson(config: DeviceConfig): String

    abstract fun getMacAddress(): String
    abstract fun getGatt(): BluetoothGatt?
    abstract fun isConnected(): Boolean
    abstract fun discoverServices()
    abstract fun writeDescriptor(descriptor: BluetoothGattDescriptor)
    abstract fun sendText(data: String)
    abstract fun startFirmwareUpdate()
    abstract fun rebootDevice()
    abstract fun startScan()
    abstract fun writeData(data: ByteArray)

}
