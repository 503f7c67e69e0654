/*
 * Stores the setup of a PROCESS calendar: the process definition, the ids of the start and end
 * variables, a duration, an all-day flag, title and description templates, how processes may be
 * created from it, and a set of criteria. The criteria are owned rows in their own table, keyed by
 * calendar_id. They are loaded with the calendar, saved and deleted with it, and a criterion
 * dropped from the set is deleted.
 */
package com.valdador.pwfl.calendar;

import com.valdador.pwfl.calendar.process.ProcessCalendarCriteria;
import com.valdador.pwfl.calendar.process.ProcessCreateRestriction;
import com.valdador.pwfl.calendar.process.ProcessCreateType;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;

import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

/**
 * A calendar of the processes of one definition: each process an event from the date variables
 * named, titled by the templates, filtered by the criteria.
 */
@Entity
@DiscriminatorValue("PROCESS")
@Getter
@Setter
@NoArgsConstructor
@SuperBuilder
public class ProcessCalendar extends Calendar {

    @Column(name = "processdefid")
    private String processDefId;

    @Column(name = "variableidstart")
    private String variableIdStartDateTime;

    @Column(name = "variableidend")
    private String variableIdEndDateTime;

    @Column(name = "durationminutes")
    private Long durationMinutes;

    @Column(name = "allday")
    private boolean allDay;

    @Column(name = "nametemplate", length = 1024)
    private String nameTemplate;

    @Column(name = "nametemplatemonth", length = 1024)
    private String nameTemplateMonth;

    @Column(name = "nametemplateweek", length = 1024)
    private String nameTemplateWeek;

    @Column(name = "nametemplateday", length = 1024)
    private String nameTemplateDay;

    @Column(name = "descriptiontemplate", length = 4000)
    private String descriptionTemplate;

    /**
     * The converter maps the restriction to a column of at most three characters.
     */
    @Convert(converter = ProcessCreateRestriction.Converter.class)
    @Column(name = "processcreaterestriction", length = 3)
    private ProcessCreateRestriction processCreateRestriction;

    /**
     * Stored by constant name, so renaming a constant breaks the rows already stored.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "processcreatetype", length = 16)
    private ProcessCreateType processCreateType;

    /**
     * orphanRemoval requires the same collection instance to stay in place. That is why
     * CalendarFacade.updateCalendar clears and refills the stored set instead of assigning a new
     * one.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
    @JoinColumn(name = "calendar_id")
    @Builder.Default
    private Set<ProcessCalendarCriteria> criteria = new HashSet<>();

    /**
     * Builder.Default moves the field's initializer into the builder, so hand-written constructors
     * set the empty set themselves; otherwise criteria would be null.
     */
    public ProcessCalendar(Long id) {
        super(id);
        this.criteria = new HashSet<>();
    }

    public ProcessCalendar(String shareLinkId) {
        super(shareLinkId);
        this.criteria = new HashSet<>();
    }

    @Override
    public CalendarType getType() {
        return CalendarType.PROCESS;
    }
}
