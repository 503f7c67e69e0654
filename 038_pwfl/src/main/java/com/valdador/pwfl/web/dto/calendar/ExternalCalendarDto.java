/*
 * Calendar DTO variant that adds a source url and a sync interval in minutes; equality and hashing
 * use only these two fields because callSuper is false.
 */
package com.valdador.pwfl.web.dto.calendar;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = false)
@SuperBuilder
public final class ExternalCalendarDto extends CalendarDto {

    private String url;
    private Integer syncIntervalMinutes;
}
