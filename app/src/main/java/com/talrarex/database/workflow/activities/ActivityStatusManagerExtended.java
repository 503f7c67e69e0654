package com.talrarex.database.workflow.activities;

import com.valdador.pwfl.workflow.activity.ActivityStatusType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.enhydra.shark.SharkEngineManager;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.springframework.beans.BeanWrapperImpl;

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
		addActivityStatus(processId, activityId, userId, type, null);
	}

	/**
	 * A status with the reason it gives (a failed acceptance's error); its acceptance time is the
	 * time since the acceptance began processing.
	 */
	public static void addActivityStatus(String processId, String activityId, String userId, ActivityStatusType type,
			String message) {
		List<ActivityStatus> statuses = STATUSES.computeIfAbsent(key(processId, activityId), k -> new CopyOnWriteArrayList<>());
		Date now = new Date();
		long acceptanceTime = 0;
		if (type != ActivityStatusType.PROCESSING) {
			for (int i = statuses.size() - 1; i >= 0; i--) {
				if (statuses.get(i).getTypeAsEnum() == ActivityStatusType.PROCESSING) {
					acceptanceTime = now.getTime() - statuses.get(i).getDate().getTime();
					break;
				}
			}
		}
		statuses.add(new ActivityStatus(processId, activityId, userId, type.getStatusCode(), now, acceptanceTime, message));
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
	 * The current statuses of the activities the user accepted, with their names, ordered by a
	 * property of ActivityStatusExtended (by date when none is given), one page of them.
	 */
	public static List<ActivityStatusExtended> getAllActivitiesCurrentStatusWithNames(String userName, Integer start,
			Integer limit, String sortBy, boolean ascending) {
		return getActivitiesCurrentStatusWithNames(userName, ActivityStatusType.values(), start, limit, sortBy, ascending);
	}

	public static Long countAllActivitiesCurrentStatus(String userName) {
		return countActivitiesCurrentStatus(userName, ActivityStatusType.values());
	}

	/** As above, of the statuses of the given types. */
	public static List<ActivityStatusExtended> getActivitiesCurrentStatusWithNames(String userName,
			ActivityStatusType[] types, Integer start, Integer limit, String sortBy, boolean ascending) {
		List<ActivityStatusExtended> statuses = currentStatuses(userName, types).map(status -> {
			WfActivity activity = SharkEngineManager.getInstance().findActivity(status.getActivityId());
			return new ActivityStatusExtended(status, activity == null ? null : activity.name(),
					activity == null ? null : activity.container().name());
		}).collect(Collectors.toList());
		Comparator<ActivityStatusExtended> order = Comparator.comparing(
				status -> (Comparable) new BeanWrapperImpl(status).getPropertyValue(StringUtils.isBlank(sortBy) ? "date" : sortBy),
				Comparator.nullsFirst(Comparator.naturalOrder()));
		statuses.sort(ascending ? order : order.reversed());
		int from = Math.min(start == null ? 0 : start, statuses.size());
		int to = limit == null ? statuses.size() : Math.min(from + limit, statuses.size());
		return new ArrayList<>(statuses.subList(from, to));
	}

	public static Long countActivitiesCurrentStatus(String userName, ActivityStatusType[] types) {
		return currentStatuses(userName, types).count();
	}

	private static Stream<ActivityStatus> currentStatuses(String userName, ActivityStatusType[] types) {
		List<ActivityStatusType> wanted = Arrays.asList(types);
		return STATUSES.values().stream()
				.map(statuses -> statuses.isEmpty() ? null : statuses.get(statuses.size() - 1))
				.filter(status -> status != null && userName.equals(status.getUserId()) && wanted.contains(status.getTypeAsEnum()));
	}

	/**
	 * The last status the activity reached, or null when it has none.
	 */
	public static ActivityStatus getActivityCurrentStatus(String processId, String activityId) {
		List<ActivityStatus> statuses = STATUSES.getOrDefault(key(processId, activityId), List.of());
		return statuses.isEmpty() ? null : statuses.get(statuses.size() - 1);
	}

}
