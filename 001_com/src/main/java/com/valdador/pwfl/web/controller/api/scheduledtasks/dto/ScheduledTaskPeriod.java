/*
 * Pairs a period unit with how many of those units one period spans.
 */
package com.valdador.pwfl.web.controller.api.scheduledtasks.dto;

import com.talrarex.database.scheduledTasks.PeriodUnit;

public record ScheduledTaskPeriod(PeriodUnit unit, Long value) {
}
