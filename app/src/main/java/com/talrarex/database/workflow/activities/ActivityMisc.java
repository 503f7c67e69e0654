package com.talrarex.database.workflow.activities;

import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.activity.ActivityFinder;
import com.valdador.pwfl.workflow.activity.UserActivity;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The open activities assigned to a user as rows of the work list: each a map of activid, procid,
 * procname, procdescr, actname and actstarttime (milliseconds). "New" activities are those the
 * user has not accepted yet. The order is given as an ORDER BY clause over those columns.
 */
public final class ActivityMisc {

    /** The row columns and the properties of UserActivity they show. */
    private static final Map<String, String> COLUMNS = new HashMap<>();

    static {
        COLUMNS.put("activid", "activityId");
        COLUMNS.put("procid", "processId");
        COLUMNS.put("procname", "processName");
        COLUMNS.put("procdescr", "processDescription");
        COLUMNS.put("actname", "activityName");
        COLUMNS.put("actstarttime", "activityStart");
    }

    private ActivityMisc() {
    }

    public static int countNewActivitiesAssignedToUser(String userName) {
        return (int) finder().countNewActivitiesAssignedToUserForProcessDefinitions(userName, null, null);
    }

    public static List<Map<String, Object>> getNewActivitiesAssignedToUser(String userName, String orderBy, int start,
            int limit) {
        String[] order = order(orderBy);
        return rows(finder().findNewActivitiesAssignedToUserForProcessDefinitions(userName, null, null, start, limit,
                order[0], SortDirection.valueOf(order[1])));
    }

    /**
     * The open activities assigned to the user that arrived at startedSince (milliseconds; 0: any
     * time), of the process definition and activity definition named (null: any).
     */
    public static int countActivitiesAssignedToUser(String userName, Long startedSince, String processDefId,
            String activityDefId) {
        return assigned(userName, startedSince, processDefId, activityDefId, null).size();
    }

    public static List<Map<String, Object>> getActivitiesAssignedToUser(String userName, String orderBy, int start,
            int limit, Long startedSince, String processDefId, String activityDefId) {
        List<UserActivity> activities = assigned(userName, startedSince, processDefId, activityDefId, orderBy);
        int from = Math.min(start, activities.size());
        int to = (int) Math.min((long) from + limit, activities.size());
        return rows(new CountedResult<>(activities.size(), activities.subList(from, to)));
    }

    private static List<UserActivity> assigned(String userName, Long startedSince, String processDefId,
            String activityDefId, String orderBy) {
        String[] order = order(orderBy);
        List<String> processDefIds = processDefId == null ? null : Collections.singletonList(processDefId);
        return finder().findActivitiesAssignedToUserForProcessDefinitions(userName, null, processDefIds, null, null,
                order[0], SortDirection.valueOf(order[1])).getData().stream()
                .filter(activity -> startedSince == null || activity.getActivityStart().getTime() >= startedSince)
                .filter(activity -> activityDefId == null || activityDefId.equals(activity.getActivityDefinitionId()))
                .collect(Collectors.toList());
    }

    /** The property and direction an ORDER BY clause names, by default the arrival time, newest first. */
    private static String[] order(String orderBy) {
        String[] words = orderBy == null ? new String[0]
                : orderBy.trim().replaceFirst("(?i)^ORDER\\s+BY\\s*", "").trim().split("\\s+");
        String column = words.length > 0 && !words[0].isEmpty() && !"null".equals(words[0]) ? words[0].toLowerCase() : "actstarttime";
        String property = COLUMNS.get(column);
        if (property == null) {
            throw new IllegalArgumentException("Not a column of the work list: " + column);
        }
        String direction = words.length > 1 && "ASC".equalsIgnoreCase(words[1]) ? "ASC" : "DESC";
        return new String[] {property, direction};
    }

    private static List<Map<String, Object>> rows(CountedResult<UserActivity> activities) {
        return activities.getData().stream().map(activity -> {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("activid", activity.getActivityId());
            row.put("procid", activity.getProcessId());
            row.put("procname", activity.getProcessName());
            row.put("procdescr", activity.getProcessDescription());
            row.put("actname", activity.getActivityName());
            row.put("actstarttime", activity.getActivityStart().getTime());
            return row;
        }).collect(Collectors.toList());
    }

    private static ActivityFinder finder() {
        return SpringContext.getBean(ActivityFinder.class);
    }
}
