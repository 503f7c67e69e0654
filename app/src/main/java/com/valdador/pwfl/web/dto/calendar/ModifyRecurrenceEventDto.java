package com.valdador.pwfl.web.dto.calendar;

import com.valdador.pwfl.web.controller.api.calendar.ModifyRecurrenceEventType;

/**
 * The occurrence of a recurring event that is changed or deleted, and whether alone or with all
 * that follow it.
 */
public record ModifyRecurrenceEventDto(String startDateTime, String endDateTime, boolean allDay,
                                       ModifyRecurrenceEventType modifyType) {
}
