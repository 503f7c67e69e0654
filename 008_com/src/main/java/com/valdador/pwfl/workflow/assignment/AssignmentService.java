package com.valdador.pwfl.workflow.assignment;

import com.valdador.pwfl.administration.user.exception.GroupNotFoundException;

import java.util.List;
import java.util.Map;

/**
 * Moves work from one user to users or groups, either everything or one activity of one process.
 */
public interface AssignmentService {

	void transferAllToUser(String fromUserId, String toUserId);

	void transferAllToUsers(String fromUserId, List<String> toUserIds);

	/**
	 * Only the transfer-all group methods declare GroupNotFoundException; the per-activity group
	 * transfers declare no checked exception.
	 */
	void transferAllToGroup(String fromUserId, String groupId) throws GroupNotFoundException;

	void transferAllToGroups(String fromUserId, List<String> groupIds) throws GroupNotFoundException;

	void transferToUser(String processId, String activityId, String fromUserId, String toUserId);

	void transferToUsers(String processId, String activityId, String fromUserId, List<String> toUserIds);

	void transferToGroup(String processId, String activityId, String fromUserId, String groupId);

	void transferToGroups(String processId, String activityId, String fromUserId, List<String> groupIds);

	List<Map<String, Object>> getAssignments(String processId, String activityId, String assignedTo);

	long getAssignmentsCount(String processDefId, String activityDefId, String userName);

	int getAssignmentsCount(String userName);

}
