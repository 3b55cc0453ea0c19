/*
 * Step kinds that the flow classes put in order, ending with COMPLETE.
 */
package com.talvivan.ovconfig.state;

public enum FlowStep {
   ADD_DEVICE,
   WRITE_CONFIG,
   DEVICE_CHECKIN,
   EDIT_DEVICE,
   NTP_UPDATE,
   FIRMWARE_UPDATE,
   COMPLETE;
}
