package com.talvivan.ovconfig.state;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;

/**
 * This is a fixed two-step flow. firmwareUpdate only reaches the superclass and never adds a step
 * here.
 */
public final class DeviceCheckinFlow extends ConfigState {
   private ArrayList<FlowStep> steps;
   private int position;

   // Current step, or null once every step has been passed.
   @Override
   public FlowStep getResult() {
      return position < steps.size() ? steps.get(position) : null;
   }

   // Moves on to the next step.
   @Override
   public void reset() {
      ++this.position;
   }

   public DeviceCheckinFlow(boolean firmwareUpdate, boolean deviceLog) {
      super(firmwareUpdate, deviceLog);
      this.steps = new ArrayList();
      this.setCallback(FlowStatus.NOT_STARTED);
      // After two reset calls, getResult returns null.
      CollectionsKt.addAll(this.steps, new FlowStep[]{FlowStep.DEVICE_CHECKIN, FlowStep.COMPLETE});
   }
}
