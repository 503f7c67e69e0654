package com.valdador.pwfl.calendar.calendarSet.domain.share;

/**
 * Whom a calendar set is shared with: a user or a group.
 */
public sealed interface ShareTarget permits User, Group {
}
