/*
 * Contract for moving assignments away from one user, and for listing and counting assignments.
 * The transferAll variants take only the source user, while the per-activity variants also name a
 * process and an activity. Only the two transferAll group methods declare GroupNotFoundException.
 */
package com.valdador.pwfl.workflow.assignment;

import com.valdador.pwfl.administration.user.exception.GroupNotFoundException;

import java.util.List;
import java.util.Map;

import org.enhydra.shark.api.client.wfmodel.WfAssignment;

public interface AssignmentService {

	void transferAllToUser(String fromUserId, String toUserId);

	void transferAllToUsers(String fromUserId, List<String> toUserIds);

	void transferAllToGroup(String fromUserId, String groupId) throws GroupNotFoundException;

	void transferAllToGroups(String fromUserId, List<String> groupIds) throws GroupNotFoundException;

	void transferToUser(String processId, String activityId, String fromUserId, String toUserId);

	void transferToUsers(String processId, String activityId, String fromUserId, List<String> toUserIds);

	void transferToGroup(String processId, String activityId, String fromUserId, String groupId);

	void transferToGroups(String processId, String activityId, String fromUserId, List<String> groupIds);

	/**
	 * As transferToGroups; the new assignees are not notified when skipNotifications is set.
	 */
	void transferToGroups(String processId, String activityId, String fromUserId, List<String> groupIds, boolean skipSubstitutions,
			boolean skipNotifications);

	/**
	 * As transferToUsers, within the one process processInstanceId names when it is given; the
	 * assignments made.
	 */
	List<WfAssignment> transferToUsersAndReturnAssignments(String processId, String activityId, String fromUserId, List<String> toUserIds,
			String processInstanceId, boolean skipSubstitutions, boolean skipNotifications);

	/**
	 * Each row is a string-keyed map, and the keys are chosen by the implementation.
	 */
	List<Map<String, Object>> getAssignments(String processId, String activityId, String assignedTo);

	/**
	 * This count takes definition ids and returns long, while the one-argument overload takes only
	 * a user name and returns int.
	 */
	long getAssignmentsCount(String processDefId, String activityDefId, String userName);

	int getAssignmentsCount(String userName);

}
