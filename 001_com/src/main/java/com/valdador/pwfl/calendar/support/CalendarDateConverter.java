/*
 * Converts calendar date strings into UTC wall-clock LocalDateTime values and back. An all-day
 * flag chooses between a plain ISO date and an ISO date-time with offset. Parse errors become
 * IllegalArgumentException with a localized message that names the expected pattern.
 */
package com.valdador.pwfl.calendar.support;

import com.valdador.pwfl.i18n.MessageHelperBean;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import org.springframework.stereotype.Component;

@Component
public class CalendarDateConverter {

    private final ZoneOffset zoneOffset = ZoneOffset.UTC;
    private final MessageHelperBean messageHelper;

    public CalendarDateConverter(MessageHelperBean messageHelper) {
        this.messageHelper = messageHelper;
    }

    public LocalDateTime toLocalDateTime(String date, boolean allDay) {
        try {
            if(date == null) {
                return null;
            }
            if(allDay) {
                // All-day values carry no time, so they map to midnight.
                return LocalDate.parse(date).atStartOfDay();
            } else {
                // Shifts the instant to UTC and drops the offset, so 14:00 at +02:00 is stored as
                // 12:00.
                return OffsetDateTime.parse(date).atZoneSameInstant(ZoneOffset.UTC).toLocalDateTime();
            }
        } catch (DateTimeParseException e) {
            throw new IllegalArgumentException("%s %s"
                    .formatted(messageHelper.getMessage("Niepoprawny_format_daty_wymagany_format_to"),
                            allDay ? "yyyy-MM-dd" : "yyyy-MM-dd'T'HH:mm:ssXXX"), e);
        }
    }

    public String formatDate(LocalDateTime dateTimeUTC, boolean allDay) {
        DateTimeFormatter dateTimeFormatter = allDay ? DateTimeFormatter.ISO_LOCAL_DATE : DateTimeFormatter.ISO_OFFSET_DATE_TIME;
        // Reads the stored value as UTC, so in the timed case the offset prints as Z and 12:00
        // comes back as 12:00Z.
        return dateTimeUTC.atZone(zoneOffset).format(dateTimeFormatter);
    }
}
