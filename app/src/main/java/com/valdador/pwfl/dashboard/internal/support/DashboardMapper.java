package com.valdador.pwfl.dashboard.internal.support;

import org.springframework.stereotype.Component;

/**
 * The dashboards' mapping to what the browser shows, under the name the dashboard controllers use.
 */
@Component("internalDashboardMapper")
public class DashboardMapper extends com.valdador.pwfl.web.support.DashboardMapper {
}
