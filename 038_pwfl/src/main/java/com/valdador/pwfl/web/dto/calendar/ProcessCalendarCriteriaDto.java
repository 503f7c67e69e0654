/*
 * Immutable record holding one process-calendar criterion: its id, type, variable id, operator and
 * comparison value as text.
 */
package com.valdador.pwfl.web.dto.calendar;

import com.valdador.pwfl.calendar.process.ProcessCalendarCriteriaOperator;
import com.valdador.pwfl.calendar.process.ProcessCalendarCriteriaType;

public record ProcessCalendarCriteriaDto(
        Long id,
        ProcessCalendarCriteriaType type,
        String variableId,
        ProcessCalendarCriteriaOperator operator,
        String value) {}
