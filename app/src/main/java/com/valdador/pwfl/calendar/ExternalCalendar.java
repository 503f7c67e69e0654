/*
 * Adds the iCalendar source address and its synchronization interval to a calendar row of kind
 * EXTERNAL; both stay null until set.
 */
package com.valdador.pwfl.calendar;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

/**
 * A calendar read from an iCalendar address, synchronized every given minutes.
 */
@Entity
@DiscriminatorValue("EXTERNAL")
@Getter
@Setter
@NoArgsConstructor
@SuperBuilder
public class ExternalCalendar extends Calendar {

    /**
     * Holds addresses of up to 2048 characters.
     */
    @Column(length = 2048)
    private String url;

    @Column(name = "syncintervalminutes")
    private Integer syncIntervalMinutes;

    /**
     * An instance carrying only an id, which is enough for CalendarFacade to look a calendar up by
     * its id and kind.
     */
    public ExternalCalendar(Long id) {
        super(id);
    }

    public ExternalCalendar(String shareLinkId) {
        super(shareLinkId);
    }

    @Override
    public CalendarType getType() {
        return CalendarType.EXTERNAL;
    }
}
