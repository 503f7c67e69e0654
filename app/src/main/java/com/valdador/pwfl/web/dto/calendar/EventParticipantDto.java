package com.valdador.pwfl.web.dto.calendar;

import com.valdador.pwfl.calendar.event.EventInvitationStatus;

/**
 * A participant of an event: its id, the user's login and the answer.
 */
public record EventParticipantDto(Long id, String userId, EventInvitationStatus status) {
}
