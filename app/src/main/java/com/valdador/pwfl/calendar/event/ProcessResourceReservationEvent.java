/*
 * Persists one calendar resource reserved by a process activity in pm_process_reservations, next
 * to the fields it inherits from Event. The variables are transient, so they live only on the
 * loaded object and are never written. getCalendar is overridden to return null, so any code that
 * asks an event for its calendar must cope with none for a reservation.
 */
package com.valdador.pwfl.calendar.event;

import com.valdador.pwfl.calendar.Calendar;
import com.valdador.pwfl.calendar.CalendarVariable;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

/**
 * A calendar resource reserved by a process for a time; it belongs to no calendar.
 */
@Entity
@Table(name = "pm_process_reservations")
@Getter
@Setter
@NoArgsConstructor
@SuperBuilder(toBuilder = true)
public class ProcessResourceReservationEvent extends Event {

    /**
     * One constant names both the JPA generator and the database sequence, so the two annotations
     * below stay in step.
     */
    private static final String SEQ = "pm_process_reservations_id_seq";

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = SEQ)
    @SequenceGenerator(name = SEQ, sequenceName = SEQ)
    private Long id;

    @Column(name = "processid")
    private String processId;

    @Column(name = "resource_id")
    private Long resourceId;

    @Column(name = "activityid")
    private String activityId;

    @Transient
    private List<CalendarVariable> variables;

    @Override
    public Calendar getCalendar() {
        return null;
    }
}
