package com.valdador.pwfl.calendar;

import com.valdador.pwfl.administration.user.User;

import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

/**
 * A calendar of a user: its name, color and owner, and the id of its public iCalendar link once one
 * is generated. Each kind is a subclass, stored in one table by its type.
 */
@Entity
@Table(name = "pm_calendars")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "type", length = 16)
@Getter
@Setter
@NoArgsConstructor
@SuperBuilder
public abstract class Calendar {

    private static final String SEQ = "pm_calendars_id_seq";

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = SEQ)
    @SequenceGenerator(name = SEQ, sequenceName = SEQ)
    private Long id;

    private String name;

    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "owner_id")
    private User owner;

    private String color;

    @Column(name = "sharelinkid", unique = true)
    private String shareLinkId;

    protected Calendar(Long id) {
        this.id = id;
    }

    protected Calendar(String shareLinkId) {
        this.shareLinkId = shareLinkId;
    }

    public abstract CalendarType getType();
}
