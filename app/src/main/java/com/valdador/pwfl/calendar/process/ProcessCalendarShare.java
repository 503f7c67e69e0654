/*
 * Persistent share row of a process calendar. The share service treats two rows with the same user
 * name and group name as the same share, and getCalendar grants read access when either name
 * matches the user or one of the user's groups.
 */
package com.valdador.pwfl.calendar.process;

import javax.persistence.Column;
import javax.persistence.Entity;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A process calendar shared with a user (userName) or with a group (groupName).
 */
@Entity
@Table(name = "pm_process_calendar_shares")
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ProcessCalendarShare {

    /**
     * One name serves as both the generator's name and the database sequence's name.
     */
    private static final String SEQ = "pm_process_calendar_shares_id_seq";

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = SEQ)
    @SequenceGenerator(name = SEQ, sequenceName = SEQ)
    private Long id;

    @Column(name = "calendar_id")
    private Long calendarId;

    @Column(name = "username")
    private String userName;

    @Column(name = "groupname")
    private String groupName;
}
