/*
 * Serves the system configuration page to administrators only. A request without a session or user
 * name, or from a non-admin, goes to the welcome forward. For an admin it builds the tab list,
 * stores it in the "tabMenuItems" request attribute and forwards to the config view. Some tabs
 * depend on an experimental feature, two system parameters or the server mode. Plugin entries from
 * the systemconfig section are added when their condition holds, and the whole list is sorted by
 * order value.
 */
package com.talrarex.struts.action;

import com.talrarex.util.Authorization;
import com.talrarex.util.TabMenuData;
import com.valdador.plugin.framework.web.WebFragmentsManager;
import com.valdador.plugin.framework.web.support.MenuEntry;
import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;
import com.valdador.pwfl.config.tomcat.ServerMode;
import com.valdador.pwfl.config.tomcat.TomcatService;
import com.valdador.pwfl.experimental.ExperimentalConfiguration;
import com.valdador.pwfl.experimental.ExperimentalFeature;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.util.SpringContext;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.core.OrderComparator;

public class SystemConfigAction extends Action {

    /**
     * Section key under which plugins register extra tabs for this page.
     */
    private final String TAB_MENU_SECTION = "system.administration.systemconfig.menu";
    private WebFragmentsManager webFragmentsManager = SpringContext.getBean(WebFragmentsManager.class);
    /**
     * Both beans are fetched from the Spring context when the action instance is built, so the
     * context must be up by then.
     */
    private final TomcatService tomcatService = SpringContext.getBean(TomcatService.class);

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        HttpSession session = request.getSession(false);
        // A missing session yields a null user name, so the next test covers both cases.
        String username = (session != null) ? (String) session.getAttribute("username") : null;

        if ((session == null) || (username == null)) {
            return mapping.findForward("welcome");
        }

        // Only administrators pass; everyone else is sent to welcome.
        if (!Authorization.checkIsUserAdmin(username)) {
            return mapping.findForward("welcome");
        }

        request.setAttribute("tabMenuItems", this.generateSystemConfigMenu());

        return mapping.findForward("showSystemConfig");
    }

    private List<TabMenuData> generateSystemConfigMenu() {
        List<TabMenuData> result = new ArrayList<>();
        // The server tab exists only while the maintenance-mode experimental feature is on; order
        // 0 puts it first.
        if (ExperimentalConfiguration.getExperimentalInstance().hasFeature(ExperimentalFeature.MAINTENANCE_MODE)) {
            result.add(new TabMenuData("server", MessageHelper.getMessage("Serwer"), "/ServerManagement.do", 0));
        }
        result.add(new TabMenuData("ldap", MessageHelper.getMessage("Serwery_LDAP"), "/Domains.do", 5));
        // The external database tab appears only when its system parameter is on.
        if (SystemProperties.getBoolean(DefinedSystemParameter.SHOW_EXTERNAL_DATABASE_CART)) {
            result.add(new TabMenuData("externaldb", MessageHelper.getMessage("Zewnetrzna_baza_danych"), "/ExternalDB.do", 15));
        }
        // Scheduled tasks are offered only when this server instance runs in master mode; other
        // modes lack the tab.
        if (tomcatService.getTomcatInstanceParameters().getServerMode() == ServerMode.MASTER) {
            result.add(new TabMenuData("scheduledtasks", MessageHelper.getMessage("Zaplanowane_zadania"), "/ScheduledTasks.do", 25));
        }
        // The modules tab appears only when its system parameter is on.
        if (SystemProperties.getBoolean(DefinedSystemParameter.SHOW_MODULES_TAB)) {
            result.add(new TabMenuData("modules", MessageHelper.getMessage("Moduly"), "/PluginsConfiguration.do", 35));
        }
        // From here on the tabs are always present. Their orders mostly step by 10, with 70 and
        // 195 breaking the step. A plugin entry with order 60 therefore lands between user
        // notifications (55) and system parameters (65).
        result.add(new TabMenuData("pluginmanager", MessageHelper.getMessage("Wtyczki"), "/PluginManager.do", 45));
        result.add(new TabMenuData("usernotifications", MessageHelper.getMessage("Powiadomienia_uzytkownikow"), "/UserNotificationConfiguration.do", 55));
        result.add(new TabMenuData("systemparameters", MessageHelper.getMessage("Parametry_systemu"), "/SystemParametersConfiguration.do", 65));
        result.add(new TabMenuData("certificates", MessageHelper.getMessage("Certyfikaty"), "/Certificates.do", 70));
        result.add(new TabMenuData("passwordpolicy", MessageHelper.getMessage("Polityka_hasel"), "/PasswordPolicy.do", 75));
        result.add(new TabMenuData("dataSource", MessageHelper.getMessage("Zrodla_danych"), "/DataSourceManager.do", 85));
        result.add(new TabMenuData("globalUserSettings", MessageHelper.getMessage("Ustawienia_uzytkownikow"), "/GlobalUserSettings.do", 95));
        result.add(new TabMenuData("configTransfer", MessageHelper.getMessage("CONFIG_TRANSFER"), "/ConfigTransfer.do", 105));
        result.add(new TabMenuData("logsAdministration", MessageHelper.getMessage("Log_Administration"), "/LogsAdministration.do", 115));
        result.add(new TabMenuData("emailconfiguration", MessageHelper.getMessage("Konfiguracja_skrzynek_pocztowych"), "/EmailConfiguration.do", 125));
        result.add(new TabMenuData("translations", MessageHelper.getMessage("Translations"), "/Translations.do", 135));
        result.add(new TabMenuData("dashboardAdministration", MessageHelper.getMessage("dashboards"), "/DashboardAdministration.do", 145));
        result.add(new TabMenuData("systemmessages", MessageHelper.getMessage("Komunikaty"), "/SystemMessages.do", 155));
        result.add(new TabMenuData("authenticationManagement", MessageHelper.getMessage("Poswiadczenia"), "/AuthenticationManagement.do", 165));
        result.add(new TabMenuData("applicationManagement", MessageHelper.getMessage("Aplikacje"), "/ApplicationManagement.do", 175));
        result.add(new TabMenuData("calendarResources", MessageHelper.getMessage("Zasoby_kalendarza"), "/CalendarResources.do", 195));

        List<MenuEntry> menuEntries = webFragmentsManager.getMenuEntries(TAB_MENU_SECTION);
        for (MenuEntry entry: menuEntries) {
            // Plugin entries whose condition fails are skipped.
            if (entry.meetsCondition()) {
                result.add(new TabMenuData(entry.getKey(), entry.getLabel(), entry.getLinkPath(), entry.getOrder()));
            }
        }

        // Lower order values come first after the sort, whatever the insertion order.
        OrderComparator.sort(result);
        return result;
    }
}
