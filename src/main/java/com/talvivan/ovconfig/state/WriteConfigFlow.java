package com.talvivan.ovconfig.state;

import java.util.ArrayList;

/**
 * Steps run in list order from position 0. Once reset moves past the last step, getResult returns
 * null.
 */
public final class WriteConfigFlow extends ConfigState {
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

   public WriteConfigFlow(boolean firmwareUpdate, boolean deviceLog) {
      super(firmwareUpdate, deviceLog);
      this.steps = new ArrayList();
      this.setCallback(FlowStatus.NOT_STARTED);
      this.steps.add(FlowStep.WRITE_CONFIG);
      // Without firmware the steps are WRITE_CONFIG, COMPLETE.
      if (firmwareUpdate) {
         this.steps.add(FlowStep.FIRMWARE_UPDATE);
      }

      this.steps.add(FlowStep.COMPLETE);
   }
}
