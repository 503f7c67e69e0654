/*
 * Every transfer method turns its target into a list of user names, directly or through the
 * groups' members, and hands it to transfer, which walks the open activities chosen by
 * activities() and rewrites each one's assignment list under that activity's lock. The query and
 * count methods reuse the same activity selection. The activities are read from the engine
 * singleton's process list on every call, so nothing is cached here.
 */
package com.valdador.pwfl.workflow.assignment;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.administration.user.exception.GroupNotFoundException;
import com.valdador.pwfl.hook.HookRegistry;
import com.valdador.pwfl.workflow.activity.ActivityServiceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.enhydra.shark.SharkEngineManager;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfAssignment;
import org.enhydra.shark.api.client.wfmodel.WfResource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Moves the engine's assignments of open activities from one user to other users, or to the members
 * of groups. A process id names a process or a process definition, an activity id an activity or an
 * activity definition (the deactivation of a user passes definitions). The assignment hooks hear of
 * every activity transferred.
 */
@Service
@Transactional
public class AssignmentServiceImpl implements AssignmentService {

	@Autowired
	private UserService userService;

	@Autowired
	private HookRegistry hookRegistry;

	/**
	 * A null argument switches its filter off. A process or activity matches by its own key or by
	 * its definition's id, so a definition id selects every instance of it. Each process's
	 * activity list is copied before streaming, so the stream reads a snapshot rather than the
	 * live list.
	 */
	private Stream<WfActivity> activities(String processId, String activityId, String assignedTo) {
		return SharkEngineManager.getInstance().getProcesses().stream()
				.filter(p -> processId == null || processId.equals(p.key()) || processId.equals(p.getDefinition().getId()))
				.flatMap(p -> new ArrayList<>(p.getActivities()).stream())
				.filter(ActivityServiceImpl::isOpen)
				.filter(a -> activityId == null || activityId.equals(a.key()) || activityId.equals(a.getDefinition().getId()))
				.filter(a -> assignedTo == null || ActivityServiceImpl.isAssigned(a, assignedTo));
	}

	/**
	 * Used by the public methods that have no notification flag, so they always notify the hooks.
	 */
	private void transfer(String processId, String activityId, String fromUserId, List<String> toUserIds) {
		transfer(processId, activityId, fromUserId, toUserIds, true);
	}

	/** The assignments made; the assignment hooks hear of them when notify is set. */
	private List<WfAssignment> transfer(String processId, String activityId, String fromUserId, List<String> toUserIds, boolean notify) {
		List<WfAssignment> made = new ArrayList<>();
		// The matching activities are collected before any is changed, so the set to work on is
		// fixed before assignments are removed.
		for (WfActivity activity : activities(processId, activityId, fromUserId).collect(Collectors.toList())) {
			// Only users newly assigned here go in, in the order of toUserIds; these are what the
			// hook hears.
			Set<String> recipients = new LinkedHashSet<>();
			// The removal and additions on one activity are not interleaved with other code that
			// locks the same activity.
			synchronized (activity) {
				List<WfAssignment> assignments = activity.getAssignments();
				assignments.removeIf(a -> a.assignee().resource_key().equals(fromUserId));
				// If the activity's resource user name is the user losing it, it is cleared as
				// well.
				if (fromUserId.equals(activity.getResourceUsername())) {
					activity.setResourceUsername(null);
				}
				for (String user : toUserIds) {
					// A user already holding an assignment is skipped, so duplicates do nothing:
					// with toUserIds [b, b, c] and c already assigned, only b gets a new
					// assignment and recipients is {b}. An empty list only removes the old user.
					if (assignments.stream().noneMatch(a -> a.assignee().resource_key().equals(user))) {
						WfAssignment assignment = new WfAssignment(activity, new WfResource(user));
						assignments.add(assignment);
						made.add(assignment);
						recipients.add(user);
					}
				}
			}
			// The hook runs once for each activity touched, outside the lock, even when recipients
			// is empty.
			if (notify) {
				hookRegistry.invoke(AssignmentHook.class).assignmentTransferred(activity.container().key(), activity.key(), recipients);
			}
		}
		return made;
	}

	/**
	 * Union of the groups' user names, without repeats, in the order first met: groups {a, b} and
	 * {b, c} give [a, b, c]. An unknown group throws before any assignment is changed.
	 */
	private List<String> members(List<String> groupIds) throws GroupNotFoundException {
		List<String> users = new ArrayList<>();
		for (String groupId : groupIds) {
			UserGroup group = userService.getGroup(groupId, "users");
			if (group == null) {
				throw new GroupNotFoundException(groupId);
			}
			group.getUsers().stream().map(User::getUserName).filter(u -> !users.contains(u)).forEach(users::add);
		}
		return users;
	}

	/**
	 * For the methods whose signatures do not declare GroupNotFoundException; the unknown group
	 * surfaces as an IllegalArgumentException.
	 */
	private List<String> membersOf(List<String> groupIds) {
		try {
			return members(groupIds);
		} catch (GroupNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public void transferAllToUser(String fromUserId, String toUserId) {
		transfer(null, null, fromUserId, List.of(toUserId));
	}

	@Override
	public void transferAllToUsers(String fromUserId, List<String> toUserIds) {
		transfer(null, null, fromUserId, toUserIds);
	}

	@Override
	public void transferAllToGroup(String fromUserId, String groupId) throws GroupNotFoundException {
		transfer(null, null, fromUserId, members(List.of(groupId)));
	}

	@Override
	public void transferAllToGroups(String fromUserId, List<String> groupIds) throws GroupNotFoundException {
		transfer(null, null, fromUserId, members(groupIds));
	}

	@Override
	public void transferToUser(String processId, String activityId, String fromUserId, String toUserId) {
		transfer(processId, activityId, fromUserId, List.of(toUserId));
	}

	@Override
	public void transferToUsers(String processId, String activityId, String fromUserId, List<String> toUserIds) {
		transfer(processId, activityId, fromUserId, toUserIds);
	}

	@Override
	public void transferToGroup(String processId, String activityId, String fromUserId, String groupId) {
		transfer(processId, activityId, fromUserId, membersOf(List.of(groupId)));
	}

	@Override
	public void transferToGroups(String processId, String activityId, String fromUserId, List<String> groupIds) {
		transfer(processId, activityId, fromUserId, membersOf(groupIds));
	}

	/** Substitutions are not followed by any transfer here, so skipSubstitutions changes nothing. */
	@Override
	public void transferToGroups(String processId, String activityId, String fromUserId, List<String> groupIds, boolean skipSubstitutions,
			boolean skipNotifications) {
		// skipNotifications is inverted into the notify flag.
		transfer(processId, activityId, fromUserId, membersOf(groupIds), !skipNotifications);
	}

	@Override
	public List<WfAssignment> transferToUsersAndReturnAssignments(String processId, String activityId, String fromUserId, List<String> toUserIds,
			String processInstanceId, boolean skipSubstitutions, boolean skipNotifications) {
		// A process instance id, when given, takes the place of processId as the process filter.
		return transfer(processInstanceId != null ? processInstanceId : processId, activityId, fromUserId, toUserIds, !skipNotifications);
	}

	/**
	 * One map an assignment, with the keys UserAssignmentDto reads; a null argument does not filter.
	 */
	@Override
	public List<Map<String, Object>> getAssignments(String processId, String activityId, String assignedTo) {
		List<Map<String, Object>> rows = new ArrayList<>();
		activities(processId, activityId, assignedTo).forEach(activity -> {
			// The assignment list is copied before it is read.
			for (WfAssignment assignment : new ArrayList<>(activity.getAssignments())) {
				String user = assignment.assignee().resource_key();
				// The activities are already filtered by assignedTo; this keeps only that user's
				// rows. With a null assignedTo, each assignment of each matched activity gives one
				// row.
				if (assignedTo == null || assignedTo.equals(user)) {
					Map<String, Object> row = new HashMap<>();
					row.put("resourceid", user);
					row.put("processdefinitionid", activity.container().getDefinition().getId());
					row.put("activitydefinitionid", activity.getDefinition().getId());
					row.put("activityid", activity.key());
					row.put("activityprocessid", activity.container().key());
					row.put("state", activity.state());
					rows.add(row);
				}
			}
		});
		return rows;
	}

	@Override
	public long getAssignmentsCount(String processDefId, String activityDefId, String userName) {
		// Counts matching open activities, one per activity however many assignments it has.
		return activities(processDefId, activityDefId, userName).count();
	}

	@Override
	public int getAssignmentsCount(String userName) {
		// The long count is narrowed to int.
		return (int) activities(null, null, userName).count();
	}

}
