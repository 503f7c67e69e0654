package com.valdador.pwfl.web.dto.calendar;

/**
 * A process calendar shared with a user or a group.
 */
public record ProcessCalendarShareDto(Long id, String userName, String groupName) {
}
