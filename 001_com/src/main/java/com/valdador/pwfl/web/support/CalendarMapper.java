/*
 * Converts calendar domain objects to and from the web DTOs. Outgoing conversions print stored UTC
 * start and end times as ISO strings: a plain date for all-day events, a date-time with offset
 * otherwise. Incoming event conversion runs in a set order. It parses those strings back to UTC
 * LocalDateTime values, looks up the owner and participants through UserService, and, when
 * recurrence is requested, asks EventRruleHelper for a RecurrenceDefinition. That definition then
 * decides which end date is stored. Besides its three injected collaborators the mapper keeps no
 * state, so callers need no particular call order.
 */
package com.valdador.pwfl.web.support;

import com.talrarex.database.UserSearchViewTable;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.administration.user.exception.UserNotFoundException;
import com.valdador.pwfl.calendar.Calendar;
import com.valdador.pwfl.calendar.UserCalendar;
import com.valdador.pwfl.calendar.ViewCalendar;
import com.valdador.pwfl.calendar.event.Event;
import com.valdador.pwfl.calendar.event.EventRruleHelper;
import com.valdador.pwfl.calendar.event.RecurrenceDefinition;
import com.valdador.pwfl.calendar.event.RepeatUntilType;
import com.valdador.pwfl.calendar.event.RruleDetailsDto;
import com.valdador.pwfl.calendar.event.UserCalendarEvent;
import com.valdador.pwfl.calendar.event.UserCalendarEventParticipant;
import com.valdador.pwfl.calendar.event.ViewCalendarEvent;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.web.dto.calendar.CalendarDto;
import com.valdador.pwfl.web.dto.calendar.EventDto;
import com.valdador.pwfl.web.dto.calendar.EventParticipantDto;
import com.valdador.pwfl.web.dto.calendar.UserCalendarDto;
import com.valdador.pwfl.web.dto.calendar.UserCalendarEventDto;
import com.valdador.pwfl.web.dto.calendar.ViewCalendarDto;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import org.dmfs.rfc5545.recur.InvalidRecurrenceRuleException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Lombok generates an autowired constructor taking the three final fields below, so Spring injects
 * them and they are never reassigned.
 */
@Component
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class CalendarMapper {

    private static final Logger log = LoggerFactory.getLogger(CalendarMapper.class);

    private final UserService userService;

    private final MessageHelperBean messageHelper;

    private final EventRruleHelper eventRruleHelper;


    /**
     * Exposes the owner's user name rather than the owner entity, so the calendar's owner must be
     * non-null here.
     */
    public CalendarDto toCalendarDto(Calendar calendar) {
        return new CalendarDto(
                calendar.getId(),
                calendar.getName(),
                calendar.getOwner().getUserName()
        );
    }

    /**
     * Only id, name and resource group ids are copied; the owner is not taken from the DTO and is
     * left to the builder's default.
     */
    public UserCalendar toUserCalendar(UserCalendarDto userCalendarDto) {
        return UserCalendar.builder()
                .id(userCalendarDto.id())
                .name(userCalendarDto.name())
                .resourceGroupsIds(userCalendarDto.resourceGroupsIds())
                .build();
    }

    /**
     * Dispatches on the runtime subtype to the matching overload. Any other subtype, and also
     * null, fails the instanceof checks and ends in IllegalArgumentException.
     */
    public EventDto toEventDto(Event event) {
        if (event instanceof UserCalendarEvent) {
            return toEventDto((UserCalendarEvent) event);
        } else if (event instanceof ViewCalendarEvent) {
            return toEventDto((ViewCalendarEvent) event);
        } else {
            throw new IllegalArgumentException("Event type not supported");
        }
    }

    public EventDto toEventDto(UserCalendarEvent event) {
        // All-day events lose their time of day and print as yyyy-MM-dd; timed events print with
        // an offset.
        var dateTimeFormatter = event.isAllDay() ? DateTimeFormatter.ISO_LOCAL_DATE : DateTimeFormatter.ISO_OFFSET_DATE_TIME;
        // Stored times are already UTC wall-clock values, so attaching UTC does not shift them and
        // the printed offset is always Z.
        var zoneOffset = ZoneOffset.UTC;

        return new EventDto(
                event.getId(),
                event.getTitle(),
                event.getDescription(),
                event.isAllDay(),
                event.getStartDateTimeUTC()
                        .atOffset(zoneOffset)
                        .format(dateTimeFormatter),
                event.getEndDateTimeUTC()
                        .atOffset(zoneOffset)
                        .format(dateTimeFormatter),
                event.getCalendar().getId()
        );
    }

    /**
     * Null input gives null. An all-day string is read as a date at midnight. A timed string is
     * moved to the same instant in UTC and its offset is dropped, so 10:00+02:00 becomes 08:00.
     */
    private LocalDateTime convertToLocalDateTime(String date, boolean allDay) {
        try {
            if (date == null) {
                return null;
            } else if (allDay) {
                return LocalDate.parse(date).atStartOfDay();
            } else {
                return OffsetDateTime.parse(date)
                        .atZoneSameInstant(ZoneOffset.UTC)
                        .toLocalDateTime();
            }
        } catch (DateTimeParseException e) {
            // A parse failure becomes an IllegalArgumentException whose text joins a localized
            // message with the pattern the caller should have sent. The original exception is kept
            // as the cause.
            throw new IllegalArgumentException("%s %s".formatted(
                    messageHelper.getMessage("Niepoprawny_format_daty_wymagany_format_to"),
                    allDay ? "yyyy-MM-dd" : "yyyy-MM-dd'T'HH:mm:ssXXX"
            ), e);
        }
    }

    /**
     * The view is referenced only by its id through a new UserSearchViewTable, and the owner is
     * not copied from the DTO.
     */
    public ViewCalendar toViewCalendar(ViewCalendarDto calendarDto) {
        return ViewCalendar.builder()
                .id(calendarDto.id())
                .name(calendarDto.name())
                .view(new UserSearchViewTable(calendarDto.viewId()))
                .variableIdStartDateTime(calendarDto.variableIdStartDateTime())
                .variableIdEndDateTime(calendarDto.variableIdEndDateTime())
                .allDay(calendarDto.allDay())
                .build();
    }

    /**
     * Reads through owner and view, so both must be non-null on the calendar.
     */
    public ViewCalendarDto toViewCalendarDto(ViewCalendar viewCalendar) {
        return new ViewCalendarDto(
                viewCalendar.getId(),
                viewCalendar.getName(),
                viewCalendar.getOwner().getUserName(),
                viewCalendar.getView().getId(),
                viewCalendar.getVariableIdStartDateTime(),
                viewCalendar.getVariableIdEndDateTime(),
                viewCalendar.isAllDay()
        );
    }

    /**
     * Uses the same formatting rules as the UserCalendarEvent overload, so both event kinds
     * produce the same string shapes.
     */
    public EventDto toEventDto(ViewCalendarEvent event) {
        var dateTimeFormatter = event.isAllDay() ? DateTimeFormatter.ISO_LOCAL_DATE : DateTimeFormatter.ISO_OFFSET_DATE_TIME;
        var zoneOffset = ZoneOffset.UTC;

        return new EventDto(
                event.getId(),
                event.getTitle(),
                event.getDescription(),
                event.isAllDay(),
                event.getStartDateTimeUTC()
                        .atOffset(zoneOffset)
                        .format(dateTimeFormatter),
                event.getEndDateTimeUTC()
                        .atOffset(zoneOffset)
                        .format(dateTimeFormatter),
                event.getCalendar().getId()
        );
    }

    /**
     * If the participant collection is null, the DTO gets an empty immutable list instead of null.
     * The owner, however, must be set.
     */
    public UserCalendarEventDto toUserCalendarEventDto(UserCalendarEvent event) {
        var dateTimeFormatter = event.isAllDay() ? DateTimeFormatter.ISO_LOCAL_DATE : DateTimeFormatter.ISO_OFFSET_DATE_TIME;
        var zoneOffset = ZoneOffset.UTC;

        var participants = List.<EventParticipantDto>of();
        if (event.getParticipants() != null) {
            participants = event.getParticipants().stream().map(this::toEventParticipantDto).toList();
        }
        return new UserCalendarEventDto(
                event.getId(),
                event.getTitle(),
                event.getDescription(),
                event.isAllDay(),
                event.getStartDateTimeUTC()
                        .atOffset(zoneOffset)
                        .format(dateTimeFormatter),
                event.getEndDateTimeUTC()
                        .atOffset(zoneOffset)
                        .format(dateTimeFormatter),
                event.getCalendar().getId(),
                event.getOwner().getUserName(),
                participants
        );
    }

    /**
     * Dates are parsed first because both the recurrence rule and the end date need them.
     * Participants are collected into a set, so entries that are equal collapse into one. The
     * calendar is referenced by a new UserCalendar built from its id alone.
     */
    public UserCalendarEvent toUserCalendarEvent(UserCalendarEventDto eventDto) throws InvalidRecurrenceRuleException {
        var startDate = convertToLocalDateTime(eventDto.startDateTime(), eventDto.allDay());
        var endDate = convertToLocalDateTime(eventDto.endDateTime(), eventDto.allDay());
        var owner = userService.getUser(eventDto.ownerId());
        var participants = Set.<UserCalendarEventParticipant>of();
        if (eventDto.participants() != null) {
            participants = eventDto.participants()
                    .stream()
                    .map(this::toUserCalendarEventParticipant)
                    .collect(Collectors.toSet());
        }
        // Must run before the builder, because resolveEndDate takes this result to choose the
        // stored end.
        var recurrenceDefinition = resolveRecurrence(eventDto, startDate, endDate);

        return UserCalendarEvent.builder()
                .id(eventDto.id())
                .calendar(new UserCalendar(eventDto.calendarId()))
                .title(eventDto.title())
                .description(eventDto.description())
                .allDay(eventDto.allDay())
                .startDateTimeUTC(startDate)
                .endDateTimeUTC(resolveEndDate(eventDto, startDate, endDate, recurrenceDefinition))
                .owner(owner)
                .participants(participants)
                .recurrenceDefinition(recurrenceDefinition)
                .build();
    }

    /**
     * Returns null without reading rRuleDetails when the recurrence flag is false. When the flag
     * is true, rRuleDetails must be non-null, and its fields are copied into a fresh
     * RruleDetailsDto for the helper.
     */
    private RecurrenceDefinition resolveRecurrence(UserCalendarEventDto eventDto, LocalDateTime startDate, LocalDateTime endDate) throws InvalidRecurrenceRuleException {
        if (!eventDto.recurrence()) {
            return null;
        }
        var rruleDetailsDto = new RruleDetailsDto(
                eventDto.rRuleDetails().repeatEveryNumber(),
                eventDto.rRuleDetails().repeatEveryType(),
                eventDto.rRuleDetails().weekdays(),
                eventDto.rRuleDetails().repeatUntilType(),
                eventDto.rRuleDetails().repeatUntilDay(),
                eventDto.rRuleDetails().repeatUntilAfter()
        );
        return eventRruleHelper.getRecurrenceDefinitionFromEventDto(rruleDetailsDto, startDate, endDate);
    }

    /**
     * Picks one of three end dates. Without recurrence it is the parsed end. For a NEVER
     * repetition it is a far-future bound. Otherwise it is the date of the rule's last occurrence.
     */
    private LocalDateTime resolveEndDate(
            UserCalendarEventDto eventDto,
            LocalDateTime startDate,
            LocalDateTime endDate,
            RecurrenceDefinition recurrenceDefinition
    ) throws InvalidRecurrenceRuleException {
        // Tests for a null definition before touching rRuleDetails, which keeps non-recurring DTOs
        // from needing rule details.
        if (recurrenceDefinition == null) {
            return endDate;
        } else if (eventDto.rRuleDetails().repeatUntilType().equals(RepeatUntilType.NEVER)) {
            // an endless recurrence is stored as ending 100 years ahead
            return endDate == null ? LocalDateTime.now().plusYears(100L) : endDate.plusYears(100L);
        }
        // In this branch the parsed endDate is not used; the end comes only from the rule and the
        // start date.
        return eventRruleHelper.getLastInstanceDateOfRrule(recurrenceDefinition, startDate);
    }

    /**
     * Sends the user's login name rather than the entity, so each participant must have a user.
     */
    public EventParticipantDto toEventParticipantDto(UserCalendarEventParticipant participant) {
        return new EventParticipantDto(
                participant.getId(),
                participant.getUser().getUserName(),
                participant.getStatus()
        );
    }

    /**
     * An unknown login raises UserNotFoundException with a localized message naming that login.
     * Participant id and status are copied unchanged.
     */
    private UserCalendarEventParticipant toUserCalendarEventParticipant(EventParticipantDto participantDto) {
        User user = Optional.ofNullable(userService.getUser(participantDto.userId()))
                .orElseThrow(() -> new UserNotFoundException(
                        messageHelper.getMessage("Nie_znaleziono_uzytkownika_o_loginie", participantDto.userId())
                ));

        return UserCalendarEventParticipant.builder()
                .id(participantDto.id())
                .user(user)
                .status(participantDto.status())
                .build();
    }

}
