package com.valdador.pwfl.calendar.calendarSet.domain.share;

/**
 * A user a calendar set is shared with, by user name.
 */
public record User(String userId) implements ShareTarget {
}
