/*
 * Converts calendar, share and event objects between the domain model and the web DTOs, in both
 * directions. Entry points dispatch on the runtime type of the argument and hand off to one
 * builder-based method per concrete type. A user event conversion also maps its calendar,
 * participants and recurrence rule, so one call fans out into calendar, participant and rule
 * conversions. Outbound conversions ask the per-type calendar services for translated names and
 * use the date converter and helper for formatting and description cleanup. Inbound conversions
 * parse dates, look up users and rebuild recurrence definitions. The class keeps no state beyond
 * its injected collaborators, so its methods can be called in any order.
 */
package com.valdador.pwfl.web.support.calendar;

import com.talrarex.database.UserSearchViewTable;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.administration.user.exception.UserNotFoundException;
import com.valdador.pwfl.calendar.Calendar;
import com.valdador.pwfl.calendar.DefaultCalendar;
import com.valdador.pwfl.calendar.ExternalCalendar;
import com.valdador.pwfl.calendar.ProcessCalendar;
import com.valdador.pwfl.calendar.UserCalendar;
import com.valdador.pwfl.calendar.ViewCalendar;
import com.valdador.pwfl.calendar.event.Event;
import com.valdador.pwfl.calendar.event.EventRruleHelper;
import com.valdador.pwfl.calendar.event.ExternalCalendarEvent;
import com.valdador.pwfl.calendar.event.ProcessCalendarEvent;
import com.valdador.pwfl.calendar.event.ProcessResourceReservationEvent;
import com.valdador.pwfl.calendar.event.RecurrenceDefinition;
import com.valdador.pwfl.calendar.event.RepeatUntilType;
import com.valdador.pwfl.calendar.event.RruleDetailsDto;
import com.valdador.pwfl.calendar.event.UserCalendarEvent;
import com.valdador.pwfl.calendar.event.UserCalendarEventInvitation;
import com.valdador.pwfl.calendar.event.ViewCalendarEvent;
import com.valdador.pwfl.calendar.external.ExternalCalendarShare;
import com.valdador.pwfl.calendar.external.api.ExternalCalendarService;
import com.valdador.pwfl.calendar.process.ProcessCalendarCriteria;
import com.valdador.pwfl.calendar.process.ProcessCalendarShare;
import com.valdador.pwfl.calendar.process.api.ProcessCalendarService;
import com.valdador.pwfl.calendar.support.CalendarDateConverter;
import com.valdador.pwfl.calendar.support.CalendarHelper;
import com.valdador.pwfl.calendar.user.UserCalendarEventParticipant;
import com.valdador.pwfl.calendar.user.UserCalendarShare;
import com.valdador.pwfl.calendar.user.api.UserCalendarService;
import com.valdador.pwfl.calendar.view.ViewCalendarShare;
import com.valdador.pwfl.calendar.view.api.ViewCalendarService;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;
import com.valdador.pwfl.util.exception.EmptyPropertyException;
import com.valdador.pwfl.web.dto.calendar.CalendarDto;
import com.valdador.pwfl.web.dto.calendar.DefaultCalendarDto;
import com.valdador.pwfl.web.dto.calendar.EventInvitationDto;
import com.valdador.pwfl.web.dto.calendar.EventParticipantDto;
import com.valdador.pwfl.web.dto.calendar.ExternalCalendarDto;
import com.valdador.pwfl.web.dto.calendar.ExternalCalendarShareDto;
import com.valdador.pwfl.web.dto.calendar.ProcessCalendarCriteriaDto;
import com.valdador.pwfl.web.dto.calendar.ProcessCalendarDto;
import com.valdador.pwfl.web.dto.calendar.ProcessCalendarShareDto;
import com.valdador.pwfl.web.dto.calendar.UserCalendarDto;
import com.valdador.pwfl.web.dto.calendar.UserCalendarShareDto;
import com.valdador.pwfl.web.dto.calendar.ViewCalendarDto;
import com.valdador.pwfl.web.dto.calendar.ViewCalendarShareDto;
import com.valdador.pwfl.web.dto.calendar.event.EventDto;
import com.valdador.pwfl.web.dto.calendar.event.EventStatus;
import com.valdador.pwfl.web.dto.calendar.event.ExternalCalendarEventDto;
import com.valdador.pwfl.web.dto.calendar.event.ProcessCalendarEventDto;
import com.valdador.pwfl.web.dto.calendar.event.ProcessResourceReservationEventDto;
import com.valdador.pwfl.web.dto.calendar.event.UserCalendarEventDto;
import com.valdador.pwfl.web.dto.calendar.event.ViewCalendarEventDto;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.dmfs.rfc5545.recur.InvalidRecurrenceRuleException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Lombok generates an autowired constructor over all the final fields below, plus an slf4j logger
 * named log, which is used only when a stored recurrence rule fails to parse.
 */
@Slf4j
@Component
@AllArgsConstructor(onConstructor = @__(@Autowired))
public class CalendarMapper {

    /**
     * Resolves login names to User objects for event owners and participants when DTOs are
     * converted back into events.
     */
    private final UserService userService;
    /**
     * Supplies the localized text for exceptions raised on unknown participants and on invalid
     * recurrence settings.
     */
    private final MessageHelperBean messageHelper;
    /**
     * Converts between recurrence definitions and the rule detail DTO, and computes the last
     * occurrence of a finite series.
     */
    private final EventRruleHelper eventRruleHelper;
    /**
     * Formats UTC date-times for output and parses DTO date strings back, with the all-day flag
     * passed on each call to choose the handling.
     */
    private final CalendarDateConverter calendarDateConverter;
    /**
     * Sanitizes event descriptions before they leave the mapper; external events go through a
     * separate sanitizer method.
     */
    private final CalendarHelper calendarHelper;
    /**
     * The four calendar services here are only asked for the translated NAME of a calendar by its
     * id. Default calendars have no such service and reuse their plain name.
     */
    private final UserCalendarService userCalendarService;
    private final ViewCalendarService viewCalendarService;
    private final ProcessCalendarService processCalendarService;
    private final ExternalCalendarService externalCalendarService;

    /**
     * The first matching instanceof check picks the converter. A null calendar matches none of the
     * checks and ends in the IllegalArgumentException, like any unsupported type.
     */
    public CalendarDto toCalendarDto(Calendar calendar) {
        if (calendar instanceof UserCalendar userCalendar) {
            return toUserCalendarDto(userCalendar);
        }
        if (calendar instanceof ViewCalendar viewCalendar) {
            return toViewCalendarDto(viewCalendar);
        }
        if (calendar instanceof DefaultCalendar defaultCalendar) {
            return toDefaultCalendarDto(defaultCalendar);
        }
        if (calendar instanceof ProcessCalendar processCalendar) {
            return toProcessCalendarDto(processCalendar);
        }
        if (calendar instanceof ExternalCalendar externalCalendar) {
            return toExternalCalendarDto(externalCalendar);
        }
        throw new IllegalArgumentException("Calendar type not supported");
    }

    /**
     * The translated name is looked up through the service on every call, so mapping many
     * calendars costs one lookup each. The owner is dereferenced directly, so the calendar must
     * have one.
     */
    private UserCalendarDto toUserCalendarDto(UserCalendar userCalendar) {
        return UserCalendarDto.builder()
                .id(userCalendar.getId())
                .name(userCalendar.getName())
                .translatedName(userCalendarService.getCalendarTranslation(userCalendar.getId(), TranslatedFieldType.NAME))
                .ownerId(userCalendar.getOwner().getUserName())
                .resourceGroupsIds(userCalendar.getResourceGroupsIds())
                .color(userCalendar.getColor())
                .accessLevel(userCalendar.getAccessLevel())
                .build();
    }

    /**
     * The linked view is reduced to its id; toViewCalendar rebuilds only an id-holding view table
     * object from it.
     */
    private ViewCalendarDto toViewCalendarDto(ViewCalendar viewCalendar) {
        return ViewCalendarDto.builder()
                .id(viewCalendar.getId())
                .name(viewCalendar.getName())
                .translatedName(viewCalendarService.getCalendarTranslation(viewCalendar.getId(), TranslatedFieldType.NAME))
                .ownerId(viewCalendar.getOwner().getUserName())
                .viewId(viewCalendar.getView().getId())
                .variableIdStartDateTime(viewCalendar.getVariableIdStartDateTime())
                .variableIdEndDateTime(viewCalendar.getVariableIdEndDateTime())
                .durationMinutes(viewCalendar.getDurationMinutes())
                .allDay(viewCalendar.isAllDay())
                .nameTemplate(viewCalendar.getNameTemplate())
                .nameTemplateMonth(viewCalendar.getNameTemplateMonth())
                .nameTemplateWeek(viewCalendar.getNameTemplateWeek())
                .nameTemplateDay(viewCalendar.getNameTemplateDay())
                .descriptionTemplate(viewCalendar.getDescriptionTemplate())
                .color(viewCalendar.getColor())
                .build();
    }

    /**
     * There is no id-based translation for default calendars, so the plain name is repeated as the
     * translated name. Only these five fields are filled.
     */
    private DefaultCalendarDto toDefaultCalendarDto(DefaultCalendar defaultCalendar) {
        return DefaultCalendarDto.builder()
                .id(defaultCalendar.getId())
                .name(defaultCalendar.getName())
                .translatedName(defaultCalendar.getName())
                .ownerId(defaultCalendar.getOwner().getUserName())
                .color(defaultCalendar.getColor())
                .build();
    }

    /**
     * Criteria are mapped first into an unmodifiable list in the calendar's iteration order;
     * toProcessCalendar collects them back into a Set.
     */
    public ProcessCalendarDto toProcessCalendarDto(ProcessCalendar processCalendar) {
        List<ProcessCalendarCriteriaDto> criteriaDtos = processCalendar.getCriteria().stream()
                .map(this::toProcessCalendarCriteriaDto)
                .toList();
        return ProcessCalendarDto.builder()
                .id(processCalendar.getId())
                .name(processCalendar.getName())
                .translatedName(processCalendarService.getCalendarTranslation(processCalendar.getId(), TranslatedFieldType.NAME))
                .ownerId(processCalendar.getOwner().getUserName())
                .processDefId(processCalendar.getProcessDefId())
                .variableIdStartDateTime(processCalendar.getVariableIdStartDateTime())
                .variableIdEndDateTime(processCalendar.getVariableIdEndDateTime())
                .durationMinutes(processCalendar.getDurationMinutes())
                .allDay(processCalendar.isAllDay())
                .nameTemplate(processCalendar.getNameTemplate())
                .nameTemplateMonth(processCalendar.getNameTemplateMonth())
                .nameTemplateWeek(processCalendar.getNameTemplateWeek())
                .nameTemplateDay(processCalendar.getNameTemplateDay())
                .descriptionTemplate(processCalendar.getDescriptionTemplate())
                .color(processCalendar.getColor())
                .processCreateRestriction(processCalendar.getProcessCreateRestriction())
                .processCreateType(processCalendar.getProcessCreateType())
                .criteria(criteriaDtos)
                .build();
    }

    /**
     * Copies the five criterion fields positionally into the DTO record, so the argument order
     * must match the record's component order.
     */
    private ProcessCalendarCriteriaDto toProcessCalendarCriteriaDto(ProcessCalendarCriteria criteria) {
        return new ProcessCalendarCriteriaDto(
                criteria.getId(),
                criteria.getType(),
                criteria.getVariableId(),
                criteria.getOperator(),
                criteria.getValue()
        );
    }

    /**
     * Inverse of toProcessCalendarCriteriaDto, used by toProcessCalendar; it reads the record
     * accessors into the domain builder.
     */
    private ProcessCalendarCriteria toProcessCalendarCriteria(ProcessCalendarCriteriaDto criteriaDto) {
        return ProcessCalendarCriteria.builder()
                .id(criteriaDto.id())
                .type(criteriaDto.type())
                .variableId(criteriaDto.variableId())
                .operator(criteriaDto.operator())
                .value(criteriaDto.value())
                .build();
    }

    /**
     * Besides the common fields, this carries the source URL and the sync interval in minutes. The
     * owner's user name is read directly, so an owner must be present.
     */
    public ExternalCalendarDto toExternalCalendarDto(ExternalCalendar externalCalendar) {
        return ExternalCalendarDto.builder()
                .id(externalCalendar.getId())
                .name(externalCalendar.getName())
                .translatedName(externalCalendarService.getCalendarTranslation(externalCalendar.getId(), TranslatedFieldType.NAME))
                .color(externalCalendar.getColor())
                .ownerId(externalCalendar.getOwner().getUserName())
                .url(externalCalendar.getUrl())
                .syncIntervalMinutes(externalCalendar.getSyncIntervalMinutes())
                .build();
    }

    /**
     * Only user, view, process and external DTOs are converted. A DTO of any other type, and null,
     * ends in IllegalArgumentException.
     */
    public Calendar toCalendar(CalendarDto calendarDto) {
        if (calendarDto instanceof UserCalendarDto userCalendarDto) {
            return toUserCalendar(userCalendarDto);
        }
        if (calendarDto instanceof ViewCalendarDto viewCalendarDto) {
            return toViewCalendar(viewCalendarDto);
        }
        if (calendarDto instanceof ProcessCalendarDto processCalendarDto) {
            return toProcessCalendar(processCalendarDto);
        }
        if (calendarDto instanceof ExternalCalendarDto externalCalendarDto) {
            return toExternalCalendar(externalCalendarDto);
        }
        throw new IllegalArgumentException("Calendar type not supported");
    }

    /**
     * Only the id, name, resource group ids and color are carried over. Owner and access level are
     * not set here and keep whatever the builder leaves them.
     */
    public UserCalendar toUserCalendar(UserCalendarDto userCalendarDto) {
        return UserCalendar.builder()
                .id(userCalendarDto.getId())
                .name(userCalendarDto.getName())
                .resourceGroupsIds(userCalendarDto.getResourceGroupsIds())
                .color(userCalendarDto.getColor())
                .build();
    }

    public ViewCalendar toViewCalendar(ViewCalendarDto calendarDto) {
        // Blank name templates (null, empty or whitespace only, per StringUtils.isNotBlank) are
        // normalized to null, so "" and "   " both end up as no template. The description template
        // is passed through unchanged.
        var nameTemplate = StringUtils.isNotBlank(calendarDto.getNameTemplate())
                ? calendarDto.getNameTemplate()
                : null;
        var nameTemplateMonth = StringUtils.isNotBlank(calendarDto.getNameTemplateMonth())
                ? calendarDto.getNameTemplateMonth()
                : null;
        var nameTemplateWeek = StringUtils.isNotBlank(calendarDto.getNameTemplateWeek())
                ? calendarDto.getNameTemplateWeek()
                : null;
        var nameTemplateDay = StringUtils.isNotBlank(calendarDto.getNameTemplateDay())
                ? calendarDto.getNameTemplateDay()
                : null;
        // The view is set to a new UserSearchViewTable built from the DTO's view id alone.
        return ViewCalendar.builder()
                .id(calendarDto.getId())
                .name(calendarDto.getName())
                .view(new UserSearchViewTable(calendarDto.getViewId()))
                .variableIdStartDateTime(calendarDto.getVariableIdStartDateTime())
                .variableIdEndDateTime(calendarDto.getVariableIdEndDateTime())
                .durationMinutes(calendarDto.getDurationMinutes())
                .allDay(calendarDto.isAllDay())
                .nameTemplate(nameTemplate)
                .nameTemplateMonth(nameTemplateMonth)
                .nameTemplateWeek(nameTemplateWeek)
                .nameTemplateDay(nameTemplateDay)
                .descriptionTemplate(calendarDto.getDescriptionTemplate())
                .color(calendarDto.getColor())
                .build();
    }

    /**
     * The URL and sync interval are copied as given; owner and translation are not taken from the
     * DTO.
     */
    public ExternalCalendar toExternalCalendar(ExternalCalendarDto externalCalendarDto) {
        return ExternalCalendar.builder()
                .id(externalCalendarDto.getId())
                .name(externalCalendarDto.getName())
                .color(externalCalendarDto.getColor())
                .url(externalCalendarDto.getUrl())
                .syncIntervalMinutes(externalCalendarDto.getSyncIntervalMinutes())
                .build();
    }

    /**
     * The participant is identified by its user's login name, so the participant's user must be
     * non-null.
     */
    public EventParticipantDto toEventParticipantDto(UserCalendarEventParticipant participant) {
        return new EventParticipantDto(participant.getId(), participant.getUser().getUserName(), participant.getStatus());
    }

    /**
     * Looks up the login through the user service and turns a null result into
     * UserNotFoundException, with a localized message that includes the login. A single unknown
     * participant therefore aborts the whole event conversion.
     */
    private UserCalendarEventParticipant toUserCalendarEventParticipant(EventParticipantDto participantDto) {
        User user = Optional.ofNullable(this.userService.getUser(participantDto.userId()))
                .orElseThrow(() -> new UserNotFoundException(messageHelper.getMessage("Nie_znaleziono_uzytkownika_o_loginie", participantDto.userId())));
        return UserCalendarEventParticipant.builder()
                .id(participantDto.id())
                .user(user)
                .status(participantDto.status())
                .build();
    }

    /**
     * The nested event is converted with the same user, so its status is computed from that user's
     * point of view: owner, participant or shared.
     */
    public EventInvitationDto toEventInvitationDto(UserCalendarEventInvitation invitation, User user) {
        return new EventInvitationDto(invitation.getId(), invitation.getUser().getUserName(),
                toUserCalendarEventDto(invitation.getEvent(), user), invitation.getStatus());
    }

    /**
     * User calendar shares are the only share type here that carries a permission level. The view,
     * process and external share mappings below copy only the id, user name and group name.
     */
    public UserCalendarShareDto toUserCalendarShareDto(UserCalendarShare userCalendarShare) {
        return new UserCalendarShareDto(userCalendarShare.getId(), userCalendarShare.getUserName(),
                userCalendarShare.getGroupName(), userCalendarShare.getPermissionLevel());
    }

    /**
     * Inverse of the mapping above. Fields are copied one to one, with no check on which of user
     * name or group name is set.
     */
    public UserCalendarShare toUserCalendarShare(UserCalendarShareDto userCalendarShareDto) {
        return UserCalendarShare.builder().id(userCalendarShareDto.id())
                .userName(userCalendarShareDto.userName())
                .groupName(userCalendarShareDto.groupName())
                .permissionLevel(userCalendarShareDto.permissionLevel())
                .build();
    }

    /**
     * The remaining share mappers follow the same pattern for view, process and external
     * calendars, each pair being a field-for-field copy in both directions.
     */
    public ViewCalendarShareDto toViewCalendarShareDto(ViewCalendarShare viewCalendarShare) {
        return new ViewCalendarShareDto(viewCalendarShare.getId(), viewCalendarShare.getUserName(),
                viewCalendarShare.getGroupName());
    }

    public ViewCalendarShare toViewCalendarShare(ViewCalendarShareDto viewCalendarShareDto) {
        return ViewCalendarShare.builder().id(viewCalendarShareDto.id())
                .userName(viewCalendarShareDto.userName())
                .groupName(viewCalendarShareDto.groupName())
                .build();
    }

    public ProcessCalendarShareDto toProcessCalendarShareDto(ProcessCalendarShare processCalendarShare) {
        return new ProcessCalendarShareDto(processCalendarShare.getId(), processCalendarShare.getUserName(),
                processCalendarShare.getGroupName());
    }

    public ProcessCalendarShare toProcessCalendarShare(ProcessCalendarShareDto processCalendarShareDto) {
        return ProcessCalendarShare.builder().id(processCalendarShareDto.id())
                .userName(processCalendarShareDto.userName())
                .groupName(processCalendarShareDto.groupName())
                .build();
    }

    public ExternalCalendarShareDto toExternalCalendarShareDto(ExternalCalendarShare externalCalendarShare) {
        return new ExternalCalendarShareDto(externalCalendarShare.getId(), externalCalendarShare.getUserName(),
                externalCalendarShare.getGroupName());
    }

    public ExternalCalendarShare toExternalCalendarShare(ExternalCalendarShareDto externalCalendarShareDto) {
        return ExternalCalendarShare.builder().id(externalCalendarShareDto.id())
                .userName(externalCalendarShareDto.userName())
                .groupName(externalCalendarShareDto.groupName())
                .build();
    }

    /**
     * Dispatches by runtime type. Only user events use the caller's user, which feeds the status
     * calculation. Null and unknown event types throw IllegalArgumentException.
     */
    public EventDto toEventDto(Event event, User user) {
        if (event instanceof UserCalendarEvent userCalendarEvent) {
            return toUserCalendarEventDto(userCalendarEvent, user);
        }
        if (event instanceof ViewCalendarEvent viewCalendarEvent) {
            return toViewCalendarEventDto(viewCalendarEvent);
        }
        if (event instanceof ProcessCalendarEvent processCalendarEvent) {
            return toProcessCalendarEventDto(processCalendarEvent);
        }
        if (event instanceof ExternalCalendarEvent externalCalendarEvent) {
            return toExternalCalendarEventDto(externalCalendarEvent);
        }
        if (event instanceof ProcessResourceReservationEvent processResourceReservationEvent) {
            return toProcessResourceReservationEventDto(processResourceReservationEvent);
        }
        throw new IllegalArgumentException("Event type not supported");
    }

    public UserCalendarEventDto toUserCalendarEventDto(UserCalendarEvent event, User user) {
        // A null participant set becomes an empty list rather than null, so the DTO always holds a
        // list.
        List<EventParticipantDto> participants = List.of();
        if (event.getParticipants() != null) {
            participants = event.getParticipants()
                    .stream()
                    .map(this::toEventParticipantDto)
                    .toList();
        }
        // An event without a calendar is shown under a DefaultCalendar built from its owner, which
        // toCalendarDto then maps through toDefaultCalendarDto.
        Calendar calendar = event.getCalendar() != null
                ? event.getCalendar()
                : new DefaultCalendar(event.getOwner());
        // The recurrence flag is true whenever a definition exists, even if getRruleDetails cannot
        // parse it and returns null. The ownerId tolerates a missing owner and becomes null.
        return UserCalendarEventDto.builder()
                .id(event.getId())
                .calendar(toCalendarDto(calendar))
                .title(event.getTitle())
                .description(calendarHelper.sanitizeDescription(event.getDescription()))
                .allDay(event.isAllDay())
                .startDateTime(calendarDateConverter.formatDate(event.getStartDateTimeUTC(), event.isAllDay()))
                .endDateTime(calendarDateConverter.formatDate(event.getEndDateTimeUTC(), event.isAllDay()))
                .eventDisplay(event.getEventDisplay())
                .recurrence(event.getRecurrenceDefinition() != null)
                .rruleDetails(getRruleDetails(event))
                .ownerId(event.getOwner() != null ? event.getOwner().getUserName() : null)
                .participants(participants)
                .resourceIds(event.getResourceIds())
                .timeZone(event.getTimeZone())
                .status(resolveStatus(event, user))
                .build();
    }

    /**
     * Rules are checked in order and the first match wins: cancelled, then UNKNOWN when there is
     * no user, then OWNED, then the viewer's own participant status, otherwise SHARED. For
     * example, a cancelled event owned by the viewer is still CANCELLED, and a viewer who is
     * neither owner nor participant gets SHARED.
     */
    private EventStatus resolveStatus(UserCalendarEvent event, User user) {
        if (event.isCancelled()) {
            return EventStatus.CANCELLED;
        }
        if (user == null) {
            return EventStatus.UNKNOWN;
        }
        if (event.getOwner().equals(user)) {
            return EventStatus.OWNED;
        }
        // Null participants are treated as an empty set. The first participant whose user equals
        // the viewer decides the result, with its status mapped through
        // EventStatus.fromEventInvitationStatus.
        return Optional.ofNullable(event.getParticipants())
                .orElse(Set.of())
                .stream()
                .filter(invitation -> invitation.getUser().equals(user))
                .map(invitation -> EventStatus.fromEventInvitationStatus(invitation.getStatus()))
                .findFirst()
                .orElse(EventStatus.SHARED);
    }

    /**
     * Besides the common fields, view events carry process and activity ids and keys, variables,
     * separate titles for the month, week and day views, and whether the activity can be executed.
     * No owner or status is computed.
     */
    public ViewCalendarEventDto toViewCalendarEventDto(ViewCalendarEvent event) {
        return ViewCalendarEventDto.builder()
                .id(event.getId())
                .calendar(toCalendarDto(event.getCalendar()))
                .title(event.getTitle())
                .description(calendarHelper.sanitizeDescription(event.getDescription()))
                .allDay(event.isAllDay())
                .startDateTime(calendarDateConverter.formatDate(event.getStartDateTimeUTC(), event.isAllDay()))
                .endDateTime(calendarDateConverter.formatDate(event.getEndDateTimeUTC(), event.isAllDay()))
                .eventDisplay(event.getEventDisplay())
                .processId(event.getProcessId())
                .activityId(event.getActivityId())
                .variables(event.getVariables())
                .titleMonth(event.getTitleMonth())
                .titleWeek(event.getTitleWeek())
                .titleDay(event.getTitleDay())
                .processKey(event.getProcessKey())
                .activityKey(event.getActivityKey())
                .canBeExecuted(event.isCanBeExecuted())
                .build();
    }

    /**
     * Mirrors the view event mapping, but carries performer ids and the activity state in place of
     * the keys and the executable flag.
     */
    public ProcessCalendarEventDto toProcessCalendarEventDto(ProcessCalendarEvent event) {
        return ProcessCalendarEventDto.builder()
                .id(event.getId())
                .calendar(toCalendarDto(event.getCalendar()))
                .title(event.getTitle())
                .description(calendarHelper.sanitizeDescription(event.getDescription()))
                .allDay(event.isAllDay())
                .startDateTime(calendarDateConverter.formatDate(event.getStartDateTimeUTC(), event.isAllDay()))
                .endDateTime(calendarDateConverter.formatDate(event.getEndDateTimeUTC(), event.isAllDay()))
                .eventDisplay(event.getEventDisplay())
                .processId(event.getProcessId())
                .activityId(event.getActivityId())
                .performersIds(event.getPerformersIds())
                .variables(event.getVariables())
                .titleMonth(event.getTitleMonth())
                .titleWeek(event.getTitleWeek())
                .titleDay(event.getTitleDay())
                .activityState(event.getActivityState())
                .build();
    }

    /**
     * Only the common event fields are mapped, and the description goes through the external-event
     * sanitizer instead of the general one.
     */
    public ExternalCalendarEventDto toExternalCalendarEventDto(ExternalCalendarEvent event) {
        return ExternalCalendarEventDto.builder()
                .id(event.getId())
                .calendar(toCalendarDto(event.getCalendar()))
                .title(event.getTitle())
                .description(calendarHelper.sanitizeExternalEventDescription(event.getDescription()))
                .allDay(event.isAllDay())
                .startDateTime(calendarDateConverter.formatDate(event.getStartDateTimeUTC(), event.isAllDay()))
                .endDateTime(calendarDateConverter.formatDate(event.getEndDateTimeUTC(), event.isAllDay()))
                .eventDisplay(event.getEventDisplay())
                .build();
    }

    /**
     * Reservation events get no calendar and no description in the DTO. The single resource id is
     * converted with Long.valueOf and wrapped as a one-element list, matching the list-shaped
     * resourceIds field.
     */
    private ProcessResourceReservationEventDto toProcessResourceReservationEventDto(ProcessResourceReservationEvent event) {
        return ProcessResourceReservationEventDto.builder()
                .id(event.getId())
                .title(event.getTitle())
                .allDay(event.isAllDay())
                .startDateTime(calendarDateConverter.formatDate(event.getStartDateTimeUTC(), event.isAllDay()))
                .endDateTime(calendarDateConverter.formatDate(event.getEndDateTimeUTC(), event.isAllDay()))
                .eventDisplay(event.getEventDisplay())
                .processId(event.getProcessId())
                .resourceIds(List.of(Long.valueOf(event.getResourceId())))
                .activityId(event.getActivityId())
                .variables(event.getVariables())
                .build();
    }

    /**
     * Returns null both when the event does not recur and when its stored pattern cannot be
     * parsed. In the second case the pattern is logged at info level, and the event is still sent
     * with its recurrence flag set.
     */
    @Nullable
    private RruleDetailsDto getRruleDetails(UserCalendarEvent event) {
        if (event.getRecurrenceDefinition() == null) {
            return null;
        }
        try {
            return eventRruleHelper.getDtoFromRecurrenceDefinition(event.getRecurrenceDefinition());
        } catch (InvalidRecurrenceRuleException e) {
            log.info("Invalid RRule: {}", event.getRecurrenceDefinition().recurrencePattern());
            return null;
        }
    }

    /**
     * Only user calendar event DTOs can be converted back. Every other type, and null, throws
     * IllegalArgumentException.
     */
    public Event toEvent(EventDto eventDto) throws InvalidRecurrenceRuleException {
        if (eventDto instanceof UserCalendarEventDto userCalendarEventdto) {
            return toUserCalendarEvent(userCalendarEventdto);
        }
        throw new IllegalArgumentException("Event type not supported");
    }

    public UserCalendarEvent toUserCalendarEvent(UserCalendarEventDto eventDto)
            throws InvalidRecurrenceRuleException, EmptyPropertyException, IllegalArgumentException {
        // Start and end are parsed with the event's all-day flag, which decides how the converter
        // reads each string.
        LocalDateTime startDate = calendarDateConverter.toLocalDateTime(eventDto.getStartDateTime(), eventDto.isAllDay());
        LocalDateTime endDate = calendarDateConverter.toLocalDateTime(eventDto.getEndDateTime(), eventDto.isAllDay());
        // The owner is resolved by login through the user service and placed on the event as
        // returned.
        User owner = userService.getUser(eventDto.getOwnerId());
        // Participants are collected into a Set, so entries that are equal to one another collapse
        // into one. A null list gives an empty set.
        Set<UserCalendarEventParticipant> participants = Set.of();
        if (eventDto.getParticipants() != null) {
            participants = eventDto.getParticipants()
                    .stream()
                    .map(this::toUserCalendarEventParticipant)
                    .collect(Collectors.toSet());
        }
        // Recurrence is validated and built before the event itself, so invalid rule details stop
        // the conversion with an exception before any event is created.
        RecurrenceDefinition recurrenceDefinition = resolveRecurrence(eventDto, startDate, endDate);
        // A DTO without a calendar yields a null id, and the event still gets a UserCalendar
        // holding that null id.
        Long calendarId = eventDto.getCalendar() != null
                ? eventDto.getCalendar().getId()
                : null;

        return UserCalendarEvent.builder()
                .id(eventDto.getId())
                .calendar(new UserCalendar(calendarId))
                .title(eventDto.getTitle())
                .description(eventDto.getDescription())
                .allDay(eventDto.isAllDay())
                .startDateTimeUTC(startDate)
                .endDateTimeUTC(resolveEndDate(eventDto, startDate, endDate))
                .owner(owner)
                .participants(participants)
                .recurrenceDefinition(recurrenceDefinition)
                .resourceIds(eventDto.getResourceIds())
                .timeZone(eventDto.getTimeZone())
                .build();
    }

    /**
     * Non-recurring DTOs get no definition. For recurring ones the rule details are validated and
     * then turned into a definition from start and end, with the helper's last two arguments fixed
     * to null and false here, whereas resolveEndDate passes true.
     */
    private RecurrenceDefinition resolveRecurrence(UserCalendarEventDto eventDto,
                                                   LocalDateTime startDate,
                                                   LocalDateTime endDate)
            throws InvalidRecurrenceRuleException, EmptyPropertyException, IllegalArgumentException {
        if (!eventDto.isRecurrence()) {
            return null;
        }
        validateRecurrence(eventDto.getRruleDetails());
        return eventRruleHelper.getRecurrenceDefinitionFromEventDto(eventDto.getRruleDetails(), startDate, endDate, null, false);
    }

    /**
     * Checks run in order and the first failure throws. A repeat count of 0 counts as missing and
     * raises EmptyPropertyException, while a negative count passes that check and fails the
     * positivity check with IllegalArgumentException. With UNTIL_AFTER, an occurrence count of 0
     * or 1 is rejected with a message parameterized by 1, so such a series needs at least 2
     * occurrences.
     */
    private void validateRecurrence(RruleDetailsDto rruleDetails) throws EmptyPropertyException, IllegalArgumentException {
        if (rruleDetails.repeatEveryNumber() == 0) {
            throw new EmptyPropertyException("repeatEveryNumber",
                    messageHelper.getMessage("Nie_zdefiniowano_wymaganego_pola", messageHelper.getMessage("Powtarzaj_co_ile")));
        }
        if (rruleDetails.repeatEveryType() == null) {
            throw new EmptyPropertyException("repeatEveryType",
                    messageHelper.getMessage("Nie_zdefiniowano_wymaganego_pola", messageHelper.getMessage("Powtarzaj_co_typ")));
        }
        if (rruleDetails.repeatEveryNumber() < 1) {
            throw new IllegalArgumentException(messageHelper.getMessage("Powtarzaj_co_ile_musi_byc_dodatnie"));
        }
        if (RepeatUntilType.UNTIL_AFTER.equals(rruleDetails.repeatUntilType()) && rruleDetails.repeatUntilAfter() < 2) {
            throw new IllegalArgumentException(messageHelper.getMessage("Liczba_wystapien_wieksza_niz", 1));
        }
    }

    private LocalDateTime resolveEndDate(UserCalendarEventDto eventDto, LocalDateTime startDate, LocalDateTime endDate) throws InvalidRecurrenceRuleException {
        // Non-recurring events keep the parsed end unchanged.
        if (!eventDto.isRecurrence()) {
            return endDate;
        }
        // A series that never ends is given an end 100 years out, counted from the event's end, or
        // from the current time when the end is missing. For example, an event ending at 10:00
        // stores 10:00 on the same month and day a century later, with plusYears moving 29
        // February to 28 February in a non-leap year.
        if (eventDto.getRruleDetails().repeatUntilType().equals(RepeatUntilType.NEVER)) {
            return endDate == null
                    ? LocalDateTime.now().plusYears(100)
                    : endDate.plusYears(100);
        }
        // For other until-types a definition is built with the last flag true, and the helper
        // returns the date of the final occurrence, told whether the series ends on a given day
        // (UNTIL_DAY).
        RecurrenceDefinition recurrenceDefinition = eventRruleHelper.getRecurrenceDefinitionFromEventDto(eventDto.getRruleDetails(), startDate, endDate, null, true);
        return eventRruleHelper.getLastInstanceDateOfRrule(recurrenceDefinition, startDate,
                eventDto.getRruleDetails().repeatUntilType().equals(RepeatUntilType.UNTIL_DAY));
    }

    /**
     * Inverse of toProcessCalendarDto for the configurable fields. A null criteria list becomes an
     * empty set, and unlike toViewCalendar the name templates are copied without blank ones
     * becoming null. Owner and translated name are not taken from the DTO.
     */
    public ProcessCalendar toProcessCalendar(ProcessCalendarDto calendarDto) {
        Set<ProcessCalendarCriteria> criteria = Set.of();
        if (calendarDto.getCriteria() != null) {
            criteria = calendarDto.getCriteria()
                    .stream()
                    .map(this::toProcessCalendarCriteria)
                    .collect(Collectors.toSet());
        }
        return ProcessCalendar.builder()
                .id(calendarDto.getId())
                .name(calendarDto.getName())
                .processDefId(calendarDto.getProcessDefId())
                .variableIdStartDateTime(calendarDto.getVariableIdStartDateTime())
                .variableIdEndDateTime(calendarDto.getVariableIdEndDateTime())
                .durationMinutes(calendarDto.getDurationMinutes())
                .allDay(calendarDto.isAllDay())
                .nameTemplate(calendarDto.getNameTemplate())
                .nameTemplateMonth(calendarDto.getNameTemplateMonth())
                .nameTemplateWeek(calendarDto.getNameTemplateWeek())
                .nameTemplateDay(calendarDto.getNameTemplateDay())
                .descriptionTemplate(calendarDto.getDescriptionTemplate())
                .color(calendarDto.getColor())
                .processCreateRestriction(calendarDto.getProcessCreateRestriction())
                .processCreateType(calendarDto.getProcessCreateType())
                .criteria(criteria)
                .build();
    }

}
