package com.talvivan.ovconfig.device;

import com.talvivan.ovconfig.state.FlowStep;

public final class CompleteStateSwitchMapAlt {
  /**
   * Maps a FlowStep ordinal to a case label; every step but COMPLETE reads 0.
   */
  public static final int[] $SwitchMap$com$pfoc$ovconfig$setup$SetupStep = new int[FlowStep.values().length];

  static {
    $SwitchMap$com$pfoc$ovconfig$setup$SetupStep[FlowStep.COMPLETE.ordinal()] = 1;
  }
}
