package com.valdador.pwfl.web.dto.calendar.calendarSet;

/**
 * A calendar set's share with a user (userName) or a group (groupName).
 */
public record CalendarSetShareDto(Long id, String userName, String groupName) {
}
