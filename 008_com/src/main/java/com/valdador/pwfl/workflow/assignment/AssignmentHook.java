/*
 * Callback told that a process activity's assignment moved to a set of recipients.
 */
package com.valdador.pwfl.workflow.assignment;

import java.util.Set;

public interface AssignmentHook {

    void assignmentTransferred(String processId, String activityId, Set<String> recipients);

}
