/*
 * Root of the share types, all stored in pm_dashboard_shares. The share_type column tells which
 * subclass each row is, and the subclasses add their own target columns to the same table. Each
 * share points back to the dashboard that owns it.
 */
package com.valdador.pwfl.dashboard.internal.sharing;

import com.valdador.pwfl.dashboard.internal.UserDashboard;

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
import lombok.Setter;

/**
 * A share of a user's dashboard: with a user, a group or everyone.
 */
@Entity
@Table(name = "pm_dashboard_shares")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "share_type")
@Getter
@Setter
public abstract class DashboardShare {

    /**
     * Serves both as the generator's name and as the sequence that issues the ids.
     */
    private static final String SEQ = "pm_dashboard_shares_id_seq";

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = SEQ)
    @SequenceGenerator(name = SEQ, sequenceName = SEQ)
    private Long id;

    /**
     * This side writes dashboard_id, which is required. The dashboard loads only when it is
     * accessed.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "dashboard_id", nullable = false)
    private UserDashboard dashboard;
}
