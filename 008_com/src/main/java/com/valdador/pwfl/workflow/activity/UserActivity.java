/*
 * Carries one activity's data together with its process's identity and definition, its start time,
 * state, deadline flag and assignees; Lombok generates the builder, getters and setters.
 */
package com.valdador.pwfl.workflow.activity;

import java.util.Date;
import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Builder
public class UserActivity {
    private String processId;
    private String processName;
    private String processDescription;

    private String processDefinitionId;
    private String activityId;
    private String activityDefinitionId;
    private String activityName;
    private Date activityStart;
    private ActivityState activityState;
    private boolean deadlineExceeded;
    private List<UserActivityAssignee> assignees;
    private boolean newActivity;
}
