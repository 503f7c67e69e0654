package com.valdador.pwfl.calendar.resource;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A thing events and processes reserve (a room, a car), in a resource group; whether its
 * reservations may overlap. An inactive one can no longer be reserved.
 */
@Entity
@Table(name = "pm_calendar_resources")
@Getter
@Setter
@NoArgsConstructor
public class CalendarResource {

    private static final String SEQ = "pm_calendar_resources_id_seq";

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = SEQ)
    @SequenceGenerator(name = SEQ, sequenceName = SEQ)
    private Long id;

    @Column(nullable = false)
    private String name;

    @Column(length = 2048)
    private String description;

    @Column(name = "resourcegroup_id")
    private Long resourceGroupId;

    @Enumerated(EnumType.STRING)
    @Column(name = "allowoverlappingevents", length = 16)
    private CalendarResourceOverlappingEventsOptions allowOverlappingEvents = CalendarResourceOverlappingEventsOptions.FORBID;

    private boolean inactive;
}
