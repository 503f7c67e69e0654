package com.valdador.pwfl.web.dto.calendar;

/**
 * A external calendar shared with a user or a group.
 */
public record ExternalCalendarShareDto(Long id, String userName, String groupName) {
}
