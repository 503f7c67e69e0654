package com.valdador.plugin.dashboard.web.support.dto;

/**
 * Whether a dashboard is the system's or a user's.
 */
public enum DashboardType {
    SYSTEM, USER
}
