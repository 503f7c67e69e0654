package com.valdador.pwfl.calendar;

import com.valdador.pwfl.administration.user.User;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * A user's default calendar: the events of no calendar that the user owns or is invited to. Its
 * row is stored only to keep its share link.
 */
@Entity
@DiscriminatorValue("DEFAULT")
@NoArgsConstructor
@SuperBuilder
public class DefaultCalendar extends Calendar {

    public DefaultCalendar(User owner) {
        setOwner(owner);
        setName(owner != null ? owner.getFullName() : null);
    }

    public DefaultCalendar(String shareLinkId) {
        super(shareLinkId);
    }

    @Override
    public CalendarType getType() {
        return CalendarType.DEFAULT;
    }
}
