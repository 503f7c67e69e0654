package com.valdador.pwfl.calendar.view.api;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.calendar.ViewCalendar;
import com.valdador.pwfl.calendar.event.ViewCalendarEvent;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;
import com.valdador.pwfl.web.search.model.SearchFormModelDto;

import java.time.OffsetDateTime;
import java.util.List;
import java.util.TimeZone;

/**
 * View calendars.
 */
public interface ViewCalendarService {

    /**
     * The calendar's field in the current locale; calendars keep no translations, so its own name.
     */
    String getCalendarTranslation(Long calendarId, TranslatedFieldType fieldType);

    /** The calendar, for its owner or a user or group it is shared with. */
    ViewCalendar getCalendar(Long calendarId, User user);

    /** The processes the calendar's view shows within the range, at the dates of their variables. */
    List<ViewCalendarEvent> getEventsForCalendarByInterval(Long calendarId, User user, OffsetDateTime fromDateTime,
                                                           OffsetDateTime toDateTime, SearchFormModelDto searchFormModel,
                                                           TimeZone timeZone);
}
