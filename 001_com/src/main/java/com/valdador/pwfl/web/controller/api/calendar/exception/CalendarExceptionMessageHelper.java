/*
 * Builds the reply text for a CalendarRuntimeException: the exception's message, followed by a
 * localized label and the calendar's translated name. The label comes from the message key
 * "Kalendarz". The calendar-scoped handlers in CalendarExceptionHandler call this helper.
 */
package com.valdador.pwfl.web.controller.api.calendar.exception;

import com.valdador.pwfl.calendar.api.CalendarFacade;
import com.valdador.pwfl.calendar.exception.CalendarRuntimeException;
import com.valdador.pwfl.i18n.MessageHelperBean;

import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Component;

@Component
public class CalendarExceptionMessageHelper {

    /**
     * Example: message "Event overlaps", label "Calendar" and name "Team" give: Event overlaps
     * (Calendar "Team").
     */
    private static final String MESSAGE_FORMAT = "%s (%s \"%s\")";

    private final CalendarFacade calendarFacade;
    private final MessageHelperBean messageHelper;

    public CalendarExceptionMessageHelper(CalendarFacade calendarFacade, MessageHelperBean messageHelper) {
        this.calendarFacade = calendarFacade;
        this.messageHelper = messageHelper;
    }

    public String getCalendarExceptionMessage(CalendarRuntimeException calendarRuntimeException) {
        // LocaleContextHolder supplies the locale bound to the current thread, usually the
        // request's locale.
        String translatedCalendarName = calendarFacade.getTranslatedCalendarName(calendarRuntimeException.getCalendar(), LocaleContextHolder.getLocale());
        return MESSAGE_FORMAT.formatted(calendarRuntimeException.getMessage(),
                messageHelper.getMessage("Kalendarz"),
                translatedCalendarName);
    }
}
