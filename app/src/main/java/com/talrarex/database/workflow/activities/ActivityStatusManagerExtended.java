package com.talrarex.database.workflow.activities;

import com.valdador.pwfl.workflow.activity.ActivityStatusType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The statuses activities reach while they are accepted, in the order they were reached, per
 * process and activity.
 */
public final class ActivityStatusManagerExtended {

	private static final Map<String, List<ActivityStatus>> STATUSES = new ConcurrentHashMap<>();

	private ActivityStatusManagerExtended() {
	}

	private static String key(String processId, String activityId) {
		return processId + "/" + activityId;
	}

	public static void addActivityStatus(String processId, String activityId, String userId, ActivityStatusType type) {
		STATUSES.computeIfAbsent(key(processId, activityId), k -> new ArrayList<>())
				.add(new ActivityStatus(processId, activityId, userId, type.getStatusCode(), new Date()));
	}

	/**
	 * Marks as failed every activity whose acceptance was still processing, e.g. when the server
	 * stopped during it.
	 */
	public static void restoreProcessingTasks() {
		for (List<ActivityStatus> statuses : STATUSES.values()) {
			ActivityStatus current = statuses.isEmpty() ? null : statuses.get(statuses.size() - 1);
			if (current != null && current.getTypeAsEnum() == ActivityStatusType.PROCESSING) {
				addActivityStatus(current.getProcessId(), current.getActivityId(), current.getUserId(), ActivityStatusType.FAILED);
			}
		}
	}

	public static List<ActivityStatus> getActivityStatuses(String processId, String activityId) {
		return new ArrayList<>(STATUSES.getOrDefault(key(processId, activityId), List.of()));
	}

	/**
	 * The last status the activity reached, or null when it has none.
	 */
	public static ActivityStatus getActivityCurrentStatus(String processId, String activityId) {
		List<ActivityStatus> statuses = STATUSES.getOrDefault(key(processId, activityId), List.of());
		return statuses.isEmpty() ? null : statuses.get(statuses.size() - 1);
	}

}
