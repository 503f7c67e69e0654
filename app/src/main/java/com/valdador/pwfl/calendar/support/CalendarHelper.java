package com.valdador.pwfl.calendar.support;

import org.jsoup.Jsoup;
import org.jsoup.safety.Safelist;
import org.springframework.stereotype.Component;

/**
 * Event descriptions as the calendar shows them: the program's own keep their basic formatting,
 * an external calendar's are plain text.
 */
@Component
public class CalendarHelper {

    public String sanitizeDescription(String description) {
        return description == null ? null : Jsoup.clean(description, Safelist.basic());
    }

    public String sanitizeExternalEventDescription(String description) {
        return description == null ? null : Jsoup.clean(description, Safelist.none());
    }
}
