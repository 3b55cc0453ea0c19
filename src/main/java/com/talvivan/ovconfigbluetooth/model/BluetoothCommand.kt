/*
 * Pairs a command kind from the nested enum with an untyped payload, so one message type can carry
 * any of these Bluetooth requests or events together with its data.
 */
package com.talvivan.ovconfigbluetooth.model

data class BluetoothCommand(val command: CommandType, val data: Any) {

    // Enumeration of possible command types.
    enum class CommandType {
        NONE,
        WRITE_DATA,
        READ_DATA,
        CONNECT,
        DISCOVER_SERVICES,
        DEVICE_READY,
        DISCONNECTED,
        ERROR,
        RECEIVED_DATA,
        FIRMWARE_UPDATE_FINISHED,
        START_FIRMWARE_UPDATE,
        REBOOT_DEVICE,
        NTP_REBOOT_FINISHED,
        MANUAL_CHECK_IN,
        DEVICE_FIRMWARE_UPDATE_STARTED,
        LOG_MESSAGE
    }
}
