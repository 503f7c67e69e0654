/*
 * Lists how the reading user stands to a calendar event; only the three answer states come from an
 * invitation status.
 */
package com.valdador.pwfl.web.dto.calendar.event;

import com.valdador.pwfl.calendar.event.EventInvitationStatus;

/**
 * An event as the reading user stands to it.
 */
public enum EventStatus {
    OWNED,
    SHARED,
    CANCELLED,
    UNKNOWN,
    ACCEPTED,
    DECLINED;

    /**
     * The switch names every EventInvitationStatus constant, so a new constant there stops this
     * from compiling until it is mapped.
     */
    public static EventStatus fromEventInvitationStatus(EventInvitationStatus status) {
        return switch (status) {
            case UNKNOWN -> UNKNOWN;
            case ACCEPTED -> ACCEPTED;
            case DECLINED -> DECLINED;
        };
    }
}
