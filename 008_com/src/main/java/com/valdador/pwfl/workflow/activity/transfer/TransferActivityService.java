/*
 * Declares three ways to transfer one activity of a process: to a map of string keys to user sets,
 * to one transfer user given the assigned users, or to a plain user set.
 */
package com.valdador.pwfl.workflow.activity.transfer;

import java.util.Map;
import java.util.Set;

public interface TransferActivityService {
    public void transfer(String processId, String activityId, Map<String, Set<String>> usersForAssignUsersByRoles, boolean forceSharkService);

    public void transfer(String processId, String activityId, String transferUserId,
                         Set<String> assignedUsers, boolean forceSharkService);

    public void transfer(String processId, String activityId, Set<String> users, boolean forceSharkService);
}
