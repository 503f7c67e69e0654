/*
 * Converts between assignment rows held as maps keyed by lower-case column names and a mutable
 * bean with six string fields. The list overloads pass each element through the single-item
 * converters, keeping the list order. Reading turns each value into its string form, and writing
 * puts all six keys back. A map sent through both directions therefore keeps only these six keys,
 * with string or null values.
 */
package com.valdador.pwfl.workflow.assignment;

import java.beans.ConstructorProperties;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public class UserAssignmentDto {

    private String username;
    private String activityDefId;
    private String processDefId;
    private String activityId;
    private String processId;
    private String state;

    public static List<UserAssignmentDto> convertToDto(List<Map<String, Object>> assignments) {
        return assignments.stream().map(UserAssignmentDto::convertToDto).collect(Collectors.toList());
    }

    /**
     * Each value is read with Objects.toString and a null default, so a missing key and a null
     * value both give null, while a non-string value such as the number 42 becomes "42".
     */
    public static UserAssignmentDto convertToDto(Map<String, Object> assignment) {
        String username = Objects.toString(assignment.get("resourceid"), null);
        String processDefId = Objects.toString(assignment.get("processdefinitionid"), null);
        String activityDefId = Objects.toString(assignment.get("activitydefinitionid"), null);
        String activityId = Objects.toString(assignment.get("activityid"), null);
        // The process id is read from the activity's process column; convertToMap writes it back
        // under the same key.
        String processId = Objects.toString(assignment.get("activityprocessid"), null);
        String state = Objects.toString(assignment.get("state"), null);

        // Arguments follow the constructor order, activity definition before process definition,
        // which differs from the order the values were read in.
        return new UserAssignmentDto(username, activityDefId, processDefId, activityId, processId, state);
    }

    public static List<Map<String, Object>> convertToMap(List<UserAssignmentDto> assignments) {
        return assignments.stream().map(UserAssignmentDto::convertToMap).collect(Collectors.toList());
    }

    /**
     * Every key is put even when its field is null, since HashMap holds null values, so the result
     * always has exactly six entries.
     */
    private static Map<String, Object> convertToMap(UserAssignmentDto assignment) {
        Map<String, Object> map = new HashMap<>();
        map.put("resourceid", assignment.getUsername());
        map.put("processdefinitionid", assignment.getProcessDefId());
        map.put("activitydefinitionid", assignment.getActivityDefId());
        map.put("activityid", assignment.getActivityId());
        map.put("activityprocessid", assignment.getProcessId());
        map.put("state", assignment.getState());
        return map;
    }

    public String getUsername() {
        return username;
    }

    public String getActivityDefId() {
        return activityDefId;
    }

    public String getProcessDefId() {
        return processDefId;
    }

    public String getActivityId() {
        return activityId;
    }

    public String getProcessId() {
        return processId;
    }

    public String getState() {
        return state;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setActivityDefId(String activityDefId) {
        this.activityDefId = activityDefId;
    }

    public void setProcessDefId(String processDefId) {
        this.processDefId = processDefId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public void setState(String state) {
        this.state = state;
    }

    public UserAssignmentDto() {
    }

    /**
     * Bean-binding tools match these names to constructor arguments by position, so they must stay
     * in the same order as the parameters.
     */
    @ConstructorProperties({"username", "activityDefId", "processDefId", "activityId", "processId", "state"})
    public UserAssignmentDto(String username, String activityDefId, String processDefId, String activityId, String processId, String state) {
        this.username = username;
        this.activityDefId = activityDefId;
        this.processDefId = processDefId;
        this.activityId = activityId;
        this.processId = processId;
        this.state = state;
    }
}
