package com.valdador.pwfl.web.dto.calendar;

import com.valdador.pwfl.calendar.event.EventInvitationStatus;
import com.valdador.pwfl.web.dto.calendar.event.UserCalendarEventDto;

/**
 * An invitation of a user to an event, with its answer.
 */
public record EventInvitationDto(Long id, String userId, UserCalendarEventDto event, EventInvitationStatus status) {
}
