/*
 * Persisted condition of a process calendar. The process calendar service turns the process
 * variable named by variableId into text, compares it with value in the way type gives, and tests
 * the result with operator.
 */
package com.valdador.pwfl.calendar.process;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A condition a process must meet to be shown in a process calendar: its variable compared with a
 * value. Criteria alike are one.
 */
@Entity
@Table(name = "pm_process_calendar_criteria")
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(exclude = "id")
public class ProcessCalendarCriteria {

    /**
     * One name serves both as the generator's name and as the database sequence's name.
     */
    private static final String SEQ = "pm_process_calendar_criteria_id_seq";

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = SEQ)
    @SequenceGenerator(name = SEQ, sequenceName = SEQ)
    private Long id;

    @Enumerated(EnumType.STRING)
    private ProcessCalendarCriteriaType type;

    private String variableId;

    @Enumerated(EnumType.STRING)
    private ProcessCalendarCriteriaOperator operator;

    /**
     * Stored as text for every type; for NUMBER it must parse as a BigDecimal whenever both it and
     * the variable are non-empty.
     */
    private String value;
}
