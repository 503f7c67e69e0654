/*
 * Read-only calendar endpoints for the signed-in user: the calendars they can see, the events of
 * one resource inside a time window, and the holidays of a year. The first two reload the user by
 * the name in UserContext, passing "groups", and hand that User to CalendarFacade and
 * CalendarMapper. The holiday lookup needs no user and reads from HolidaysCache.
 */
package com.valdador.pwfl.web.controller.api.calendar;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.calendar.Period;
import com.valdador.pwfl.calendar.api.CalendarFacade;
import com.valdador.pwfl.calendar.support.HolidaysCache;
import com.valdador.pwfl.web.dto.calendar.CalendarDto;
import com.valdador.pwfl.web.dto.calendar.event.EventDto;
import com.valdador.pwfl.web.support.calendar.CalendarMapper;

import io.swagger.annotations.Api;

import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@AllArgsConstructor(onConstructor = @__(@Autowired))
@RequestMapping("calendar")
@Api(hidden = true)
public class CalendarController {

    private final CalendarFacade calendarFacade;
    private final UserService userService;
    private final CalendarMapper calendarMapper;
    private final HolidaysCache holidaysCache;

    @GetMapping
    public List<CalendarDto> getCalendarsForUser() {
        // The User is fetched again by name rather than taken straight from the context, and that
        // loaded entity is what the facade filters calendars by.
        User user = userService.getUser(UserContext.current().getUser().getUserName(), "groups");
        return calendarFacade.getCalendars(user).stream()
                .map(calendarMapper::toCalendarDto)
                .toList();
    }

    @GetMapping("resource/{resourceId}/events")
    public List<EventDto> getEventsForResourceByInterval(@PathVariable Long resourceId,
                                                         @RequestParam @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) OffsetDateTime fromDateTime,
                                                         @RequestParam @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) OffsetDateTime toDateTime) {
        User user = userService.getUser(UserContext.current().getUser().getUserName(), "groups");
        // The Period is built with false as its first argument, the same position that
        // CalendarResourceController fills with the all-day flag, so this window is never treated
        // as all-day. Both bounds are required ISO date-time parameters.
        return calendarFacade.getEventsForResourceByPeriod(resourceId, user,
                        new Period(false, fromDateTime, toDateTime)).stream()
                .map(event -> calendarMapper.toEventDto(event, user))
                .toList();
    }

    @GetMapping("holidays")
    public Set<String> getHolidaysForYear(@RequestParam int year) {
        // Each holiday is turned into text with ISO_DATE and collected into a Set, so equal
        // strings collapse into one and the order is not guaranteed.
        return holidaysCache.getHolidaysForYear(year).stream()
                .map(holiday -> holiday.format(DateTimeFormatter.ISO_DATE))
                .collect(Collectors.toSet());
    }
}
