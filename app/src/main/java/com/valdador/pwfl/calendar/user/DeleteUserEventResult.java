package com.valdador.pwfl.calendar.user;

/**
 * What deleting an event did: removed it, or cancelled it for its participants to see.
 */
public enum DeleteUserEventResult {
    DELETED,
    CANCELLED
}
