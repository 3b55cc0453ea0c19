/*
 * Lookup table from a FlowStep's ordinal to an int case label, filled once when the class
 * initializes. The array is sized from FlowStep.values(), so every constant has a slot, and unset
 * slots stay 0 by Java's array default.
 */
package com.talvivan.ovconfig.device;

import com.talvivan.ovconfig.state.FlowStep;

public final class ConfigStateSwitchMap {
  /**
   * Seven steps get labels 1 to 7. Any other FlowStep constant reads 0 and so matches no case.
   */
  public static final int[] $SwitchMap$com$pfoc$ovconfig$setup$SetupStep = new int[FlowStep.values().length];

  static {
    $SwitchMap$com$pfoc$ovconfig$setup$SetupStep[FlowStep.ADD_DEVICE.ordinal()] = 1;
    $SwitchMap$com$pfoc$ovconfig$setup$SetupStep[FlowStep.WRITE_CONFIG.ordinal()] = 2;
    $SwitchMap$com$pfoc$ovconfig$setup$SetupStep[FlowStep.DEVICE_CHECKIN.ordinal()] = 3;
    $SwitchMap$com$pfoc$ovconfig$setup$SetupStep[FlowStep.EDIT_DEVICE.ordinal()] = 4;
    $SwitchMap$com$pfoc$ovconfig$setup$SetupStep[FlowStep.NTP_UPDATE.ordinal()] = 5;
    $SwitchMap$com$pfoc$ovconfig$setup$SetupStep[FlowStep.FIRMWARE_UPDATE.ordinal()] = 6;
    // COMPLETE gets 7 here but 1 in the COMPLETE-only tables, so a label only has meaning against
    // the array it came from.
    $SwitchMap$com$pfoc$ovconfig$setup$SetupStep[FlowStep.COMPLETE.ordinal()] = 7;
  }
}
