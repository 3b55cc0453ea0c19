// A stand-in for an XR transmitter or info board, a device these machines lack. It is attached
// through Robolectric's Bluetooth shadows: it shows up in the adapter's LE scan under its name,
// offers the XR service when the app connects, and answers the app's messages from its own
// configuration. It returns its configuration and status log, stores what a "set" sends, on a
// reboot drops the connection and comes back, takes its new firmware version from the image it
// receives, and on a manual check-in tells the cloud stand-in at its oneVueUrl that it checked in.
package com.talvivan.standin

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Base64
import ble.XrConnection
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL

class XrDeviceStandIn(
    val name: String,
    val macAddress: String,
    /** The device's configuration, by its JSON names, as a "dump" returns it. */
    val config: MutableMap<String, Any?>,
    /** The codes of its status log. */
    var statusLog: List<Int> = emptyList()
) {
    /** False makes every connection attempt fail, as for a device out of range. */
    var reachable = true

    /** False makes the device keep its firmware, as one that rejects the image it is sent. */
    var installsFirmware = true
    var rebootCount = 0
        private set

    /** Where the device's network finds the cloud that its oneVueUrl names: the cloud stand-in. */
    var cloudAddress: String? = null

    private val main = Handler(Looper.getMainLooper())
    private val moshi = Moshi.Builder().build()
    private val messageAdapter = moshi.adapter<Map<String, Any?>>(
        Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java)
    ).serializeNulls()
    private var gatt: BluetoothGatt? = null
    private var app: BluetoothGattCallback? = null
    private val messages = BluetoothGattCharacteristic(
        XrConnection.MESSAGE_UUID,
        BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_NOTIFY,
        BluetoothGattCharacteristic.PERMISSION_WRITE
    )
    private var chunkSize = 20
    private val incoming = ByteArrayOutputStream()

    init {
        messages.addDescriptor(
            BluetoothGattDescriptor(XrConnection.NOTIFY_DESCRIPTOR_UUID, BluetoothGattDescriptor.PERMISSION_WRITE)
        )
        BluetoothGattService(XrConnection.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY)
            .addCharacteristic(messages)
    }

    /** Puts the device in range of the context's Bluetooth adapter. */
    fun attach(context: Context) {
        val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        val device = adapter.getRemoteDevice(macAddress)
        shadowOf(device).setName(name)
        shadowOf(device).setGattConnectionInterceptor { connectedGatt -> accept(connectedGatt) }
        @Suppress("DEPRECATION")
        shadowOf(adapter.bluetoothLeScanner).addScanResult(ScanResult(device, null, -50, 0L))
    }

    /** The device goes away without warning. */
    fun drop() {
        gatt?.let { shadowOf(it).notifyDisconnection(macAddress) }
    }

    private fun accept(connectedGatt: BluetoothGatt) {
        val shadow = shadowOf(connectedGatt)
        val appCallback = shadow.gattCallback
        gatt = connectedGatt
        app = appCallback
        shadow.addDiscoverableService(messages.service)
        shadow.allowCharacteristicNotification(messages)
        shadow.setGattCallback(object : BluetoothGattCallback() {
            override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) =
                appCallback.onConnectionStateChange(gatt, status, newState)

            override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) =
                appCallback.onServicesDiscovered(gatt, status)

            override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
                chunkSize = mtu - 3
                appCallback.onMtuChanged(gatt, mtu, status)
            }

            override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) =
                appCallback.onDescriptorWrite(gatt, descriptor, status)

            override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
                receive(characteristic.value)
                appCallback.onCharacteristicWrite(gatt, characteristic, status)
            }
        })
        main.post {
            if (reachable) {
                shadow.notifyConnection(macAddress)
            } else {
                appCallback.onConnectionStateChange(connectedGatt, 133, BluetoothProfile.STATE_DISCONNECTED)
            }
        }
    }

    private fun receive(chunk: ByteArray) {
        for (byte in chunk) {
            if (byte == XrConnection.MESSAGE_END) {
                val message = incoming.toString(Charsets.UTF_8.name())
                incoming.reset()
                main.post { answer(messageAdapter.fromJson(message)!!) }
            } else {
                incoming.write(byte.toInt())
            }
        }
    }

    private fun answer(request: Map<String, Any?>) {
        when (request["messageType"]) {
            "dump" -> send(config + mapOf("messageType" to "dumpResponse", "statusLog" to log()))
            "get" -> send(mapOf("messageType" to "getResponse", "statusLog" to log()))
            "set" -> {
                val generic = setOf("messageType", "protocolVersion", "checkInCount", "status", "query", "data", "statusLog")
                config.putAll(request.filter { it.key !in generic && it.value != null })
                send(mapOf("messageType" to "setResponse", "status" to "ok"))
            }
            // Reaching the cloud over the device's own network takes it a moment.
            "checkIn" -> main.postDelayed({
                send(mapOf("messageType" to "checkInResponse", "status" to if (checkIn()) "ok" else "failed"))
            }, 1000)
            "reboot" -> reboot()
            "firmware" -> {
                val image = Base64.decode(request["data"] as String, Base64.NO_WRAP)
                val version = String(image, Charsets.UTF_8).lineSequence().first().trim()
                if (installsFirmware) config["packageFirmwareVersion"] = version
                send(mapOf("messageType" to "firmwareResponse", "status" to "ok", "data" to version))
                reboot()
            }
            else -> send(mapOf("messageType" to "errorResponse", "status" to "unknown message"))
        }
    }

    private fun log() = statusLog.map { mapOf("code" to it) }

    /** Tells the cloud at the device's server address that this device checked in. */
    private fun checkIn(): Boolean {
        val server = (config["oneVueUrl"] as? String) ?: return false
        return try {
            val connection = URL((cloudAddress ?: server).trimEnd('/') + "/device_check_ins").openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(messageAdapter.toJson(mapOf("mac_address" to macAddress)).toByteArray()) }
            val ok = connection.responseCode in 200..299
            connection.disconnect()
            ok
        } catch (e: java.io.IOException) {
            false
        }
    }

    /** Drops the connection; the device is back at once, for the app to reconnect. */
    private fun reboot() {
        rebootCount++
        main.post { drop() }
    }

    private fun send(reply: Map<String, Any?>) {
        val bytes = messageAdapter.toJson(reply).toByteArray() + XrConnection.MESSAGE_END
        main.post {
            for (start in bytes.indices step chunkSize) {
                val chunk = bytes.copyOfRange(start, minOf(start + chunkSize, bytes.size))
                messages.value = chunk
                app?.onCharacteristicChanged(gatt!!, messages, chunk)
            }
        }
    }
}
