package com.valdador.pwfl.web.support.calendar;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.calendar.Calendar;
import com.valdador.pwfl.calendar.calendarSet.CalendarSetService;
import com.valdador.pwfl.calendar.calendarSet.domain.CalendarId;
import com.valdador.pwfl.calendar.calendarSet.domain.CalendarSet;
import com.valdador.pwfl.calendar.calendarSet.domain.CalendarSetName;
import com.valdador.pwfl.calendar.calendarSet.domain.Calendars;
import com.valdador.pwfl.calendar.calendarSet.domain.share.CalendarSetShare;
import com.valdador.pwfl.calendar.calendarSet.domain.share.Group;
import com.valdador.pwfl.web.dto.calendar.calendarSet.CalendarSetDto;
import com.valdador.pwfl.web.dto.calendar.calendarSet.CalendarSetShareDto;
import com.valdador.pwfl.web.dto.calendar.calendarSet.UpsertCalendarSetDto;

import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Converts calendar sets and their shares between the domain and the web DTOs.
 */
@Component
@AllArgsConstructor(onConstructor = @__(@Autowired))
public class CalendarSetMapper {

    /**
     * Supplies the per-user calendars of a set and resolves single calendars by id.
     */
    private final CalendarSetService calendarSetService;
    /**
     * Turns each calendar the service returns into its DTO.
     */
    private final CalendarMapper calendarMapper;

    /** The set with the calendars of it that the user may read. */
    public CalendarSetDto toDto(CalendarSet calendarSet, User user) {
        // The last argument only tells whether the set has a share link; the link id itself is not
        // put in the DTO.
        return new CalendarSetDto(calendarSet.id().id(), calendarSet.name().name(), calendarSet.owner().getUserName(),
                calendarSetService.getCalendars(calendarSet, user).stream().map(calendarMapper::toCalendarDto).toList(),
                calendarSet.shareLinkId().isPresent());
    }

    /** A new set of the user with the calendars given. */
    public CalendarSet toDomain(UpsertCalendarSetDto dto, User user) {
        // A null calendars list gives an empty set rather than an error; each entry keeps only its
        // id and type.
        List<CalendarId> calendars = dto.calendars() == null ? List.of()
                : dto.calendars().stream().map(c -> new CalendarId(c.id(), c.type())).toList();
        // The owner is the user passed in, never a value taken from the DTO.
        return new CalendarSet(new CalendarSetName(dto.name()), user, new Calendars(calendars));
    }

    public Calendar getCalendar(CalendarId calendarId, User user) {
        // Kept for callers that need a single calendar resolved for the user.
        return calendarSetService.getCalendar(calendarId, user);
    }

    public CalendarSetShareDto toDto(CalendarSetShare share) {
        // A Group target fills only the group id; any other target is cast to the share User type,
        // which fills only the user id, and a target of a third kind would throw
        // ClassCastException.
        return share.shareTarget() instanceof Group group
                ? new CalendarSetShareDto(share.id().id(), null, group.groupId())
                : new CalendarSetShareDto(share.id().id(), ((com.valdador.pwfl.calendar.calendarSet.domain.share.User) share.shareTarget()).userId(), null);
    }
}
