/*
 * Serves the user account page. A request without a session or a "username" attribute goes to the
 * welcome forward. When the optional system parameter is on, the user also needs the user-account
 * right, or goes to welcome. Otherwise the action builds the tab menu and forwards to the account
 * view. The menu joins six fixed tabs with plugin entries from the web fragments manager whose
 * condition holds, sorted by order value. Any exception is logged and also yields the welcome
 * forward.
 */
package com.talrarex.struts.action;

import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.util.Authorization;
import com.talrarex.util.TabMenuData;
import com.valdador.plugin.framework.web.WebFragmentsManager;
import com.valdador.plugin.framework.web.support.MenuEntry;
import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.util.SpringContext;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.core.OrderComparator;

public class ShowUserAccountAction extends Action {

    public static final Logger log = Logger.getLogger(ShowUserAccountAction.class);

    /**
     * Section key passed to the web fragments manager; menu entries registered under it are
     * appended as extra tabs of the account page.
     */
    public static final String TAB_MENU_SECTION = "system.useraccount.menu.top";

    /**
     * Resolved once, when the action is created, so the Spring context must already be up by then.
     */
    private final WebFragmentsManager webFragmentsManager = SpringContext.getBean(WebFragmentsManager.class);

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {

        try {
            // getSession(false) does not create a session, so a visitor without one falls to the
            // welcome forward instead of getting a fresh empty session.
            HttpSession session = request.getSession(false);

            if (session == null || session.getAttribute("username") == null) {
                return mapping.findForward("welcome");
            }

            String userName = (String) session.getAttribute("username");

            //Check right for UserAccount page access
            if (SystemProperties.getBoolean(DefinedSystemParameter.OPTIONAL_USER_ACCOUNT_RIGHT)) {
                // The right check runs only when this parameter is on; with it off every logged-in
                // user reaches the page.
                int authorizationCheckRes = Authorization.checkRight(RightTreeBuilder.builder()
                        .system()
                        .userAccount()
                        .build(), userName, false, false);
                // Only results 0 and 1 let the user through; any other result code sends them back
                // to welcome.
                if (!(authorizationCheckRes == 1 || authorizationCheckRes == 0)) {
                    return mapping.findForward("welcome");
                }
            }

            // The account view reads the tab list from the "tabMenuItems" request attribute.
            request.setAttribute("tabMenuItems", this.generateUserAccountMenu(userName));

            return mapping.findForward("showUserAccount");
        } catch (Exception ex) {
            // The catch covers the right check and menu building too, so any failure there shows
            // the welcome page rather than an error page.
            log.error(ex.getMessage(), ex);
            return mapping.findForward("welcome");
        }
    }

    private List<TabMenuData> generateUserAccountMenu(String userName) {

        List<TabMenuData> result = new ArrayList<TabMenuData>();
        // Fixed tabs take orders 0, 10, 20, 40, 60 and 70. The gaps let plugin tabs fit between
        // them: an entry with order 30 sorts between delegations (20) and reports (40).
        result.add(new TabMenuData("viewsettings", MessageHelper.getMessage("Ustawienia_wygladu"), "/ShowViewSettings.do", 0));
        result.add(new TabMenuData("userinfo", MessageHelper.getMessage("Informacje_o_uzytkowniku"), "/ShowUserInfo.do", 10));
        result.add(new TabMenuData("delegations", MessageHelper.getMessage("Zastepstwa"), "/UserDelegations.do", 20));
        result.add(new TabMenuData("reports", MessageHelper.getMessage("Raporty"), "/ReportsMgmt.do", 40));
        result.add(new TabMenuData("dashboard", MessageHelper.getMessage("dashboards"), "/UserDashboardSettings.do", 60));
        result.add(new TabMenuData("favourites", MessageHelper.getMessage("favourites"), "/UserFavouritesSettings.do", 70));

        List<MenuEntry> menuEntries = webFragmentsManager.getMenuEntries(TAB_MENU_SECTION);
        for (MenuEntry entry: menuEntries) {
            // Entries whose condition fails for the current request are left out entirely.
            if (entry.meetsCondition()) {
                result.add(new TabMenuData(entry.getKey(), entry.getLabel(), entry.getLinkPath(), entry.getOrder()));
            }
        }
        // Spring's OrderComparator puts lower order values first, so tab position follows the
        // order numbers, not the order of insertion.
        OrderComparator.sort(result);
        return result;
    }

}
