package com.valdador.pwfl.web.dto.calendar;

import com.valdador.pwfl.calendar.user.CalendarPermissionLevel;

/**
 * A user calendar shared with a user or a group, at a permission level.
 */
public record UserCalendarShareDto(Long id, String userName, String groupName, CalendarPermissionLevel permissionLevel) {
}
