/*
 * Immutable record for one process reservation: target calendar resource, all-day flag, UTC start
 * and end text, and a name template.
 */
package com.valdador.pwfl.web.dto.calendar.processReservation;

public record ProcessReservationDto(String processId, long calendarResourceId, boolean allDay,
                                    String startDateTimeUtc, String endDateTimeUtc, String nameTemplate) { }
