/*
 * Records one grant of a calendar set to either a single user name or a group name, in one row
 * with the other column left null. The constructor picks the column from the concrete record
 * behind the sealed ShareTarget. shareTarget() rebuilds that record from whichever column is set,
 * so the service can detect duplicate shares by record equality.
 */
package com.valdador.pwfl.calendar.calendarSet.domain.share;

import com.valdador.pwfl.calendar.calendarSet.domain.CalendarSetId;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * A calendar set shared with a user (username) or with a group (groupname).
 */
@Entity
@Table(name = "pm_calendar_set_shares")
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class CalendarSetShare {

    private static final String SEQ = "pm_calendar_set_shares_id_seq";

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = SEQ)
    @SequenceGenerator(name = SEQ, sequenceName = SEQ)
    private Long id;

    /**
     * A plain id column, not an association, so deleting a set removes its shares with a separate
     * bulk query on this value.
     */
    @Column(name = "calendarset_id")
    private Long calendarSetId;

    @Column(name = "username")
    private String userName;

    @Column(name = "groupname")
    private String groupName;

    public CalendarSetShare(CalendarSetId calendarSetId, ShareTarget shareTarget) {
        this.calendarSetId = calendarSetId.id();
        // This User is the share-target record of this package, not the administration user.
        if (shareTarget instanceof User user) {
            userName = user.userId();
        } else if (shareTarget instanceof Group group) {
            groupName = group.groupId();
        }
    }

    public CalendarSetShareId id() {
        return new CalendarSetShareId(id);
    }

    public CalendarSetId calendarSetId() {
        return new CalendarSetId(calendarSetId);
    }

    public ShareTarget shareTarget() {
        // The group column wins when set; with both columns null this yields a User with a null
        // name.
        return groupName != null ? new Group(groupName) : new User(userName);
    }
}
