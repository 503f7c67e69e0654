package com.valdador.pwfl.calendar.calendarSet.domain.share;

/**
 * A group a calendar set is shared with, by group name.
 */
public record Group(String groupId) implements ShareTarget {
}
