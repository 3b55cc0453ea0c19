/*
 * Listener for device events (connect, start, done, reset, disconnect, error, name and firmware
 * version), plus a getter for a status string.
 */
package com.talvivan.ovconfigbluetooth.model;

public interface DeviceCallback {
    void onConnected();

    void onError(String error);

    void onDeviceName(String deviceName);

    void onDisconnected();

    void onStart();

    String getStatus();

    void onDone();

    void onFirmwareVersion(String firmwareVersion);

    void onReset();
}
