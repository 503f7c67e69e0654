/*
 * Holds the activity criteria of the advanced search form as a mutable bean whose getters and
 * setters Lombok generates.
 */
package com.valdador.pwfl.web.search.model;

import lombok.Data;

/** The activity fields of the advanced search form; a field not sent is empty. */
@Data
public class ActivityDetailsSearchModelDto {
    /**
     * Each criterion starts as an empty ValueSearchModelDto rather than null. A form that leaves
     * one out still yields an object with no value, no active range and its column off.
     */
    private ValueSearchModelDto name = new ValueSearchModelDto();
    private ValueSearchModelDto state = new ValueSearchModelDto();
    private ValueSearchModelDto performer = new ValueSearchModelDto();
    private ValueSearchModelDto createdDate = new ValueSearchModelDto();
    private ValueSearchModelDto finishedDate = new ValueSearchModelDto();
    private ValueSearchModelDto deadlineTimeDays = new ValueSearchModelDto();
    private ValueSearchModelDto deadlineName = new ValueSearchModelDto();
    /**
     * Both flags default to false, so a form without them does not limit the search to activities
     * to open or to the user's own activities.
     */
    private boolean onlyActivitiesToOpen;
    private boolean onlyMyActivities;
}
