package com.valdador.pwfl.calendar.external.api;

import com.valdador.pwfl.calendar.ExternalCalendar;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * External calendars: calendars read from an iCalendar address.
 */
@Service
public class ExternalCalendarService {

    @Autowired
    private SessionFactory sessionFactory;

    /**
     * The calendar's own name; calendars keep no translations of it.
     */
    @Transactional(readOnly = true)
    public String getCalendarTranslation(Long calendarId, TranslatedFieldType fieldType) {
        ExternalCalendar calendar = calendarId == null ? null : sessionFactory.getCurrentSession().get(ExternalCalendar.class, calendarId);
        return calendar != null && fieldType == TranslatedFieldType.NAME ? calendar.getName() : null;
    }
}
