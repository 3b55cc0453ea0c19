/*
 * Lifecycle states a flow can report, beginning with NOT_STARTED.
 */
package com.talvivan.ovconfig.state;

public enum FlowStatus {
   NOT_STARTED,
   STARTED,
   SUCCESS,
   FAILURE;
}
