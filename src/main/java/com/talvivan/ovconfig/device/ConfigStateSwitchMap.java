package com.talvivan.ovconfig.device;

import com.talvivan.ovconfig.setup.SetupStep;

public final class ConfigStateSwitchMap {
  /**
   * Seven steps get labels 1 to 7. Any other SetupStep constant reads 0 and so matches no case.
   */
  public static final int[] $SwitchMap$com$pfoc$ovconfig$setup$SetupStep = new int[SetupStep.values().length];

  static {
    $SwitchMap$com$pfoc$ovconfig$setup$SetupStep[SetupStep.ADD_DEVICE.ordinal()] = 1;
    $SwitchMap$com$pfoc$ovconfig$setup$SetupStep[SetupStep.WRITE_CONFIG.ordinal()] = 2;
    $SwitchMap$com$pfoc$ovconfig$setup$SetupStep[SetupStep.DEVICE_CHECKIN.ordinal()] = 3;
    $SwitchMap$com$pfoc$ovconfig$setup$SetupStep[SetupStep.EDIT_DEVICE.ordinal()] = 4;
    $SwitchMap$com$pfoc$ovconfig$setup$SetupStep[SetupStep.NTP_UPDATE.ordinal()] = 5;
    $SwitchMap$com$pfoc$ovconfig$setup$SetupStep[SetupStep.FIRMWARE_UPDATE.ordinal()] = 6;
    $SwitchMap$com$pfoc$ovconfig$setup$SetupStep[SetupStep.COMPLETE.ordinal()] = 7;
  }
}
