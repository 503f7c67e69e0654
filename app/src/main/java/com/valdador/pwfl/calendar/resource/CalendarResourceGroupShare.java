/*
 * Hibernate entity for one share of a resource group, which it refers to by plain group id.
 * CalendarResourceService reads these to decide which grouped resources a user may reserve.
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
 * A calendar resource group shared with a user (userName) or with a group (groupName).
 */
@Entity
@Table(name = "pm_calendar_resource_group_shares")
@Getter
@Setter
@NoArgsConstructor
public class CalendarResourceGroupShare {

    private static final String SEQ = "pm_calendar_resource_group_shares_id_seq";

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = SEQ)
    @SequenceGenerator(name = SEQ, sequenceName = SEQ)
    private Long id;

    @Column(name = "resourcegroup_id")
    private Long resourceGroupId;

    /**
     * Set for a share with one user; the service then leaves groupName null.
     */
    @Column(name = "username")
    private String userName;

    /**
     * Matched against the names of the user's groups; set when userName is null.
     */
    @Column(name = "groupname")
    private String groupName;
}
