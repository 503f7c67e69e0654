/*
 * Holds one workflow activity with its process details, start time, assignees and
 * attached-document count. Lombok generates the accessors, builder and constructors, but the
 * hand-written setters replace the generated ones for the start time and assignees.
 */
package com.valdador.pwfl.workflow.activity;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class UserActivityDto {
    private String processId;
    private String processName;
    private String processDescription;
    private String processDefinitionId;
    private String activityId;
    private String activityName;
    private Date activityStart;
    private List<String> assignees;
    private Long attachedDocumentsCount;

    // The start time arrives as epoch milliseconds
    public void setActivityStart(BigInteger activityStart) {
        // Values beyond the long range are truncated, and null throws NullPointerException.
        this.activityStart = new Date(activityStart.longValue());
    }

    // The assignees arrive as a single comma-separated string
    public void setAssignees(String assignees) {
        // The list is fixed-size and entries are not trimmed, so "a, b," gives ["a", " b"] because
        // trailing empty entries are dropped.
        this.assignees = Arrays.asList(assignees.split(","));
    }
}
