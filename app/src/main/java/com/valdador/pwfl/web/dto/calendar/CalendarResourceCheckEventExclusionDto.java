package com.valdador.pwfl.web.dto.calendar;

import com.valdador.pwfl.web.dto.calendar.event.UserCalendarEventDto;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The event being edited (and its occurrence's start and end), left out when resources are
 * checked for being occupied.
 */
@Getter
@Setter
@NoArgsConstructor
public class CalendarResourceCheckEventExclusionDto {

    private UserCalendarEventDto eventDto;
    private boolean allDay;
    private String startDateTimeUTC;
    private String endDateTimeUTC;
}
