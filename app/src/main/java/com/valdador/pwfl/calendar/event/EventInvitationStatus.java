package com.valdador.pwfl.calendar.event;

/**
 * A participant's answer to an event's invitation.
 */
public enum EventInvitationStatus {
    UNKNOWN,
    ACCEPTED,
    DECLINED
}
