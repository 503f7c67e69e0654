package com.valdador.pwfl.calendar.process.api;

import com.valdador.pwfl.translation.configElements.TranslatedFieldType;

/**
 * Process calendars.
 */
public interface ProcessCalendarService {

    /**
     * The calendar's field in the current locale, blank when it has no translation.
     */
    String getCalendarTranslation(Long calendarId, TranslatedFieldType fieldType);
}
