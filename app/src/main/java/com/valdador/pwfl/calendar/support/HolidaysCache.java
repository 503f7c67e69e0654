/*
 * Parses the holiday parameter once per year and keeps each result in a map. The whole map is
 * dropped whenever the parameter text read from SystemProperties differs from the text it was
 * built from. getHolidaysForYear is synchronized, so the compare, clear and compute steps run for
 * one caller at a time.
 */
package com.valdador.pwfl.calendar.support;

import com.valdador.pwfl.administration.configuration.CustomHolidaysHelper;
import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;

import java.time.LocalDate;
import java.time.MonthDay;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * The holidays of a year from the system parameter CustomHolidays: entries separated by ";", each a
 * day of every year (MM-dd), a date (yyyy-MM-dd) or {EASTER} (Easter Sunday and Monday). Kept per
 * year until the parameter changes.
 */
@Component
public class HolidaysCache {

    /**
     * Holds sorted sets per year, valid only for the parameter text kept in the field below.
     */
    private final Map<Integer, Set<LocalDate>> holidays = new ConcurrentHashMap<>();
    private volatile String parameter;

    public synchronized Set<LocalDate> getHolidaysForYear(int year) {
        // A missing parameter counts as an empty string, which yields an empty set.
        String current = StringUtils.defaultString(SystemProperties.getString(DefinedSystemParameter.CUSTOM_HOLIDAYS));
        // Checked on every call, so a changed setting takes effect at the next lookup.
        if (!current.equals(parameter)) {
            holidays.clear();
            parameter = current;
        }
        return holidays.computeIfAbsent(year, y -> read(current, y));
    }

    private static Set<LocalDate> read(String parameter, int year) {
        Set<LocalDate> days = new TreeSet<>();
        for (String entry : parameter.split(";")) {
            String holiday = entry.trim();
            // Entries are trimmed, so spaces around ';' are allowed; the Easter marker adds the
            // Sunday and the following Monday.
            if (holiday.equals(CustomHolidaysHelper.EASTER_CUSTOM_HOLIDAY_PARAM_VALUE)) {
                LocalDate easter = easterSunday(year);
                days.add(easter);
                days.add(easter.plusDays(1));
            } else if (holiday.length() == 5) {
                days.add(MonthDay.parse("--" + holiday).atYear(year));
            } else if (!holiday.isEmpty()) {
                LocalDate date = LocalDate.parse(holiday);
                if (date.getYear() == year) {
                    days.add(date);
                }
            }
        }
        return days;
    }

    /**
     * Easter Sunday of the Gregorian calendar (the anonymous Gregorian algorithm).
     */
    private static LocalDate easterSunday(int year) {
        int a = year % 19, b = year / 100, c = year % 100, d = b / 4, e = b % 4;
        int f = (b + 8) / 25, g = (b - f + 1) / 3, h = (19 * a + b - d - g + 15) % 30;
        int i = c / 4, k = c % 4, l = (32 + 2 * e + 2 * i - h - k) % 7, m = (a + 11 * h + 22 * l) / 451;
        // The same sum gives both parts: its quotient by 31 is the month, 3 or 4, and its
        // remainder plus one is the day.
        int month = (h + l - 7 * m + 114) / 31, day = (h + l - 7 * m + 114) % 31 + 1;
        return LocalDate.of(year, month, day);
    }
}
