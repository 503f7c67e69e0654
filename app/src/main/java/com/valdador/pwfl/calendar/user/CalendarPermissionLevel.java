package com.valdador.pwfl.calendar.user;

/**
 * What a user may do with a user calendar: read its events, also edit them, or everything as its
 * owner.
 */
public enum CalendarPermissionLevel {
    READ,
    EDIT,
    OWNER
}
