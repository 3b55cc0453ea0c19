package com.talvivan.ovconfig.viewmodel;

import com.talvivan.ovconfig.setup.SetupStep;
import com.talvivan.ovconfigbluetooth.model.BluetoothCommand;

public final class BluetoothCommandSwitchMap {
  /**
   * Four commands get labels 1 to 4. Other BluetoothCommand constants read 0.
   */
  public static final int[] $SwitchMap$com$pfoc$ovconfigbluetooth$model$BluetoothCommand = new int[BluetoothCommand.values().length];
  public static final int[] $SwitchMap$com$pfoc$ovconfig$setup$SetupStep;

  static {
    $SwitchMap$com$pfoc$ovconfigbluetooth$model$BluetoothCommand[BluetoothCommand.GET_CONFIG.ordinal()] = 1;
    $SwitchMap$com$pfoc$ovconfigbluetooth$model$BluetoothCommand[BluetoothCommand.SET_CONFIG.ordinal()] = 2;
    $SwitchMap$com$pfoc$ovconfigbluetooth$model$BluetoothCommand[BluetoothCommand.READ_LOG.ordinal()] = 3;
    $SwitchMap$com$pfoc$ovconfigbluetooth$model$BluetoothCommand[BluetoothCommand.READ_FIRMWARE_VERSION.ordinal()] = 4;
    // These labels differ from ConfigStateSwitchMap: NTP_UPDATE is 4 and EDIT_DEVICE is 5.
    // COMPLETE is unmapped, so it reads 0.
    $SwitchMap$com$pfoc$ovconfig$setup$SetupStep = new int[SetupStep.values().length];
    $SwitchMap$com$pfoc$ovconfig$setup$SetupStep[SetupStep.ADD_DEVICE.ordinal()] = 1;
    $SwitchMap$com$pfoc$ovconfig$setup$SetupStep[SetupStep.WRITE_CONFIG.ordinal()] = 2;
    $SwitchMap$com$pfoc$ovconfig$setup$SetupStep[SetupStep.DEVICE_CHECKIN.ordinal()] = 3;
    $SwitchMap$com$pfoc$ovconfig$setup$SetupStep[SetupStep.NTP_UPDATE.ordinal()] = 4;
    $SwitchMap$com$pfoc$ovconfig$setup$SetupStep[SetupStep.EDIT_DEVICE.ordinal()] = 5;
    $SwitchMap$com$pfoc$ovconfig$setup$SetupStep[SetupStep.FIRMWARE_UPDATE.ordinal()] = 6;
  }
}
