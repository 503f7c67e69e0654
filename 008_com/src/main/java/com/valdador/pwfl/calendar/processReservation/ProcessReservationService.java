package com.valdador.pwfl.calendar.processReservation;

import java.time.LocalDateTime;

/**
 * Reserves calendar resources for workflow processes; every date and time passed here is a UTC
 * LocalDateTime.
 */
public interface ProcessReservationService {
    /**
     * @param processId            Id procesu rezerwującego
     * @param calendarResourceId   Id zasobu dla którego dokonywana jest rezerwacja
     * @param allDay               czy rezerwacja obejmuje cały dzień
     * @param startDateTimeUtc         data rozpoczęcia zdarzenia w strefie utc
     * @param endDateTimeUtc           data zakończenia zdarzenia w strefie utc
     * @param nameTemplate         wzorzec nazwy rezerwacji
     * @return Wygenerowany id rezerwacji
     */
    default long createReservation(
        String processId,
        long calendarResourceId,
        boolean allDay,
        LocalDateTime startDateTimeUtc,
        LocalDateTime endDateTimeUtc,
        String nameTemplate) {

        // Delegates with allowOverlaps set to false, so this shorter variant never asks for an
        // overlapping reservation.
        return this.createReservation(processId, calendarResourceId, allDay,
                startDateTimeUtc, endDateTimeUtc, nameTemplate, false);
    }

    /**
     * @param processId            Id procesu rezerwującego
     * @param calendarResourceId   Id zasobu dla którego dokonywana jest rezerwacja
     * @param allDay               czy rezerwacja obejmuje cały dzień
     * @param startDateTimeUtc         data rozpoczęcia zdarzenia w strefie utc
     * @param endDateTimeUtc           data zakończenia zdarzenia w strefie utc
     * @param nameTemplate         wzorzec nazwy rezerwacji
     * @param allowOverlaps        czy rezerwacja może nakładać się na inne; wariant bez tego
     *                             parametru przekazuje false
     * @return Wygenerowany id rezerwacji
     */
    long createReservation(
            String processId,
            long calendarResourceId,
            boolean allDay,
            LocalDateTime startDateTimeUtc,
            LocalDateTime endDateTimeUtc,
            String nameTemplate,
            boolean allowOverlaps);

    /**
     * Takes the id that createReservation returned.
     */
    void deleteReservation(long reservationId);

    /**
     * Counts one resource's reservations within the given period; both bounds are UTC, like the
     * times used at creation.
     */
    long countReservationsByResourceAndPeriod(
            long calendarResourceId,
            LocalDateTime startDateTimeUtc,
            LocalDateTime endDateTimeUtc);
}
