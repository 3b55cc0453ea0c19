/*
 * Ordered step list for adding a device: write config, add the device, an optional firmware
 * update, then complete. getResult returns the current step and reset advances it. For example,
 * with firmwareUpdate false there are three steps, and after three reset calls getResult returns
 * null. deviceLog is only passed to the superclass.
 */
package com.talvivan.ovconfig.state;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;

public final class AddDeviceFlow extends ConfigState {
   private ArrayList<FlowStep> steps;
   /**
    * Starts at zero by default and only ever increases, so steps are never revisited.
    */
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

   public AddDeviceFlow(boolean firmwareUpdate, boolean deviceLog) {
      super(firmwareUpdate, deviceLog);
      this.steps = new ArrayList();
      this.setCallback(FlowStatus.NOT_STARTED);
      CollectionsKt.addAll(this.steps, new FlowStep[]{FlowStep.WRITE_CONFIG, FlowStep.ADD_DEVICE});
      if (firmwareUpdate) {
         this.steps.add(FlowStep.FIRMWARE_UPDATE);
      }

      this.steps.add(FlowStep.COMPLETE);
   }
}
