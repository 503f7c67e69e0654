/*
 * Builds the list of top-level menu entries for one user. The public `getMenuItems` clears that
 * user's menu cache and opens a Hibernate transaction. It passes the session's JDBC connection to
 * the private overload, which appends entries in a fixed sequence, each carrying a numeric order
 * value, an icon and a localized label. Each entry's visibility is decided by right checks through
 * `Authorization.checkRight`, by document or report lookups, or by configuration flags. Entries
 * whose check fails are added as null, and anonymous users receive only the first two entries.
 */
package com.talrarex.util.menuitem;

import com.talrarex.database.DBManagement;
import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.database.operationPanel.OperationPanelMethods;
import com.talrarex.database.operationPanel.OperationPanelTable;
import com.talrarex.util.Authorization;
import com.talrarex.util.MenuData;
import com.talrarex.util.operationPanel.OperationPanelView;
import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;
import com.valdador.pwfl.administration.user.UserInfo;
import com.valdador.pwfl.administration.user.UserInfoCache;
import com.valdador.pwfl.administration.user.UserSettingsService;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.transaction.support.TransactionWrapper;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.OpenUserActivityState;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MenuTabFactory {
    public static Logger log = LoggerFactory.getLogger(MenuTabFactory.class);

    /**
     * The cache for this user is cleared before the list is rebuilt. The whole build runs in one
     * transaction so that every right check and report query shares the same connection.
     */
    public static List<MenuData> getMenuItems(final String username) {
        MenuTabCache.clear(username);
        List<MenuData> result = TransactionWrapper.get()
                .doInHibernateTransaction((TransactionWrapper.HibernateCallable<List<MenuData>>) session -> session
                        .doReturningWork(connection -> getMenuItems(session, connection, username)));
        return result;
    }

    private static List<MenuData> getMenuItems(final Session session, final Connection con, final String username) {
        List<MenuData> alMenuItems = new ArrayList<MenuData>();
        // Only the literal username `admin` is treated as administrator. The flag is passed as
        // `forceShow`, so that user bypasses every right check below.
        boolean isAdmin = "admin".equals(username);
        // The result is used without a null check, so the user must be present in the cache.
        UserInfo userInfo = UserInfoCache.get().get(username);
        boolean isAnonymous = userInfo.isAnonymous();
        try {
            // List position follows insertion, not the order numbers such as 30 or 50; any sorting
            // by order happens wherever `MenuData` is consumed.
            alMenuItems.add(getMenuData(username, RightTreeBuilder.builder().system().workflow().processes().create().build(),
                    "/ViewProcessesToStart.do", MessageHelper.getMessage("Nowy_proces"), 30, con, isAdmin, "plus-symbol"));
            if (SystemProperties.getBoolean(DefinedSystemParameter.OPTIONAL_VIEWS_RIGHT)) {

                alMenuItems.add(getMenuData(username, RightTreeBuilder.builder().system().views().build(),
                        "/WorkflowViews.do", MessageHelper.getMessage("Widoki"), 50, con, isAdmin, "windows"));
            } else {

                // With the optional views right switched off, the short overload forces the entry
                // visible for every user.
                alMenuItems.add(getMenuData(username, null, "/WorkflowViews.do", MessageHelper
                        .getMessage("Widoki"), 50, "windows"));
            }

            // Anonymous users stop here, getting just the new-process and views entries.
            if (isAnonymous)
                return alMenuItems;

            // The user-panel entry has no right check and order 0. Its presence depends only on
            // `showOperationPanel`.
            if (showOperationPanel(session, username)) {
                alMenuItems.add(getMenuData(username, null, "/ShowOperationPanelElementsView.do",
                        MessageHelper.getMessage("Panel_uzytkownika"), 0, "user"));
            }
            alMenuItems.add(getMenuData(username, RightTreeBuilder.builder().system().admin().build(),
                    "/Admin.do", MessageHelper.getMessage("Administracja"), 10, con, isAdmin, "administration"));

            // The tasks entry is always added, because `getTasksMenuData` ignores its connection
            // and force flag.
            alMenuItems.add(getTasksMenuData(username, 20, con, isAdmin));
            alMenuItems.add(getArchiveMenuData(username, "/ShowArchiveViews.do", MessageHelper
                    .getMessage("Dokumenty"), 40, con, isAdmin));
            alMenuItems.add(getReportsMenuData(session, con, username, 60, isAdmin));
            if (SystemProperties.getBoolean(DefinedSystemParameter.SHOW_CALENDAR_CART)) {

                alMenuItems.add(getMenuData(username, RightTreeBuilder.builder().system().workflow().calendar().build(),
                        "/ShowCalendar.do", MessageHelper.getMessage("Kalendarz"), 70, con, isAdmin, "calendar"));
            }
            alMenuItems.add(getMenuData(username, RightTreeBuilder.builder().system().workflow().processes().view().build(),
                    "/SearchForm.do", MessageHelper.getMessage("Wyszukiwanie"), 80, con, isAdmin, "search"));
            if (SystemProperties.getBoolean(DefinedSystemParameter.SHOW_STATISTICS)) {
                alMenuItems.add(getMenuData(username, RightTreeBuilder.builder().system().workflow().processes().stats().build(),
                        "/StatsForm.do", MessageHelper.getMessage("Statystyki"), 90, con, isAdmin, "statistics"));
            }
        } catch (SQLException e) {
            log.error(e.getMessage(), e);
        }

        return alMenuItems;
    }

    /**
     * Returns true straight away when the user's default-view setting is `operationPanel`.
     * Otherwise it returns true only if the user's first operation panel exists and has at least
     * one view.
     */
    private static boolean showOperationPanel(Session session, String username) {
        OperationPanelTable firstUserOpPanel = OperationPanelMethods.getFirstOperationPanelForUser(session, username);
        String defaultUserView = (String) ServiceFactory.getUserSettingsService().getSettings(username)
                .get(UserSettingsService.UserSetting.DEFAULT_VIEW.getName());
        boolean panelAsDefaultView = "operationPanel".equals(defaultUserView);

        if (panelAsDefaultView)
            return true;

        if (firstUserOpPanel == null)
            return false;
        String sPanelId = firstUserOpPanel.getId().toString();
        ArrayList<OperationPanelView> operationPanelViews = OperationPanelView.GetAllOperationPanelView(session, null,
                sPanelId);
        return operationPanelViews.size() > 0;
    }

    /**
     * Shortcut that forces the entry visible: the rights string and connection are never
     * consulted.
     */
    private static MenuData getMenuData(String username, String rights, String path, String name, int order, String icon) throws SQLException {
        return getMenuData(username, rights, path, name, order, null, true, icon);
    }

    /**
     * Without `forceShow`, a blank rights string yields null. Otherwise a `checkRight` result of 0
     * or 1 counts as granted, and any other code makes the method return null.
     */
    private static MenuData getMenuData(String username, String rights, String path, String name, int order, Connection connection, boolean forceShow, String icon)
            throws SQLException {
        if (forceShow) {
            return new MenuData(null, path, name, order, icon);
        }
        boolean hasRights = false;
        if (StringUtils.isNotBlank(rights)) {
            int iRes = Authorization.checkRight(connection, rights, username, false, false);
            hasRights = (iRes == 1) || (iRes == 0);
        }
        if (hasRights) {
            return new MenuData(null, path, name, order, icon);
        } else {
            return null;
        }
    }

    private static MenuData getTasksMenuData(String username, int order, Connection connection, boolean forceShow) throws SQLException {
        // Opens the work list refreshed and filtered to activities in the OPEN state.
        String path = "/ShowWorkListAction.do?refreshActivities=true&activityState=" + OpenUserActivityState.OPEN.getValue();

        String message = MessageHelper.getMessage("Zadania");
        return new MenuData(null, path, message, order, "document3");
    }

    /**
     * Shown when forced, or when the user can reach at least one document class or at least one
     * link; otherwise null.
     */
    private static MenuData getArchiveMenuData(String username, String path, String name, int order, Connection connection, boolean forceShow) {
        if (forceShow) {
            return new MenuData(null, path, name, order, "document2");
        }

        if (hasRightsToArchive(username)) {
            return new MenuData(null, path, name, order, "document2");
        } else {
            return null;
        }
    }

    private static boolean hasRightsToArchive(String username) {
        return (hasAccessToAnyDocumentClass(username) || hasAccessToAnyDocumentLink(username));
    }

    private static boolean hasAccessToAnyDocumentClass(String username) {
        return !ServiceFactory.getDocumentClassService().getDocumentClassesForUser(username, false).isEmpty();
    }

    private static boolean hasAccessToAnyDocumentLink(String username) {
        return !ServiceFactory.getLinkService().getLinks(username).isEmpty();
    }

    /**
     * The reports right is checked first. Only when it fails does the method fall back to whether
     * the user owns any public or private report, so a user without the right still sees the entry
     * if such reports exist.
     */
    private static MenuData getReportsMenuData(Session session, Connection connection, String username, int order, boolean forceShow) throws SQLException {
        String rights = RightTreeBuilder.builder().system().reports().build();
        String path = "/ShowReports.do";
        String message = MessageHelper.getMessage("Raporty");

        MenuData reportsMenuData = getMenuData(username, rights, path, message, order, connection, forceShow, "report");
        if (reportsMenuData != null) {
            return reportsMenuData;
        }

        if (userHasReports(session, connection, username)) {
            return new MenuData(null, path, message, order, "report");
        } else {
            return null;
        }
    }

    /**
     * Standalone variant: `DBManagement` runs the queries without a caller-supplied session or
     * connection. It returns true if either the public or the private list is non-empty.
     */
    public static boolean userHasReports(String username) {
        DBManagement dbm = new DBManagement();
        ArrayList alReports = dbm.GetAllReportsForUserWithType(username, "public");
        ArrayList alPrivReports = dbm.GetAllReportsForUserWithType(username, "private");

        if (alReports.size() > 0 || alPrivReports.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same public-or-private test, but the queries reuse the caller's session and connection,
     * keeping them inside the menu-building transaction.
     */
    public static boolean userHasReports(Session session, Connection connection, String username) {
        DBManagement dbm = new DBManagement();
        ArrayList alReports = dbm.GetAllReportsForUserWithType(session, connection, username, "public");
        ArrayList alPrivReports = dbm.GetAllReportsForUserWithType(session, connection, username, "private");

        if (alReports.size() > 0 || alPrivReports.size() > 0) {
            return true;
        } else {
            return false;
        }
    }
}
