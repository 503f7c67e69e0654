package com.valdador.pwfl.web.dto.calendar.calendarSet;

import com.valdador.pwfl.web.dto.calendar.CalendarDto;

import java.util.List;

/**
 * A calendar set as its reader sees it: the calendars of the set the reader may read.
 */
public record CalendarSetDto(Long id, String name, String ownerId, List<CalendarDto> calendars, boolean shareLink) {
}
