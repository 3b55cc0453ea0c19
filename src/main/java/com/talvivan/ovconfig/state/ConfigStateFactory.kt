package com.talvivan.ovconfig.state

class ConfigStateFactory {
    companion object {
        /**
         * Gets an instance to the configuration state tracking class
         *
         * @param isEdit True if this is an edit to a switch
         * @param runRequest True if Config is written to flash
         * @param firmwareUpdate True if a firmware update step is added
         * @param isNtpUpdate True if this is a NTP update
         * @param isCheckin True if this is a Device Checkin operation only
         * @return The config state managing class
         */
        fun getInstance(
            isEdit: Boolean = false,
            runRequest: Boolean = false,
            firmwareUpdate: Boolean = false,
            isNtpUpdate: Boolean = false,
            isCheckin: Boolean = false
        ): ConfigState {
            // Order sets priority: checkin wins over NTP update, then edit, then write to flash;
            // with every flag false an add-device flow is returned.
            return when {
                isCheckin -> DeviceCheckinFlow(firmwareUpdate, isNtpUpdate)
                isNtpUpdate -> NtpUpdateFlow(firmwareUpdate, isNtpUpdate)
                isEdit -> EditDeviceFlow(firmwareUpdate, isNtpUpdate)
                runRequest -> WriteConfigFlow(firmwareUpdate, isNtpUpdate)
                else -> AddDeviceFlow(firmwareUpdate, isNtpUpdate)
            }
        }
    }
}
