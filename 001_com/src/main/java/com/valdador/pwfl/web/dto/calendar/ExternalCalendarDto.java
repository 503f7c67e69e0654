/*
 * External calendar DTO that adds a source URL and a sync interval in minutes to the shared
 * calendar fields.
 */
package com.valdador.pwfl.web.dto.calendar;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

@NoArgsConstructor
@AllArgsConstructor
@SuperBuilder
@Data
public final class ExternalCalendarDto extends CalendarDto {

    private String url;

    private Integer syncIntervalMinutes;
}
