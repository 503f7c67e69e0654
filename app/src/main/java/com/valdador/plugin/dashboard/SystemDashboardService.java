package com.valdador.plugin.dashboard;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.dashboard.internal.SystemDashboard;

import java.util.List;
import java.util.Optional;

/**
 * The dashboards the system provides, as a user sees them.
 */
public interface SystemDashboardService {

    List<SystemDashboard> getSystemDashboardsForUser(User user);

    /** The user's system dashboard of that id, or null. */
    SystemDashboard getSystemDashboardForUser(String id, User user);

    /** The gadget of one of the user's system dashboards by its id. */
    Optional<Gadget> findGadgetForUser(User user, String gadgetId);
}
