/*
 * Adds to the common event data the user calendar, a description, recurrence and its rule, owner,
 * participants, resource ids, time zone and the reader's status. Equality and toString from Lombok
 * include the inherited EventDto fields.
 */
package com.valdador.pwfl.web.dto.calendar.event;

import com.valdador.pwfl.web.dto.calendar.CalendarDto;
import com.valdador.pwfl.calendar.event.RruleDetailsDto;
import com.valdador.pwfl.web.dto.calendar.EventParticipantDto;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

/**
 * An event of a user calendar: its recurrence, owner, participants, reserved resources and the reading user's status.
 */
@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@NoArgsConstructor
@SuperBuilder
public final class UserCalendarEventDto extends EventDto {

    private CalendarDto calendar;
    private String description;
    private boolean recurrence;
    private RruleDetailsDto rruleDetails;
    private String ownerId;
    /**
     * Each participant carries its own invitation answer.
     */
    private List<EventParticipantDto> participants;
    private List<Long> resourceIds;
    private String timeZone;
    /**
     * EventStatus.fromEventInvitationStatus yields only UNKNOWN, ACCEPTED or DECLINED, so OWNED,
     * SHARED and CANCELLED must be set directly.
     */
    private EventStatus status;
}
