/*
 * Builds the menu entries for one user and checks most of them against rights stored in the
 * database. The package-level loader runs inside a Hibernate transaction and hands that session's
 * JDBC connection to the private builder. The builder adds entries in a fixed sequence and adds
 * null where the user lacks a right. Anonymous users stop after the first two entries. An
 * SQLException ends building early.
 */
package com.valdador.pwfl.util.menuitem;

import com.talrarex.database.DBManagement;
import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.util.Authorization;
import com.talrarex.util.MenuData;
import com.valdador.pwfl.administration.application.plusproxy.PlusProxyApplicationDto;
import com.valdador.pwfl.administration.application.plusproxy.PlusProxyApplicationService;
import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;
import com.valdador.pwfl.administration.user.UserInfo;
import com.valdador.pwfl.administration.user.UserInfoCache;
import com.valdador.pwfl.experimental.Experimental;
import com.valdador.pwfl.experimental.ExperimentalFeature;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.transaction.support.TransactionWrapper;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.activity.OpenUserActivityState;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MenuTabFactory {

    private static final Logger log = LoggerFactory.getLogger(MenuTabFactory.class);

    /**
     * Used as the cache load function. doReturningWork exposes the session's JDBC connection, so
     * every rights and report query runs in the same transaction.
     */
    static List<MenuData> getMenuItems(String username) {
        return TransactionWrapper.get().doInHibernateTransaction(session -> {
                return session.doReturningWork(connection -> getMenuItems(session, connection, username)); });
    }

    private static List<MenuData> getMenuItems(Session session, Connection con, String username) {
        List<MenuData> alMenuItems = new ArrayList<>();

        // Only the exact username "admin" counts here; it forces the Administracja and Statistics
        // entries to show without a rights check.
        boolean isAdmin = "admin".equals(username);

        // Anonymous status comes from the cached user info and is read before any entry is added.
        UserInfo userInfo = SpringContext.getBean(UserInfoCache.class).get().get(username);
        boolean isAnonymous = userInfo.isAnonymous();

        try {

            // Shown only with the create right on processes. On refusal getMenuData returns null
            // and that null is still added, so the returned list can contain null elements.
            alMenuItems.add(
                    getMenuData(
                            username,
                            RightTreeBuilder.builder().system().workflow().processes().create().build(),
                            "/ViewProcessesToStart.do",
                            MessageHelper.getMessage("Nowy_proces"),
                            30,
                            con,
                            false,
                            "plus-symbol"
                    ));


            // When OPTIONAL_VIEWS_RIGHT is TRUE, the views entry needs the views right. If it is
            // false or null, the short overload below shows the entry to everyone.
            if (Boolean.TRUE.equals(SystemProperties.getBoolean(DefinedSystemParameter.OPTIONAL_VIEWS_RIGHT))) {
                alMenuItems.add(getMenuData(username,
                        RightTreeBuilder.builder().system().views().build(),
                        "/WorkflowViews.do",
                        MessageHelper.getMessage("Widoki"),
                        50,
                        con,
                        false,
                        "windows")
                );
            } else {
                alMenuItems.add(getMenuData(username,
                        null,
                        "/WorkflowViews.do",
                        MessageHelper.getMessage("Widoki"),
                        50,
                        "windows")
                );
            }

            // The list returned here holds the process and views entries, and the process entry
            // may be null.
            if (isAnonymous) { //anonymous user has menu with only options above
                return alMenuItems;
            }


            // forceShow is isAdmin, so "admin" always gets this entry while other users need the
            // admin right.
            alMenuItems.add(
                    getMenuData(username,
                            RightTreeBuilder.builder().system().admin().build(),
                            "/Admin.do",
                            MessageHelper.getMessage("Administracja"),
                            10,
                            con,
                            isAdmin,
                            "administration"
                    ));

            // The tasks entry is added for every non-anonymous user with no rights check.
            alMenuItems.add(getTasksMenuData(20));

            // Visible when the user has at least one document class or at least one link;
            // forceShow is false, so a user with neither gets null.
            alMenuItems.add(
                    getArchiveMenuData(username,
                            "/ShowArchiveViews.do",
                            MessageHelper.getMessage("Dokumenty"), 40, false)
            );

            // The reports entry falls back to checking the user's own reports when the reports
            // right is missing.
            alMenuItems.add(getReportsMenuData(session, con, username, 60, false));

            // Order values need not be unique: this entry and the WorkflowEditor entry both use
            // 100.
            alMenuItems.add(
                    getMenuData(
                            username,
                            RightTreeBuilder.builder().system().workflow().calendar().build(),
                            "/Calendar.do",
                            MessageHelper.getMessage("Kalendarz"),
                            100,
                            con,
                            false,
                            "calendar")
            );

            alMenuItems.add(
                    getMenuData(
                            username,
                            RightTreeBuilder.builder().system().workflow().processes().view().build(),
                            "/SearchForm.do",
                            MessageHelper.getMessage("Wyszukiwanie"),
                            80,
                            con,
                            false,
                            "search")
            );

            // The Aplikacje entry is added only when the experimental APPLICATIONS feature is on,
            // and it is then shown without a rights check.
            Experimental experimental = SpringContext.getBean(Experimental.class);
            if (experimental.hasFeature(ExperimentalFeature.APPLICATIONS)) {
                alMenuItems.add(
                        getMenuData(
                                username,
                                null,
                                "/Applications.do",
                                MessageHelper.getMessage("Aplikacje"),
                                110,
                                "folders")
                );
            }


            // The statistics entry needs SHOW_STATISTICS set to TRUE; it then uses the stats
            // right, except for "admin", who is forced through.
            if (Boolean.TRUE.equals(SystemProperties.getBoolean(DefinedSystemParameter.SHOW_STATISTICS))) {
                alMenuItems.add(
                        getMenuData(
                                username,
                                RightTreeBuilder.builder().system().workflow().processes().stats().build(),
                                "/StatsForm.do",
                                MessageHelper.getMessage("Statystyki"),
                                90,
                                con,
                                isAdmin,
                                "statistics")
                );
            }
            // The editor entry is forced visible whenever a default proxy configuration exists;
            // its rights argument is null and is never checked.
            PlusProxyApplicationService plusProxyApplicationService = SpringContext.getBean(PlusProxyApplicationService.class);
            Optional<PlusProxyApplicationDto> defaultPlusProxyConfiguration = plusProxyApplicationService.findDefaultConfiguration();
            if (defaultPlusProxyConfiguration.isPresent()) {
                alMenuItems.add(getMenuData(
                        username,
                        null,
                        "/WorkflowEditor.do",
                        MessageHelper.getMessage("pwe_lite"),
                        100,
                        con,
                        true,
                        "pwe-lite")
                );
            }
        } catch (SQLException e) {
            // The exception is logged and swallowed, so the caller receives whatever entries were
            // added before the failure as if the list were complete.
            log.error(e.getMessage(), e);
        }

        return alMenuItems;
    }

    /**
     * Always forces display: it passes a null connection and forceShow true, so the rights
     * argument is ignored.
     */
    private static MenuData getMenuData(String username, String rights, String path, String name, int order,
                                        String icon) throws SQLException {
        return getMenuData(username, rights, path, name, order, null, true, icon);
    }

    /**
     * Decision order: forceShow returns an entry at once. Null or blank rights without forceShow
     * returns null. Otherwise checkRight must answer 1 or 0 for an entry, and any other result
     * gives null.
     */
    private static MenuData getMenuData(String username, String rights, String path, String name, int order,
                                        Connection connection, boolean forceShow, String icon) throws SQLException {
        if (forceShow) {
            return new MenuData(null, path, name, order, icon);
        }
        boolean hasRights = false;
        if (StringUtils.isNotBlank(rights)) {
            int iRes = Authorization.checkRight(connection, rights, username, false, false);
            hasRights = (iRes == 1 || iRes == 0);
        }
        if (hasRights) {
            return new MenuData(null, path, name, order, icon);
        }
        return null;
    }

    /**
     * The work-list path embeds the value of OpenUserActivityState.OPEN, so only open tasks are
     * listed.
     */
    private static MenuData getTasksMenuData(int order) {
        String path = String.format("/ShowWorkListAction.do?refreshActivities=true&activityState=%s", OpenUserActivityState.OPEN.getValue());
        String message = MessageHelper.getMessage("Zadania");
        return new MenuData(null, path, message, order, "document3");
    }

    /**
     * Both visible branches build the same entry; forceShow only skips the document queries.
     */
    private static MenuData getArchiveMenuData(String username, String path, String name, int order, boolean forceShow) {
        if (forceShow) {
            return new MenuData(null, path, name, order, "document2");
        }
        if (hasRightsToArchive(username)) {
            return new MenuData(null, path, name, order, "document2");
        }
        return null;
    }

    private static boolean hasRightsToArchive(String username) {
        // Short-circuits, so the link service is queried only when the user has no document class.
        return hasAccessToAnyDocumentClass(username) || hasAccessToAnyDocumentLink(username);
    }

    private static boolean hasAccessToAnyDocumentClass(String username) {
        return !ServiceFactory
                .getDocumentClassService()
                .getDocumentClassesForUser(username, false)
                .isEmpty();
    }

    private static boolean hasAccessToAnyDocumentLink(String username) {
        return !ServiceFactory
                .getLinkService()
                .getLinks(username)
                .isEmpty();
    }

    /**
     * First tries the reports right, using forceShow as given. Only if that yields null does it
     * accept a user who has at least one public or private report.
     */
    private static MenuData getReportsMenuData(Session session, Connection connection, String username, int order, boolean forceShow) throws SQLException {
        String rights = RightTreeBuilder
                .builder().system().reports().build();
        String path = "/ShowReports.do";
        String message = MessageHelper.getMessage("Raporty");

        MenuData reportsMenuData = getMenuData(username, rights, "/ShowReports.do", message, order, connection, forceShow, "report");

        if (reportsMenuData != null) {
            return reportsMenuData;
        }

        if (userHasReports(session, connection, username)) {
            return new MenuData(null, "/ShowReports.do", message, order, "report");
        }

        return null;
    }

    /**
     * Same check as the overload below, but no session or connection is passed to DBManagement.
     */
    public static boolean userHasReports(String username) {
        DBManagement dbm = new DBManagement();
        ArrayList alReports = dbm.GetAllReportsForUserWithType(username, "public");
        ArrayList alPrivReports = dbm.GetAllReportsForUserWithType(username, "private");

        return !alReports.isEmpty() || !alPrivReports.isEmpty();
    }

    /**
     * Passes the caller's session and connection so both report queries can run inside the
     * menu-building transaction.
     */
    public static boolean userHasReports(Session session, Connection connection, String username) {
        DBManagement dbm = new DBManagement();
        ArrayList alReports = dbm.GetAllReportsForUserWithType(session, connection, username, "public");
        ArrayList alPrivReports = dbm.GetAllReportsForUserWithType(session, connection, username, "private");

        return !alReports.isEmpty() || !alPrivReports.isEmpty();
    }

}
