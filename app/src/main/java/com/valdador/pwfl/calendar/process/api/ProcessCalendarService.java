package com.valdador.pwfl.calendar.process.api;

import com.valdador.pwfl.translation.configElements.TranslatedFieldType;

/**
 * Process calendars.
 */
public interface ProcessCalendarService {

    /**
     * The calendar's field in the current locale; calendars keep no translations, so its own name.
     */
    String getCalendarTranslation(Long calendarId, TranslatedFieldType fieldType);
}
