/*
 * Stores process reservations of calendar resources through the current Hibernate session.
 * Creating one checks, in order, that start is not after end, that the process exists and that the
 * resource can be loaded, then builds the reservation, asks the availability service to confirm
 * the resource is free unless overlaps are allowed, and saves it. Deleting and counting work
 * directly on the stored rows.
 */
package com.valdador.pwfl.calendar.processReservation;

import com.valdador.pwfl.calendar.event.ProcessResourceReservationEvent;
import com.valdador.pwfl.calendar.processReservation.exception.ProcessDoesNotExistException;
import com.valdador.pwfl.calendar.processReservation.exception.StartDateAfterEndDateException;
import com.valdador.pwfl.calendar.resource.CalendarResourceAvailabilityService;
import com.valdador.pwfl.calendar.resource.CalendarResourceService;
import com.valdador.pwfl.calendar.support.CalendarHelper;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.time.LocalDateTime;
import java.util.Optional;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Reservations of calendar resources by processes (pm_process_reservations), titled by the name
 * template filled with the process's variables. A reservation of a resource that forbids
 * overlapping is refused when another event or reservation takes the resource then, unless
 * overlaps are allowed for it.
 */
@Service
public class ProcessReservationServiceImpl implements ProcessReservationService {

    @Autowired
    private SessionFactory sessionFactory;

    @Autowired
    private ProcessService processService;

    @Autowired
    private CalendarResourceService calendarResourceService;

    @Autowired
    private CalendarResourceAvailabilityService calendarResourceAvailabilityService;

    @Autowired
    private CalendarHelper calendarHelper;

    /**
     * The interface's default, in the transaction of the call.
     */
    @Override
    @Transactional
    public long createReservation(String processId, long calendarResourceId, boolean allDay, LocalDateTime startDateTimeUtc,
                                  LocalDateTime endDateTimeUtc, String nameTemplate) {
        // Passes false for allowOverlaps, so this form always runs the availability check.
        return createReservation(processId, calendarResourceId, allDay, startDateTimeUtc, endDateTimeUtc, nameTemplate, false);
    }

    @Override
    @Transactional
    public long createReservation(String processId, long calendarResourceId, boolean allDay, LocalDateTime startDateTimeUtc,
                                  LocalDateTime endDateTimeUtc, String nameTemplate, boolean allowOverlaps) {
        // A start equal to the end is accepted; only a strictly later start is refused.
        if (startDateTimeUtc.isAfter(endDateTimeUtc)) {
            throw new StartDateAfterEndDateException("Data_rozpoczecia_nie_moze_byc_pozniejsza_niz_data_zakonczenia");
        }
        // A null process id fails before the process service is asked.
        if (processId == null || processService.getProcess(processId) == null) {
            throw new ProcessDoesNotExistException("Proces_o_podanym_id_nie_istnieje", processId);
        }
        calendarResourceService.getCalendarResource(calendarResourceId);
        // The title is filled from the process's variables as they are now and stored as text, so
        // later changes to those variables do not change it.
        ProcessResourceReservationEvent reservation = ProcessResourceReservationEvent.builder()
                .processId(processId)
                .resourceId(calendarResourceId)
                .allDay(allDay)
                .startDateTimeUTC(startDateTimeUtc)
                .endDateTimeUTC(endDateTimeUtc)
                .title(calendarHelper.fillTemplate(nameTemplate, processService.getProcessContext(processId)))
                .build();
        if (!allowOverlaps) {
            // The check is made with the built reservation before it is saved.
            calendarResourceAvailabilityService.assertResourceAvailable(calendarResourceId, reservation, null);
        }
        // save returns the generated id, cast to Long.
        return (Long) session().save(reservation);
    }

    @Override
    @Transactional
    public void deleteReservation(long reservationId) {
        // An unknown id is ignored and raises nothing.
        Optional.ofNullable(session().get(ProcessResourceReservationEvent.class, reservationId)).ifPresent(session()::delete);
    }

    @Override
    @Transactional(readOnly = true)
    public long countReservationsByResourceAndPeriod(long calendarResourceId, LocalDateTime startDateTimeUtc, LocalDateTime endDateTimeUtc) {
        // Counts reservations that overlap the period strictly: one ending at 10:00 is not counted
        // for a period starting at 10:00. A null start is read as year 1 and a null end as year
        // 9999, so a missing bound leaves that side open.
        return session().createQuery("select count(e) from ProcessResourceReservationEvent e where e.resourceId = :resourceId"
                        + " and e.endDateTimeUTC > :from and e.startDateTimeUTC < :to", Long.class)
                .setParameter("resourceId", calendarResourceId)
                .setParameter("from", startDateTimeUtc == null ? LocalDateTime.of(1, 1, 1, 0, 0) : startDateTimeUtc)
                .setParameter("to", endDateTimeUtc == null ? LocalDateTime.of(9999, 1, 1, 0, 0) : endDateTimeUtc)
                .uniqueResult();
    }

    private Session session() {
        return sessionFactory.getCurrentSession();
    }
}
