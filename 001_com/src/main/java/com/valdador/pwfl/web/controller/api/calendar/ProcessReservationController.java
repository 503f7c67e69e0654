/*
 * Serves REST endpoints that create, delete and count reservations of a calendar resource for a
 * process. Creation runs the request's start and end through CalendarDateConverter, together with
 * the all-day flag, before handing every field to ProcessReservationService. Deletion and counting
 * call the service directly.
 */
package com.valdador.pwfl.web.controller.api.calendar;

import com.valdador.pwfl.calendar.processReservation.ProcessReservationService;
import com.valdador.pwfl.calendar.support.CalendarDateConverter;
import com.valdador.pwfl.web.dto.calendar.processReservation.ProcessReservationDto;

import io.swagger.annotations.Api;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;

import lombok.AllArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("calendar/processReservation")
@Api(hidden = true)
@AllArgsConstructor(onConstructor = @__(@Autowired))
public class ProcessReservationController {

    private final ProcessReservationService processReservationService;
    private final CalendarDateConverter calendarDateConverter;

    @PostMapping
    @ResponseStatus(HttpStatus.CREATED)
    public long createReservation(@RequestBody ProcessReservationDto processReservationDto) {
        // Both ends go through the same converter with the same all-day flag, so the pair is
        // handled alike; what all-day does to the times is decided inside the converter.
        LocalDateTime startDateTimeUtc =
                calendarDateConverter.toLocalDateTime(processReservationDto.startDateTimeUtc(), processReservationDto.allDay());
        LocalDateTime endDateTimeUtc =
                calendarDateConverter.toLocalDateTime(processReservationDto.endDateTimeUtc(), processReservationDto.allDay());
        // The service returns the id of the new reservation, which is sent back with status 201
        // Created.
        return processReservationService.createReservation(
                processReservationDto.processId(),
                processReservationDto.calendarResourceId(),
                processReservationDto.allDay(),
                startDateTimeUtc,
                endDateTimeUtc,
                processReservationDto.nameTemplate());
    }

    /**
     * Returns no body; what happens for an unknown id is left to the service.
     */
    @DeleteMapping("{id}")
    public void deleteReservation(@PathVariable long id) {
        processReservationService.deleteReservation(id);
    }

    /**
     * Counts the reservations of one resource, optionally within a period; resourceId is required,
     * so a request without it fails parameter binding with status 400.
     */
    @GetMapping("count")
    public long countByResourceIdAndPeriod(
            @RequestParam Long resourceId,
            @RequestParam(required = false) @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) OffsetDateTime fromDateTime,
            @RequestParam(required = false) @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) OffsetDateTime toDateTime)
    {
        // Optional bounds are converted to local date-times in UTC
        LocalDateTime fromDateTimeUtc =
                fromDateTime != null ? fromDateTime.atZoneSameInstant(ZoneOffset.UTC).toLocalDateTime() : null;
        // For example, 10:00+02:00 is moved to the same instant in UTC, 08:00, and then the offset
        // is dropped; a bound that is absent stays null and reaches the service as null.
        LocalDateTime toDateTimeUtc =
                toDateTime != null ? toDateTime.atZoneSameInstant(ZoneOffset.UTC).toLocalDateTime() : null;

        return processReservationService.countReservationsByResourceAndPeriod(resourceId, fromDateTimeUtc, toDateTimeUtc);
    }

}
