package com.valdador.pwfl.calendar.process.api;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.calendar.ProcessCalendar;
import com.valdador.pwfl.calendar.event.CreateProcessCalendarEvent;
import com.valdador.pwfl.calendar.event.ModifyProcessCalendarEvent;
import com.valdador.pwfl.calendar.event.ProcessCalendarEvent;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;
import com.valdador.pwfl.web.search.model.SearchFormModelDto;
import com.valdador.pwfl.workflow.process.util.CreateProcessResult;

import java.time.OffsetDateTime;
import java.util.List;
import java.util.TimeZone;

/**
 * Process calendars.
 */
public interface ProcessCalendarService {

    /**
     * The calendar's field in the current locale; calendars keep no translations, so its own name.
     */
    String getCalendarTranslation(Long calendarId, TranslatedFieldType fieldType);

    /**
     * The calendar if the user owns it or it is shared with the user or its groups.
     */
    ProcessCalendar getCalendar(Long calendarId, User user);

    /**
     * The processes of the calendar's definition that meet its criteria, each an event at the
     * dates of its variables, that overlap the interval.
     */
    List<ProcessCalendarEvent> getEventsForCalendarByInterval(Long calendarId, User user, OffsetDateTime fromDateTime,
                                                              OffsetDateTime toDateTime, SearchFormModelDto searchFormModel,
                                                              TimeZone timeZone);

    CreateProcessResult createProcessCalendarEvent(Long calendarId, User user, CreateProcessCalendarEvent event);

    void updateProcessCalendarEvent(Long calendarId, User user, ModifyProcessCalendarEvent event);
}
