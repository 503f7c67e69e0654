package com.valdador.pwfl.web.dto.calendar.calendarSet;

import com.valdador.pwfl.calendar.CalendarType;

import java.util.List;

/**
 * A calendar set to create or change: its name and its calendars by kind and id.
 */
public record UpsertCalendarSetDto(String name, List<Calendar> calendars) {

    public record Calendar(Long id, CalendarType type) {
    }
}
