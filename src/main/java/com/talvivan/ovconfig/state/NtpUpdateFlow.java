package com.talvivan.ovconfig.state;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;

/**
 * This is a fixed two-step flow. firmwareUpdate and deviceLog are only handed to the superclass.
 */
public final class NtpUpdateFlow extends ConfigState {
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

   public NtpUpdateFlow(boolean firmwareUpdate, boolean deviceLog) {
      super(firmwareUpdate, deviceLog);
      this.steps = new ArrayList();
      this.setCallback(FlowStatus.NOT_STARTED);
      // COMPLETE is reached after one reset, and getResult returns null after two.
      CollectionsKt.addAll(this.steps, new FlowStep[]{FlowStep.NTP_UPDATE, FlowStep.COMPLETE});
   }
}
