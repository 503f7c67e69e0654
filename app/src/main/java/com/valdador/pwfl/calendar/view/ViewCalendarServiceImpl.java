package com.valdador.pwfl.calendar.view;

import com.valdador.pwfl.calendar.ViewCalendar;
import com.valdador.pwfl.calendar.view.api.ViewCalendarService;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The view calendars.
 */
@Service
public class ViewCalendarServiceImpl implements ViewCalendarService {

    @Autowired
    private SessionFactory sessionFactory;

    /**
     * The calendar's own name; calendars keep no translations of it.
     */
    @Override
    @Transactional(readOnly = true)
    public String getCalendarTranslation(Long calendarId, TranslatedFieldType fieldType) {
        ViewCalendar calendar = calendarId == null ? null : sessionFactory.getCurrentSession().get(ViewCalendar.class, calendarId);
        return calendar != null && fieldType == TranslatedFieldType.NAME ? calendar.getName() : null;
    }
}
