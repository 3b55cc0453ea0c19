/*
 * Two int lookup tables are filled in the static initializer, one indexed by DeviceCommand ordinal
 * and one by FlowStep ordinal. Each maps a listed constant to a case label and leaves every
 * unlisted constant at 0.
 */
package com.talvivan.ovconfig.viewmodel;

import com.talvivan.ovconfig.state.FlowStep;
import com.talvivan.ovconfigbluetooth.model.DeviceCommand;

public final class BluetoothCommandSwitchMap {
  /**
   * Four commands get labels 1 to 4. Other DeviceCommand constants read 0.
   */
  public static final int[] $SwitchMap$com$pfoc$ovconfigbluetooth$model$BluetoothCommand = new int[DeviceCommand.values().length];
  /**
   * This is a blank final, so the static block must assign it exactly once, and that assignment
   * has to come before the lines that fill it.
   */
  public static final int[] $SwitchMap$com$pfoc$ovconfig$setup$SetupStep;

  static {
    $SwitchMap$com$pfoc$ovconfigbluetooth$model$BluetoothCommand[DeviceCommand.GET_CONFIG.ordinal()] = 1;
    $SwitchMap$com$pfoc$ovconfigbluetooth$model$BluetoothCommand[DeviceCommand.SET_CONFIG.ordinal()] = 2;
    $SwitchMap$com$pfoc$ovconfigbluetooth$model$BluetoothCommand[DeviceCommand.READ_LOG.ordinal()] = 3;
    $SwitchMap$com$pfoc$ovconfigbluetooth$model$BluetoothCommand[DeviceCommand.READ_FIRMWARE_VERSION.ordinal()] = 4;
    $SwitchMap$com$pfoc$ovconfig$setup$SetupStep = new int[FlowStep.values().length];
    $SwitchMap$com$pfoc$ovconfig$setup$SetupStep[FlowStep.ADD_DEVICE.ordinal()] = 1;
    $SwitchMap$com$pfoc$ovconfig$setup$SetupStep[FlowStep.WRITE_CONFIG.ordinal()] = 2;
    $SwitchMap$com$pfoc$ovconfig$setup$SetupStep[FlowStep.DEVICE_CHECKIN.ordinal()] = 3;
    // NTP_UPDATE is 4 and EDIT_DEVICE is 5 here, the reverse of ConfigStateSwitchMap. COMPLETE is
    // never set in this table and reads 0.
    $SwitchMap$com$pfoc$ovconfig$setup$SetupStep[FlowStep.NTP_UPDATE.ordinal()] = 4;
    $SwitchMap$com$pfoc$ovconfig$setup$SetupStep[FlowStep.EDIT_DEVICE.ordinal()] = 5;
    $SwitchMap$com$pfoc$ovconfig$setup$SetupStep[FlowStep.FIRMWARE_UPDATE.ordinal()] = 6;
  }
}
