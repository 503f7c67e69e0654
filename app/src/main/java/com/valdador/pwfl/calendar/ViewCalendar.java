/*
 * Stores the setup of a VIEW calendar: the user's search view it reads, the ids of the start and
 * end variables, a duration, an all-day flag, and title and description templates. These columns
 * share their names with ProcessCalendar's, because all kinds of calendar live in one table.
 */
package com.valdador.pwfl.calendar;

import com.talrarex.database.UserSearchViewTable;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

/**
 * A calendar of the processes a user's search view finds: each an event from the date variables
 * named, titled by the templates.
 */
@Entity
@DiscriminatorValue("VIEW")
@Getter
@Setter
@NoArgsConstructor
@SuperBuilder
public class ViewCalendar extends Calendar {

    /**
     * Loaded together with the calendar; the view row itself is not saved or deleted with it.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "view_id")
    private UserSearchViewTable view;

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
     * Instances carrying only an id or only a share link, which is what CalendarFacade needs to
     * look a calendar up.
     */
    public ViewCalendar(Long id) {
        super(id);
    }

    public ViewCalendar(String shareLinkId) {
        super(shareLinkId);
    }

    @Override
    public CalendarType getType() {
        return CalendarType.VIEW;
    }
}
