package com.valdador.plugin.dashboard;

import com.valdador.plugin.dashboard.web.support.AddGadgetResult;
import com.valdador.plugin.dashboard.web.support.UpdateForm;
import com.valdador.plugin.dashboard.web.support.dto.GadgetAppendDto;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;

import java.util.Map;

/**
 * The users' dashboards and their gadgets, and the default dashboard of users and groups.
 */
public interface DashboardService {

    /** The user dashboard of that id, or null. */
    Dashboard getDashboard(Long id);

    /** The user dashboard of that id; DashboardNotFoundException when there is none. */
    Dashboard getRequiredDashboard(Long id);

    /** A new dashboard of the logged-in user. */
    Dashboard createDashboard(DashboardProperties properties);

    /** A new dashboard of the user. */
    Dashboard createDashboard(User user, DashboardProperties properties);

    void updateDashboard(Dashboard dashboard);

    void updateDashboardMetadata(Long id, UpdateForm updateForm);

    void deleteDashboard(Long id);

    /** Adds the gadgets of the base dashboard to the dashboard, as copies. */
    void importGadgets(Dashboard dashboard, Dashboard baseDashboard);

    /** Adds a gadget of the kind to the dashboard, with its kind's defaults; GadgetNotFoundException for an unknown kind. */
    Gadget addGadget(Dashboard dashboard, String gadgetKey);

    void removeGadget(Dashboard dashboard, Long gadgetId);

    Gadget getGadget(Long gadgetId);

    AddGadgetResult appendGadgetToDashboard(Long dashboardId, String gadgetKey, Map<String, Object> properties,
            GadgetAppendDto.Layout layout);

    /** The default dashboard of the logged-in user, or null. */
    Dashboard getDefaultDashboard();

    Dashboard getDefaultDashboard(User user);

    Dashboard getDefaultDashboard(UserGroup group);

    void setUserDefaultDashboard(User user, Dashboard dashboard);

    void setGroupDefaultDashboard(UserGroup group, Dashboard dashboard);

    /** The user dashboard's name or description. */
    String getUserDashboardTranslation(Long id, TranslatedFieldType fieldType);
}
