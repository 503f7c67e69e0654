/*
 * Carries a calendar resource's id, name, description, nullable group id and overlap policy.
 */
package com.valdador.pwfl.calendar.resource;

public record CalendarResourceDto(
        long id,
        String name,
        String description,
        Long resourceGroupId,
        CalendarResourceOverlappingEventsOptions overlapPolicy) {
}
