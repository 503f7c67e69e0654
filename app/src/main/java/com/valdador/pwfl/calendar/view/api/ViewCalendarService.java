package com.valdador.pwfl.calendar.view.api;

import com.valdador.pwfl.translation.configElements.TranslatedFieldType;

/**
 * View calendars.
 */
public interface ViewCalendarService {

    /**
     * The calendar's field in the current locale; calendars keep no translations, so its own name.
     */
    String getCalendarTranslation(Long calendarId, TranslatedFieldType fieldType);
}
