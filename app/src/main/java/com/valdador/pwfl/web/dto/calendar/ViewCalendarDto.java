/*
 * Adds to the common calendar data a view id, start and end variable ids, a duration, an all-day
 * flag, and name and description templates. It is the same set a process calendar uses, but keyed
 * by viewId instead of processDefId and without create settings or criteria.
 */
package com.valdador.pwfl.web.dto.calendar;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * Bound from JSON whose "type" is "VIEW".
 */
@NoArgsConstructor
@AllArgsConstructor
@SuperBuilder
@Data
@EqualsAndHashCode(callSuper = true)
public final class ViewCalendarDto extends CalendarDto {

    private Long viewId;

    private String variableIdStartDateTime;

    private String variableIdEndDateTime;

    private Long durationMinutes;

    private boolean allDay;

    private String nameTemplate;

    private String nameTemplateMonth;

    private String nameTemplateWeek;

    private String nameTemplateDay;

    private String descriptionTemplate;
}
