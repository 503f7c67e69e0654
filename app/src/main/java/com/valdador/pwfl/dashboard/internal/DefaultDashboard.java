/*
 * Stores one default-dashboard choice. DashboardServiceImpl fills one of user or group to say
 * whose default it is, and one of dashboard or systemDashboardId to say which dashboard.
 */
package com.valdador.pwfl.dashboard.internal;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserGroup;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * The default dashboard of a user or of a group: a user's dashboard or a system dashboard (by id).
 */
@Entity
@Table(name = "pm_default_dashboards")
@Getter
@Setter
public class DefaultDashboard {

    private static final String SEQ = "pm_default_dashboards_id_seq";

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = SEQ)
    @SequenceGenerator(name = SEQ, sequenceName = SEQ)
    private Long id;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "user_id")
    private User user;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "group_id")
    private UserGroup group;

    /**
     * Eager, so resolve can return the user dashboard straight from the loaded row.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "dashboard_id")
    private UserDashboard dashboard;

    /**
     * Set in place of dashboard for a system dashboard, which is then looked up per viewer through
     * SystemDashboardService.
     */
    private String systemDashboardId;
}
