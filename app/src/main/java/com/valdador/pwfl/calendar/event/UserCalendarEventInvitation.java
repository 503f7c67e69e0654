package com.valdador.pwfl.calendar.event;

import com.valdador.pwfl.administration.user.User;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * An invitation as its user sees it: the participant's id and answer with the event.
 */
@Getter
@AllArgsConstructor
public class UserCalendarEventInvitation {

    private final Long id;
    private final User user;
    private final UserCalendarEvent event;
    private final EventInvitationStatus status;
}
