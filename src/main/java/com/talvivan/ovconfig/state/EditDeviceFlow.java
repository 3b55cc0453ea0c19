/*
 * Ordered step list for editing a device: edit the device first, then write config, an optional
 * firmware update, and complete. getResult returns the current step and reset advances it,
 * returning null past the end. With firmwareUpdate true there are four steps, so four reset calls
 * exhaust the list.
 */
package com.talvivan.ovconfig.state;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;

public final class EditDeviceFlow extends ConfigState {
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

   /**
    * The initial status is set to NOT_STARTED before the steps are filled.
    */
   public EditDeviceFlow(boolean firmwareUpdate, boolean deviceLog) {
      super(firmwareUpdate, deviceLog);
      this.steps = new ArrayList();
      this.setCallback(FlowStatus.NOT_STARTED);
      CollectionsKt.addAll(this.steps, new FlowStep[]{FlowStep.EDIT_DEVICE, FlowStep.WRITE_CONFIG});
      if (firmwareUpdate) {
         this.steps.add(FlowStep.FIRMWARE_UPDATE);
      }

      this.steps.add(FlowStep.COMPLETE);
   }
}
