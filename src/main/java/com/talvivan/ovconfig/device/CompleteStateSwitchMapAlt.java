package com.talvivan.ovconfig.device;

import com.talvivan.ovconfig.setup.SetupStep;

public final class CompleteStateSwitchMapAlt {
  /**
   * Maps a SetupStep ordinal to a case label; every step but COMPLETE reads 0.
   */
  public static final int[] $SwitchMap$com$pfoc$ovconfig$setup$SetupStep = new int[SetupStep.values().length];

  static {
    $SwitchMap$com$pfoc$ovconfig$setup$SetupStep[SetupStep.COMPLETE.ordinal()] = 1;
  }
}
