/*
 * Lists three possible intentions, with UNKNOWN_ACTION available as a distinct value.
 */
package com.valdador.pwfl.workflow.process.map.builder.intention;

public enum UserIntention {
    UNKNOWN_ACTION,
    CREATE_PROCESS_FROM_NAME,
    CREATE_PROCESS_WITH_DETAILS
}
