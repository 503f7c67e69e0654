/*
 * Immutable pair of a process id and an activity id.
 */
package com.valdador.pwfl.archive;

public record ProcessActivity(String processId, String activityId) { }
