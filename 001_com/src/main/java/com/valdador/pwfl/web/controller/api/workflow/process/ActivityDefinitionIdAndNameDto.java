/*
 * Mutable holder pairing an activity definition id with its activity name, built either empty and
 * filled through setters or in one step through the two-argument constructor.
 */
package com.valdador.pwfl.web.controller.api.workflow.process;

import java.beans.ConstructorProperties;

class ActivityDefinitionIdAndNameDto {
    /**
     * Both fields are package-private, so code in this package can set them without the setters.
     */
    String activityDefinitionId;
    String activityName;

    public String getActivityDefinitionId() {
        return activityDefinitionId;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityDefinitionId(final String activityDefinitionId) {
        this.activityDefinitionId = activityDefinitionId;
    }

    public void setActivityName(final String activityName) {
        this.activityName = activityName;
    }

    /**
     * The names must stay in parameter order, id then name, so that tools reading this annotation
     * bind each argument to the right property.
     */
    @ConstructorProperties({"activityDefinitionId", "activityName",})
    public ActivityDefinitionIdAndNameDto(final String activityDefinitionId, final String activityName) {
        this.activityDefinitionId = activityDefinitionId;
        this.activityName = activityName;
    }

    /**
     * Leaves both fields null until the setters are called.
     */
    public ActivityDefinitionIdAndNameDto() {
    }
}
