/*
 * Mutable holder for a process's list of activity layout DTOs. The @ConstructorProperties name
 * lets bean-aware deserializers bind "activities" through the constructor, and
 * ProcessMapper.toElement turns each entry into an ActivityElement.
 */
package com.valdador.pwfl.web.dto.workflow.process.map.element;

import java.beans.ConstructorProperties;
import java.util.List;

import lombok.Builder;

@Builder
public class ProcessElementDto {

    private List<ActivityElementDto> activities;

    @ConstructorProperties("activities")
    public ProcessElementDto(final List<ActivityElementDto> activities) {
        this.activities = activities;
    }

    public List<ActivityElementDto> getActivities() {
        return activities;
    }

    public void setActivities(final List<ActivityElementDto> activities) {
        this.activities = activities;
    }
}
