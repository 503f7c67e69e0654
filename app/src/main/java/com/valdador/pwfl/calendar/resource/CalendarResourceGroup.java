/*
 * Hibernate entity for one resource group row, with ids drawn from its own sequence. Nesting is
 * kept as a plain parent id, not as an association.
 */
package com.valdador.pwfl.calendar.resource;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A group of calendar resources, in its parent group when it has one.
 */
@Entity
@Table(name = "pm_calendar_resource_groups")
@Getter
@Setter
@NoArgsConstructor
public class CalendarResourceGroup {

    /**
     * Shared by the generator name and the database sequence name.
     */
    private static final String SEQ = "pm_calendar_resource_groups_id_seq";

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = SEQ)
    @SequenceGenerator(name = SEQ, sequenceName = SEQ)
    private Long id;

    @Column(nullable = false)
    private String name;

    @Column(length = 2048)
    private String description;

    /**
     * Null marks a top-level group; the service checks only that a given parent exists.
     */
    @Column(name = "parentresourcegroup_id")
    private Long parentResourceGroupId;
}
