package com.valdador.pwfl.calendar.process;

import com.valdador.pwfl.calendar.ProcessCalendar;
import com.valdador.pwfl.calendar.process.api.ProcessCalendarService;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The process calendars.
 */
@Service
public class ProcessCalendarServiceImpl implements ProcessCalendarService {

    @Autowired
    private SessionFactory sessionFactory;

    /**
     * The calendar's own name; calendars keep no translations of it.
     */
    @Override
    @Transactional(readOnly = true)
    public String getCalendarTranslation(Long calendarId, TranslatedFieldType fieldType) {
        ProcessCalendar calendar = calendarId == null ? null : sessionFactory.getCurrentSession().get(ProcessCalendar.class, calendarId);
        return calendar != null && fieldType == TranslatedFieldType.NAME ? calendar.getName() : null;
    }
}
