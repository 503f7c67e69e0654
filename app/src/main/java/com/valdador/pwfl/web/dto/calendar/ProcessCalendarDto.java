/*
 * Extends the common calendar data with what a process calendar needs: the process definition, the
 * variables and templates that make its events, the create restriction and type, and its criteria.
 * Lombok generates accessors, both constructors and a builder that also sets CalendarDto's fields,
 * and equality compares those inherited fields too.
 */
package com.valdador.pwfl.web.dto.calendar;

import com.valdador.pwfl.calendar.process.ProcessCreateRestriction;
import com.valdador.pwfl.calendar.process.ProcessCreateType;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * Bound from JSON whose "type" is "PROCESS".
 */
@NoArgsConstructor
@AllArgsConstructor
@SuperBuilder
@Data
@EqualsAndHashCode(callSuper = true)
public final class ProcessCalendarDto extends CalendarDto {

    private String processDefId;

    private String variableIdStartDateTime;

    private String variableIdEndDateTime;

    private Long durationMinutes;

    private boolean allDay;

    private String nameTemplate;

    private String nameTemplateMonth;

    private String nameTemplateWeek;

    private String nameTemplateDay;

    private String descriptionTemplate;

    private ProcessCreateRestriction processCreateRestriction;

    private ProcessCreateType processCreateType;

    private List<ProcessCalendarCriteriaDto> criteria;
}
