/*
 * Carries a resource group's id, name, description and nullable parent group id.
 */
package com.valdador.pwfl.calendar.resource;

public record CalendarResourceGroupDto(
        long id,
        String name,
        String description,
        Long parentResourceGroupId
) {
}
