package com.valdador.pwfl.web.dto.calendar;

/**
 * A view calendar shared with a user or a group.
 */
public record ViewCalendarShareDto(Long id, String userName, String groupName) {
}
