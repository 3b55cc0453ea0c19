/*
 * Writes the BleManager into the device list fragment's bluetoothService field from outside the
 * fragment.
 */
package com.talvivan.ovconfigbluetooth.devicelist;

import ble.BleManager;

public final class DeviceListFieldInjector {
  /**
   * Overwrites any value set before; the fragment reads it as soon as it is attached.
   */
  public static void injectField(DeviceListFragment fragment, BleManager bleManager) {
    fragment.bluetoothService = bleManager;
  }
}
