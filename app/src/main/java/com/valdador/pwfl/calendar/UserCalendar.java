package com.valdador.pwfl.calendar;

import com.valdador.pwfl.calendar.user.CalendarPermissionLevel;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.Transient;

import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

/**
 * A calendar a user keeps events in; the groups of calendar resources its events may reserve. The
 * access level is the reading user's (owner, or the level of a share), not stored.
 */
@Entity
@DiscriminatorValue("USER")
@Getter
@Setter
@NoArgsConstructor
@SuperBuilder
public class UserCalendar extends Calendar {

    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "pm_calendar_resourcegroups", joinColumns = @JoinColumn(name = "calendar_id"))
    @Column(name = "resourcegroup_id")
    @Builder.Default
    private List<Long> resourceGroupsIds = new ArrayList<>();

    @Transient
    private CalendarPermissionLevel accessLevel;

    public UserCalendar(Long id) {
        super(id);
        this.resourceGroupsIds = new ArrayList<>();
    }

    public UserCalendar(String shareLinkId) {
        super(shareLinkId);
        this.resourceGroupsIds = new ArrayList<>();
    }

    @Override
    public CalendarType getType() {
        return CalendarType.USER;
    }
}
