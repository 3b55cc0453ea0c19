/*
 * Lists five device commands: get config, set config, read log, read firmware version and
 * check-in.
 */
package com.talvivan.ovconfigbluetooth.model;

public enum DeviceCommand {
    GET_CONFIG,
    SET_CONFIG,
    READ_LOG,
    READ_FIRMWARE_VERSION,
    DEVICE_CHECK_IN
}
