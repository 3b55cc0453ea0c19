/*
 * A connection goes through connect, service discovery, an MTU request and enabling notifications.
 * It becomes ready only once the notification descriptor is written, and it then reports
 * onConnected, or onReset when it is coming back from a reboot or firmware update. Outgoing bytes
 * wait in a queue whose head is the write in flight, and incoming bytes gather in a buffer until a
 * newline ends a message. On a disconnect, the flags connected, ready, closing and restarting
 * decide between silence, a delayed reconnect, a connect error and onDisconnected. Parsed replies
 * update config, which deviceConfig exposes.
 */
package ble

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Base64
import com.squareup.moshi.Moshi
import com.talvivan.ovconfigbluetooth.model.DeviceCallback
import com.talvivan.ovconfigbluetooth.model.DeviceConfig
import com.talvivan.ovconfigbluetooth.model.GattCommand
import com.talvivan.ovconfigbluetooth.model.xr.XRDeviceConfig
import com.talvivan.ovconfigbluetooth.model.xr.XrDeviceRequest
import java.io.ByteArrayOutputStream
import java.util.ArrayDeque
import java.util.UUID

/**
 * The connection to one XR transmitter or info board, created by BleManager on connect. Messages
 * are XrDeviceRequest JSON ended by a newline: a message longer than one GATT write goes to the
 * device's characteristic in pieces, and the device's replies come back in pieces through its
 * notifications. Every GATT callback is handled on the main thread.
 */
class XrConnection(
    private val context: Context,
    private val device: BluetoothDevice,
    moshi: Moshi,
    callback: DeviceCallback
) : GattCommand(callback) {

    companion object {
        val SERVICE_UUID: UUID = UUID.fromString("5a9c0001-7d1e-4b6f-9c2a-0f3e8b1d2c40")
        val MESSAGE_UUID: UUID = UUID.fromString("5a9c0002-7d1e-4b6f-9c2a-0f3e8b1d2c40")
        val NOTIFY_DESCRIPTOR_UUID: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
        const val MTU = 185
        /**
         * Ends every message in both directions: sendText appends it and received splits on it, so
         * a message body must contain no raw newline.
         */
        const val MESSAGE_END = '\n'.code.toByte()
        /**
         * Milliseconds to wait after a restarting device drops the link before gatt.connect is
         * tried again.
         */
        const val RECONNECT_DELAY = 5000L
    }

    private val requestAdapter = moshi.adapter(XrDeviceRequest::class.java)
    private val handler = Handler(Looper.getMainLooper())
    private var gatt: BluetoothGatt? = null
    private var characteristic: BluetoothGattCharacteristic? = null
    private var connected = false
    /**
     * True from the notification descriptor write until the link drops; a drop while this is false
     * counts as a failed connect.
     */
    private var ready = false
    /**
     * Set by disconnect; it silences the disconnect event and stops a pending reconnect from
     * running.
     */
    private var closing = false
    /**
     * Set when a reboot or firmware image is sent; it turns the next drop into a reconnect and the
     * next ready into onReset.
     */
    private var restarting = false
    /**
     * Bytes per write: 20 until onMtuChanged reports a granted MTU.
     */
    private var chunkSize = 20
    /**
     * The head is the piece being written and is removed only when onCharacteristicWrite
     * acknowledges it.
     */
    private val outgoing = ArrayDeque<ByteArray>()
    /**
     * Holds the bytes of the message still arriving, without its newline.
     */
    private val incoming = ByteArrayOutputStream()
    private var config = XRDeviceConfig()

    /** The last whole message the device sent. */
    var lastMessage = ""
        private set

    /** The image that startFirmwareUpdate sends. */
    var firmwareImage: ByteArray? = null

    override val deviceConfig: DeviceConfig
        get() = config

    /** The device as messages name it: its advertised name, or its address when it has none. */
    private val label: String
        get() = device.name ?: device.address

    fun buildReadCommand(): String = requestAdapter.toJson(XrDeviceRequest("dump"))

    fun buildWriteCommand(config: DeviceConfig): String = toJson(config)

    /**
     * Any config other than an XRDeviceConfig makes the cast throw ClassCastException.
     */
    override fun toJson(config: DeviceConfig): String =
        requestAdapter.toJson(XrDeviceRequest("set", device = config as XRDeviceConfig))

    fun requestLog() = sendText(requestAdapter.toJson(XrDeviceRequest("get", query = "statusLog")))

    fun requestManualCheckIn() = sendText(requestAdapter.toJson(XrDeviceRequest("checkIn")))

    override fun rebootDevice() {
        // Set before sending, so the drop the reboot causes is already expected when it arrives.
        restarting = true
        sendText(requestAdapter.toJson(XrDeviceRequest("reboot")))
    }

    override fun startFirmwareUpdate() {
        restarting = true
        getServiceBridge().onStart()
        // NO_WRAP keeps line breaks out of the Base64 text, since a newline would end the message
        // early.
        val image = Base64.encodeToString(firmwareImage, Base64.NO_WRAP)
        sendText(requestAdapter.toJson(XrDeviceRequest("firmware", data = image)))
    }

    override fun connect() {
        closing = false
        gatt = device.connectGatt(context, false, gattCallback)
    }

    override fun disconnect() {
        // Set before the calls below, so any disconnect event that follows is ignored and no
        // reconnect runs.
        closing = true
        connected = false
        gatt?.disconnect()
        gatt?.close()
    }

    override fun setConnectionParams(interval: Int, latency: Int) {
        gatt?.requestConnectionPriority(
            if (interval <= 15 && latency == 0) BluetoothGatt.CONNECTION_PRIORITY_HIGH
            else BluetoothGatt.CONNECTION_PRIORITY_BALANCED
        )
    }

    override fun readCharacteristic(characteristic: BluetoothGattCharacteristic) {
        gatt?.readCharacteristic(characteristic)
    }

    override fun setNotifications(enabled: Boolean) {
        // Does nothing until servicesDiscovered has found the message characteristic.
        val messages = characteristic ?: return
        gatt?.setCharacteristicNotification(messages, enabled)
        val descriptor = messages.getDescriptor(NOTIFY_DESCRIPTOR_UUID)
        descriptor.value = if (enabled) BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
        else BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
        // The completion of this write, in onDescriptorWrite, is what marks the connection ready.
        writeDescriptor(descriptor)
    }

    override fun getMacAddress(): String = device.address

    override fun getGatt(): BluetoothGatt? = gatt

    override fun isConnected(): Boolean = connected

    override fun discoverServices() {
        gatt?.discoverServices()
    }

    override fun writeDescriptor(descriptor: BluetoothGattDescriptor) {
        gatt?.writeDescriptor(descriptor)
    }

    override fun sendText(data: String) = writeData(data.toByteArray() + MESSAGE_END)

    /** BleManager scans; a connection has nothing to scan for. */
    override fun startScan() {}

    /** Queues the bytes in pieces of one GATT write each; the next goes when the last is acknowledged. */
    override fun writeData(data: ByteArray) {
        // Measured before queuing: if pieces are already waiting, a write is in flight and its
        // acknowledgement carries on, and writing now would replace the characteristic's value
        // mid-write.
        val idle = outgoing.isEmpty()
        // For example, 450 bytes with chunkSize 182 become pieces of 182, 182 and 86 bytes
        // starting at 0, 182 and 364; empty data adds nothing.
        for (start in data.indices step chunkSize) {
            outgoing.add(data.copyOfRange(start, minOf(start + chunkSize, data.size)))
        }
        if (idle) writeNext()
    }

    private fun writeNext() {
        val messages = characteristic ?: return
        val chunk = outgoing.peek() ?: return
        messages.value = chunk
        messages.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
        // A refused write drops the whole queue, including the rest of any message, and reports
        // the failure.
        if (gatt?.writeCharacteristic(messages) != true) {
            outgoing.clear()
            getServiceBridge().onError("Unable to write to $label")
        }
    }

    private fun connectionChanged(status: Int, newState: Int) {
        if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
            connected = true
            getServiceBridge().onDeviceName(label)
            discoverServices()
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            val wasReady = ready
            connected = false
            ready = false
            // Queued pieces and a half-received message are dropped, so the next link starts both
            // fresh.
            outgoing.clear()
            incoming.reset()
            when {
                closing -> {}
                // A device that restarts drops the connection; it is reopened once the device is back.
                restarting -> handler.postDelayed({ if (!closing) gatt?.connect() }, RECONNECT_DELAY)
                // The link dropped before notifications were set, so the attempt counts as failed
                // and the GATT client is released.
                !wasReady -> {
                    gatt?.close()
                    getServiceBridge().onError("Unable to connect to $label")
                }
                else -> getServiceBridge().onDisconnected()
            }
        }
    }

    private fun servicesDiscovered() {
        characteristic = gatt?.getService(SERVICE_UUID)?.getCharacteristic(MESSAGE_UUID)
        if (characteristic == null) {
            getServiceBridge().onError("$label is not an XR device")
        } else if (gatt?.requestMtu(MTU) != true) {
            setNotifications(true)
        }
    }

    private fun notificationsSet() {
        ready = true
        // Clearing restarting here means only the first ready after a reboot or update reports
        // onReset.
        if (restarting) {
            restarting = false
            getServiceBridge().onReset()
        } else {
            getServiceBridge().onConnected()
        }
    }

    private fun received(chunk: ByteArray) {
        for (byte in chunk) {
            // Bytes are decoded only when the newline arrives, so a character split across
            // notifications still decodes; a chunk ab, then a chunk c, newline, d, yield the
            // message abc and leave d buffered.
            if (byte == MESSAGE_END) {
                val message = incoming.toString(Charsets.UTF_8.name())
                incoming.reset()
                handleMessage(message)
            } else {
                incoming.write(byte.toInt())
            }
        }
    }

    private fun handleMessage(message: String) {
        val reply = try {
            // Replies are read with the request adapter, so they share XrDeviceRequest's fields; a
            // parse error is handled like a null result.
            requestAdapter.fromJson(message)
        } catch (e: Exception) {
            null
        }
        if (reply == null) {
            getServiceBridge().onError("Unreadable reply from $label")
            return
        }
        // Set before onDone below, which BleManager answers by reading lastMessage; an unreadable
        // reply leaves it unchanged.
        lastMessage = message
        // dumpResponse replaces config with the device it carries, which must be present, and
        // keeps the reply's statusLog on it. getResponse only updates statusLog.
        when (reply.messageType) {
            "dumpResponse" -> config = reply.device!!.apply { statusLog = reply.statusLog }
            "getResponse" -> config.statusLog = reply.statusLog
            "firmwareResponse" -> getServiceBridge().onFirmwareVersion(reply.data ?: "")
        }
        // Only the replies to writeData's read, write and log requests are data for the listeners.
        if (reply.messageType in listOf("dumpResponse", "getResponse", "setResponse")) {
            getServiceBridge().onDone()
        }
    }

    private val gattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            // GATT callbacks arrive on a Binder thread; posting moves every state change onto the
            // main thread, one at a time.
            handler.post { connectionChanged(status, newState) }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            handler.post { servicesDiscovered() }
        }

        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
            handler.post {
                // A granted MTU of 185 gives 182-byte pieces, since 3 bytes go to the ATT header;
                // on failure chunkSize stays 20, and notifications are enabled either way.
                if (status == BluetoothGatt.GATT_SUCCESS) chunkSize = mtu - 3
                setNotifications(true)
            }
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            handler.post { notificationsSet() }
        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            handler.post {
                // Removes the acknowledged head so writeNext sends the piece after it.
                outgoing.poll()
                writeNext()
            }
        }

        @Deprecated("Deprecated in Java")
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            // Read before posting, so the posted work holds this notification's bytes rather than
            // reading the characteristic later.
            val chunk = characteristic.value
            handler.post { received(chunk) }
        }
    }
}
