/*
 * Builds the browser view of a dashboard from three parts: the dashboard as DashboardMapper maps
 * it, an editable flag, and one GadgetDto for each gadget.
 */
package com.valdador.pwfl.web.support;

import com.valdador.plugin.dashboard.Dashboard;
import com.valdador.plugin.dashboard.Gadget;
import com.valdador.plugin.dashboard.web.support.dto.GadgetDashboardDto;
import com.valdador.plugin.dashboard.web.support.dto.GadgetDto;
import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.dashboard.internal.UserDashboard;
import com.valdador.pwfl.dashboard.internal.support.DashboardMapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A dashboard with its gadgets as the browser shows it; its owner may edit it.
 */
@Component
public class GadgetDashboardMapper {

    @Autowired
    private DashboardMapper dashboardMapper;

    public GadgetDashboardDto fromDashboard(Dashboard dashboard) {
        GadgetDashboardDto dto = new GadgetDashboardDto();
        dto.setDashboard(dashboardMapper.fromDashboard(dashboard));
        // Only a UserDashboard can be editable, and only while a user context is active and its
        // user name equals the owner's. For other dashboard types, or without a user context, the
        // flag is false and UserContext.current is not reached.
        dto.setEditable(dashboard instanceof UserDashboard userDashboard && UserContext.isActive()
                && userDashboard.getOwner().getUserName().equals(UserContext.current().getUser().getUserName()));
        // Gadgets are appended to the list the new DTO already holds, in the order the dashboard
        // returns them.
        for (Gadget gadget : dashboard.getGadgets()) {
            dto.getGadgets().add(GadgetDto.create(gadget));
        }
        return dto;
    }
}
