/*
 * Supplies bluetooth devices to a RecyclerView. setDevices stores the list and redraws it, each
 * row shows a name and address taken from its device, and a tap on a row passes that device to the
 * listener given at construction. The holder is an inner class, so its click handler reads the
 * adapter's current list at the holder's position.
 */
package com.talvivan.ovconfigbluetooth.devicelist

import android.bluetooth.BluetoothDevice
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talvivan.ovconfigbluetooth.R

class DeviceListAdapter(val deviceClickListener: OnDeviceClickListener) :
    RecyclerView.Adapter<DeviceListAdapter.DeviceViewHolder>() {

    /**
     * Null until setDevices is first called; until then getItemCount reports zero rows.
     */
    var deviceList: List<BluetoothDevice>? = null
        private set

    /**
     * Set the list of bluetooth devices to be shown.
     */
    fun setDevices(newDeviceList: List<BluetoothDevice>) {
        deviceList = newDeviceList
        // Every row is redrawn, because the new list is not compared with the old one.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return if (deviceList == null)
            0
        else
            deviceList!!.size
    }

    override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
        val device = if (deviceList != null) deviceList!![position] else null
        // Fallback texts, used when there is no device or its name or address is null.
        var name = "Unknown Device"
        var address = "00:00:00:00:00:00"
        if (device != null) {
            name = device.name ?: "Unknown Device"
            address = device.address ?: "00:00:00:00:00:00"

            // a device name of the form <name>-<address> is split into name and address
            val deviceSN = device.name
            // Example: the name Sensor-AB12 shows Sensor and AB12. With more than one dash, as in
            // a-b-c, only a and b are shown. The contains check makes split return at least two
            // parts, so index 1 exists.
            if (deviceSN != null && deviceSN.contains("-")) {
                val snParts = deviceSN.split("-")
                if (snParts.isNotEmpty()) {
                    name = snParts[0]
                    address = snParts[1]
                }
            }
        }

        holder.nameView.text = name
        holder.addressView.text = address
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.device_list_item, parent, false)
        return DeviceViewHolder(view)
    }

    interface OnDeviceClickListener {
        fun onDeviceClick(device: BluetoothDevice)
    }

    inner class DeviceViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView),
        View.OnClickListener {

        val nameView: TextView = itemView.findViewById(R.id.device_name)
        val addressView: TextView = itemView.findViewById(R.id.device_address)

        init {
            // The whole row takes clicks, not only its two text views.
            rootView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            var device: BluetoothDevice? = null
            // adapterPosition is negative while the holder is not bound to a row, so clicks at
            // that time are ignored.
            if (adapterPosition >= 0 &&
                adapterPosition < deviceList!!.size) {
                if (deviceList != null) {
                    device = deviceList!![adapterPosition]
                }
            }
            if (device != null) {
                deviceClickListener.onDeviceClick(device)
            }
        }
    }
}
