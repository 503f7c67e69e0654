/*
 * Holds one activity assigned to a user, together with its process, and builds it from an
 * assignment row given as a map of column names to values.
 */
package com.valdador.pwfl.web.dto.activity;

import lombok.Setter;

import java.util.Date;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Setter
@Getter
@AllArgsConstructor
public class UserActivitiesDto {

    private String processId;

    private String processName;

    private String processDescription;

    private String activityId;

    private String activityName;

    private Date activityStart;

    public UserActivitiesDto() {
    }

    public static UserActivitiesDto build(Map<String, Object> assignment) {
        String assignmentId = (String) assignment.get("activid");
        String processId = (String) assignment.get("procid");
        String processName = (String) assignment.get("procname");
        String processDescription = (String) assignment.get("procdescr");
        String activityName = (String) assignment.get("actname");

        Long activityStartTime = (Long) assignment.get("actstarttime");

        return new UserActivitiesDto(
                processId,
                processName,
                processDescription,
                assignmentId,
                activityName,
                new Date(activityStartTime)
        );
    }
}
