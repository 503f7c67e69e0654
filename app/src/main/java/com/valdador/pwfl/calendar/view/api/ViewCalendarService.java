package com.valdador.pwfl.calendar.view.api;

import com.valdador.pwfl.translation.configElements.TranslatedFieldType;

/**
 * View calendars.
 */
public interface ViewCalendarService {

    /**
     * The calendar's field in the current locale, blank when it has no translation.
     */
    String getCalendarTranslation(Long calendarId, TranslatedFieldType fieldType);
}
