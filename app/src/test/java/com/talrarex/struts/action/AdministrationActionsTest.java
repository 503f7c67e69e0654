/*
 * Drives the administration actions through the running servlet container: each test builds a mock
 * POST, sends it through the action servlet as the administrator or another user, and then checks
 * both the rendered page and the state the services report afterwards. The static perform method
 * is the only route into the servlet. It copies query parameters, the session user and a CSRF
 * token into the request, and sets the thread's class loader and Spring request attributes the way
 * a served request has them, restoring both afterwards. All tests share three things: the context
 * captured once before they run, one time-based suffix that keeps their names apart, and a staff
 * group created at the start that most tests put their users into. An in-memory LDAP server,
 * started by one test, is shut down after all of them.
 */
package com.talrarex.struts.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talrarex.database.DBManagement;
import com.talrarex.database.IndexTable;
import com.talrarex.database.NotificationDefTable;
import com.talrarex.util.Authorization;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.valdador.pwfl.administration.archive.DocumentClassAssociation;
import com.valdador.pwfl.administration.structure.OrganizationalUnit;
import com.valdador.pwfl.administration.structure.Position;
import com.valdador.pwfl.administration.structure.StructureService;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.administration.user.security.service.BlockedUserService;
import com.valdador.pwfl.archive.ArchiveStorageService;
import com.valdador.pwfl.archive.Device;
import com.valdador.pwfl.archive.Directory;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassAssociationService;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentProtection;
import com.valdador.pwfl.archive.DocumentProtectionService;
import com.valdador.pwfl.archive.Link;
import com.valdador.pwfl.form.OrderProcess;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.web.CsrfTokenDto;
import com.valdador.pwfl.web.CsrfTokenServiceImpl;
import com.valdador.pwfl.workflow.process.ProcessDataService;

import java.nio.file.Files;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.DispatcherType;
import javax.servlet.Servlet;

import org.apache.catalina.Context;
import org.apache.catalina.Globals;
import org.apache.catalina.Wrapper;
import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * The administration screens as struts-config.xml joins them, each action reached through the
 * ActionServlet by an administrator's session (behind ActiveSessionFilter, whose licence check
 * sends every user away while no licence is loaded) and rendered by its JSP.
 */
@ExtendWith(StartedTomcat.class)
class AdministrationActionsTest {

    /**
     * The nanosecond clock written in base 36 and appended to every user, group, class, link and
     * other name the tests create, so that names from one run stay distinct from those left by
     * another run against the same database.
     */
    private static final String SUFFIX = Long.toString(System.nanoTime(), 36);
    /** The first administrator, whom the start makes on a fresh database. */
    private static final String ADMIN = "admin";

    /**
     * The web application's context, taken from the host in the before-all step; perform gets its
     * servlet context, its class loader and the action servlet's wrapper from it, so nothing here
     * works until that step has run.
     */
    private static Context context;
    /**
     * Assigned only by the LDAP test; it stays null when that test does not run, which is why
     * stopLdap checks it before shutting down.
     */
    private static InMemoryDirectoryServer ldap;

    /**
     * JUnit resolves the Tomcat parameter through the StartedTomcat extension. The staff group
     * created here is the one that tests name in createUser calls, so it must exist before any of
     * them runs.
     */
    @BeforeAll
    static void administrator(Tomcat tomcat) throws Exception {
        // Treats the host's first child as the application; if no context were deployed, indexing
        // the empty array would throw ArrayIndexOutOfBoundsException.
        context = (Context) tomcat.getHost().findChildren()[0];
        ServiceFactory.getUserService().createGroup(new UserGroup("staff" + SUFFIX));
    }

    @AfterAll
    static void stopLdap() {
        if (ldap != null) {
            // Passing true also closes the connections that clients still hold open, so no
            // listener thread outlives the tests.
            ldap.shutDown(true);
        }
    }

    /** Runs the action at the path for the administrator; the response holds the page its forward renders. */
    static MockHttpServletResponse perform(String path, Map<String, String> parameters) throws Exception {
        // Delegates with the administrator's name, which the session then carries as the logged-in
        // user for the action's own checks.
        return perform(ADMIN, path, parameters);
    }

    /**
     * Any query string is split into request parameters, and the map's entries are added after
     * them; the session user is set before the servlet runs. For example
     * "/AddLinkIndex.do?linkId=7" gives the path "/AddLinkIndex.do", the query "linkId=7" and a
     * parameter linkId with the value 7.
     */
    static MockHttpServletResponse perform(String user, String pathAndQuery, Map<String, String> parameters) throws Exception {
        // Removes everything from the first question mark onward; a path without a query is left
        // unchanged.
        String path = pathAndQuery.replaceFirst("\\?.*", "");
        MockHttpServletRequest request = new MockHttpServletRequest(context.getServletContext(), "POST", path);
        // Struts derives the action path from the servlet path, so the servlet path is given the
        // same value that the request URI carries.
        request.setServletPath(path);
        if (pathAndQuery.contains("?")) {
            // Adding one to the path's length skips the question mark, leaving only the pairs
            // after it.
            request.setQueryString(pathAndQuery.substring(path.length() + 1));
            for (String parameter : request.getQueryString().split("&")) {
                // Each pair must have the form name=value: a pair without "=" has no element at
                // index 1, and values are taken as written, with no URL decoding.
                request.addParameter(parameter.split("=")[0], parameter.split("=")[1]);
            }
        }
        // Names that appear in both the query and the map end up with two values, the query's
        // value first; getParameter then returns the query's value.
        request.addParameters(parameters);
        // getSession creates the mock session on first use; the actions read the logged-in user
        // from its "username" attribute.
        request.getSession().setAttribute("username", user);
        // as Tomcat marks a request it serves; its dispatcher forwards to the JSPs only such a request
        request.setAttribute(Globals.DISPATCHER_TYPE_ATTR, DispatcherType.REQUEST);
        // the POST carries the session's CSRF token, as the page's form does: the filter checks it on the forward to the JSP
        MockHttpServletResponse response = new MockHttpServletResponse();
        // The token is obtained for this very request and response, and that response is the one
        // passed to the servlet below.
        CsrfTokenDto token = SpringContext.getBean(CsrfTokenServiceImpl.class).invalidateMaskedCsrfToken(request, response);
        request.addParameter(token.parameterName(), token.token());
        // "action-servlet" is the name of the wrapper in the context; allocate hands out an
        // initialised instance, which the finally block returns with deallocate.
        Wrapper wrapper = (Wrapper) context.findChild("action-servlet");
        Servlet servlet = wrapper.allocate();
        // Struts finds its request chain by the web application's class loader, as in a request Tomcat serves
        Thread thread = Thread.currentThread();
        // The test's own loader is kept so that the finally block can restore it, letting JUnit
        // and later test code resolve classes as before.
        ClassLoader testLoader = thread.getContextClassLoader();
        thread.setContextClassLoader(context.getLoader().getClassLoader());
        // as web.xml's RequestContextListener binds a request Tomcat serves
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
        try {
            // The page that the action's forward renders is written into the mock response, which
            // buffers it for getContentAsString; a redirect instead only sets getRedirectedUrl.
            servlet.service(request, response);
            return response;
        } finally {
            // Runs whether service returns or throws: the request attributes bound to this thread
            // are cleared, the loader is restored and the servlet instance goes back to the
            // wrapper, in that order.
            RequestContextHolder.resetRequestAttributes();
            thread.setContextClassLoader(testLoader);
            wrapper.deallocate(servlet);
        }
    }

    /**
     * Follows one group and one user through several steps: the group is added, the user addition
     * is refused, the user joins the group, the password is changed twice, the user is found by
     * last name, and the group's edit page is opened. The user is created directly through the
     * service, because the AddUser action refuses while no licence is loaded.
     */
    @Test
    void aGroupIsAddedAndAUserGivenItANewPasswordFoundAndListed() throws Exception {
        UserService users = ServiceFactory.getUserService();
        String group = "clerks" + SUFFIX;
        String userName = "anna" + SUFFIX;

        MockHttpServletResponse added = perform("/AddGroup.do", Map.of("groupName", group, "groupDescr", "The clerks"));
        assertTrue(added.getContentAsString().contains(group));
        // Reading the group back from the service shows that the action stored the description,
        // and did not only echo it on the page.
        assertEquals("The clerks", users.getGroup(group).getDescription());

        // while no licence is loaded, no user may be added: the administrator is told so
        MockHttpServletResponse refused = perform("/AddUser.do", Map.of("userName", userName, "userPassword", "a",
                "userConfPassword", "a", "userGroupName", group));
        assertTrue(refused.getContentAsString().contains(MessageHelper.getMessage("Licencja_systemu_nie_pozwala_na_liczbe_uzytkownikow_powyzej")));
        // The refused user must not exist afterwards, so the refusal happens before anything is
        // saved.
        assertNull(users.getUser(userName, true));

        // a user the licence let in earlier
        User anna = new User(userName, "first");
        // The suffixed last name gives the search below a value that no other user in the database
        // shares.
        anna.setLastName("Nowak" + SUFFIX);
        users.createUser(anna, "staff" + SUFFIX);

        MockHttpServletResponse grouped = perform("/AddGroupToUser.do", Map.of("groupId", group, "userId", userName));
        assertTrue(grouped.getContentAsString().contains(group));
        assertTrue(users.getUser(userName, "groups").getGroups().stream().anyMatch(g -> g.getName().equals(group)));

        perform("/ChangePassUser.do", Map.of("userName", userName, "userPassword", "second", "userConfPassword", "second"));
        // The stored value is compared with the service's hash of "second", which checks that the
        // action hashed the new password before saving it.
        assertEquals(users.hashPassword("second"), users.getUser(userName).getPassword());
        MockHttpServletResponse mismatch = perform("/ChangePassUser.do", Map.of("userName", userName, "userPassword", "third",
                "userConfPassword", "other"));
        assertTrue(mismatch.getContentAsString().contains(MessageHelper.getMessage("Haslo_uzytkownika_i_potwierdzenie_hasla_sa_rozne")));
        // After the unequal pair of entries, the stored hash still matches "second", so the
        // refused change left the password as it was.
        assertEquals(users.hashPassword("second"), users.getUser(userName).getPassword());

        // The last name is searched in lower case although it was stored with a capital, so the
        // test expects the search to match without regard to case.
        MockHttpServletResponse found = perform("/SearchUser.do", Map.of("searchUserLastName", "nowak" + SUFFIX));
        String page = found.getContentAsString();
        assertTrue(page.contains(userName), page);
        // The administrator's name directly before a closing link tag would be a result entry for
        // that account; its absence shows that the search lists only the matching users.
        assertFalse(page.contains(ADMIN + "</a>"), page);

        MockHttpServletResponse members = perform("/EditGroup.do", Map.of("groupId", group));
        assertTrue(members.getContentAsString().contains(userName));
        assertTrue(members.getContentAsString().contains("The clerks"));
    }

    /**
     * Covers several rules for a single user. The user's data is changed and the user is blocked,
     * a new name containing a slash is refused, and an administrator changes their own password
     * and e-mail. The user cannot be detached from their only group, but a user in two groups may
     * be removed from one of them from the group's side.
     */
    @Test
    void aUserIsChangedAndBlockedAndKeepsItsLastGroup() throws Exception {
        UserService users = ServiceFactory.getUserService();
        String userName = "ewa" + SUFFIX;
        users.createUser(new User(userName, "x"), "staff" + SUFFIX);

        MockHttpServletResponse changed = perform("/ChangeUser.do", Map.of("userName", userName, "userFirstName", "Ewa",
                "userLastName", "Lis", "userEmail", "ewa@example.com", "userBlocked", "true"));
        assertTrue(changed.getContentAsString().contains(MessageHelper.getMessage("Dane_uzytkownika_zostaly_zmienione")));
        User ewa = users.getUser(userName);
        assertEquals("ewa@example.com", ewa.getEmail());
        // Whether the user is blocked is read through BlockedUserService rather than from the
        // page, so the flag must have been saved.
        assertTrue(SpringContext.getBean(BlockedUserService.class).isUserBlocked(ewa), "the user is deactivated");

        // The new name and its confirmation are equal, so the only ground left for refusing them
        // is the slash in the name.
        MockHttpServletResponse renamed = perform("/ChangeUser.do", Map.of("userName", userName, "userEmail", "ewa@example.com",
                "userNewName", "ewa/" + SUFFIX, "userConfNewName", "ewa/" + SUFFIX, "userBlocked", "true"));
        assertTrue(renamed.getContentAsString().contains(MessageHelper.getMessage("Nazwa_uzytkownika_zawiera_nieodpowiednie_znaki")));

        // an administrator giving himself a new password and e-mail at once logs in again with both saved
        String self = "root" + SUFFIX;
        users.createUser(new User(self, "x"), "staff" + SUFFIX);
        // Gives the second user the System.Admin right, so that the user may run ChangeUser on
        // their own account.
        Authorization.AddRight("System.Admin", self, false, true);
        MockHttpServletResponse relogin = perform(self, "/ChangeUser.do", Map.of("userName", self, "userEmail", "root@example.com",
                "userPassword", "y", "userConfPassword", "y", "userBlocked", "false"));
        // Here the response is a redirect rather than a rendered page, so its URL is checked;
        // endsWith allows for any prefix before the login path.
        assertTrue(relogin.getRedirectedUrl().endsWith("/LoginManual.do"), relogin.getRedirectedUrl());
        assertEquals("root@example.com", users.getUser(self).getEmail());
        assertEquals(users.hashPassword("y"), users.getUser(self).getPassword());

        // At this point the user belongs only to the staff group, so detaching that group is
        // refused, and the group count read afterwards stays at one.
        MockHttpServletResponse detached = perform("/DeleteGroupFromUser.do", Map.of("userId", userName, "groupId", "staff" + SUFFIX));
        assertTrue(detached.getContentAsString().contains(MessageHelper.getMessage("user.detachlastgroup")));
        assertEquals(1, users.getUser(userName, "groups").getGroups().size());

        // from the group's side, a user in two groups leaves one
        String temps = "temps" + SUFFIX;
        users.createGroup(new UserGroup(temps));
        // Joining temps gives the user a second group, which is what allows the removal from the
        // group's side on the next call.
        perform("/AddGroupToUser.do", Map.of("groupId", temps, "userId", userName));
        perform("/DeleteUserFromGroup.do", Map.of("userId", userName, "groupId", temps));
        assertFalse(users.getUser(userName, "groups").getGroups().stream().anyMatch(g -> g.getName().equals(temps)));
    }

    /** Every tab the system configuration lists opens: the plug-ins' screen, or the tab's page. */
    @Test
    void everyTabOfTheSystemConfigurationOpens() throws Exception {
        String config = perform("/SystemConfig.do", Map.of()).getContentAsString();
        // Matches only double-quoted hrefs that name a word-character action ending in ".do"
        // directly under the root: href="/Domains.do" yields "/Domains.do", while a link that
        // carries a query string is not matched.
        Matcher tab = Pattern.compile("href=\"(/\\w+\\.do)\"").matcher(config);
        int tabs = 0;
        while (tab.find()) {
            MockHttpServletResponse page = perform(tab.group(1), Map.of());
            assertEquals(200, page.getStatus(), tab.group(1));
            assertTrue(page.getContentAsString().contains("<h1>"), tab.group(1) + ": " + page.getContentAsString());
            tabs++;
        }
        // The split count minus one is the number of "<li " openings: a page with three of them
        // splits into four pieces, giving 3. The number of links followed across the whole page
        // must equal that figure.
        assertEquals(config.split("<li ").length - 1, tabs, config);
        // The page must offer more than ten such tabs, and the calendar resources tab must be
        // among them.
        assertTrue(tabs > 10, config);
        assertTrue(config.contains("/CalendarResources.do"), config);
    }

    /** Making an inactive user active counts against the licence's users as adding one does: refused while no licence is loaded. */
    @Test
    void aUserIsNotActivatedBeyondTheLicence() throws Exception {
        // The user is created and then deactivated through the service, so the action is the only
        // path that could make the user active again.
        UserService users = ServiceFactory.getUserService();
        String userName = "olga" + SUFFIX;
        users.createUser(new User(userName, "x"), "staff" + SUFFIX);
        users.deactivateUser(userName);

        MockHttpServletResponse refused = perform("/ActivateUser.do", Map.of("userId", userName, "groupToAttach", "staff" + SUFFIX));
        assertTrue(refused.getContentAsString().contains(MessageHelper.getMessage("Licencja_systemu_nie_pozwala_na_liczbe_uzytkownikow_powyzej")),
                refused.getContentAsString());
        // The refusal must leave the user inactive, not merely show the message.
        assertFalse(users.isActive(userName));
    }

    /**
     * A link is added through the action and then found by its name through the link service,
     * because its id is needed in the query strings that follow. An index and a group's read right
     * are then added to it.
     */
    @Test
    void aLinkGetsAnIndexAndAGroupItsReadRight() throws Exception {
        String name = "Contracts" + SUFFIX;
        MockHttpServletResponse added = perform("/AddLink.do", Map.of("linkName", name, "linkDescr", "Signed"));
        assertTrue(added.getContentAsString().contains(name), added.getContentAsString());
        // orElseThrow fails the test with NoSuchElementException if no stored link carries the
        // name.
        Link link = ServiceFactory.getLinkService().getAll().stream().filter(l -> l.getName().equals(name)).findFirst().orElseThrow();
        String linkId = String.valueOf(link.getId());

        MockHttpServletResponse indexes = perform("/AddLinkIndex.do?linkId=" + linkId, Map.of("indexName", "Number",
                "indexDescription", "Contract number", "indexType", "string"));
        assertTrue(indexes.getContentAsString().contains("Contract number"));

        String group = "lawyers" + SUFFIX;
        ServiceFactory.getUserService().createGroup(new UserGroup(group));
        MockHttpServletResponse rights = perform("/AddLinkProtection.do?linkId=" + linkId, Map.of("userName", group,
                "isGroup", "true", "rightLevel", "read"));
        assertTrue(rights.getContentAsString().contains(group), rights.getContentAsString());
        // The right's name is built from the link id, so link 5 gives
        // "System.Archive.Links.5.read"; 0 is the result the tests expect for a right that is
        // held, as against Authorization.NO_RIGHT.
        assertEquals(0, Authorization.checkRight("System.Archive.Links." + linkId + ".read", group, true, false));
    }

    /**
     * The right to the order process is given to a group, checked through a member of that group,
     * and taken away again. The group and its member are created directly through the service
     * before the actions run.
     */
    @Test
    void aGroupMaySeeAProcessItIsGivenTheRightTo() throws Exception {
        // Called before the process's actions are used, as in each test here that works with the
        // order process.
        OrderProcess.openPackage();
        UserService users = ServiceFactory.getUserService();
        String group = "buyers" + SUFFIX;
        users.createGroup(new UserGroup(group));
        users.createUser(new User("buyer" + SUFFIX, "x"), group);
        assertTrue(perform("/ProcessProtection.do", Map.of("procTypeId", "order")).getContentAsString().contains("order"));

        // No right flags are sent at all, so the action refuses the request and asks for at least
        // one right.
        MockHttpServletResponse nothing = perform("/AddProcessProtection.do?procTypeId=order", Map.of("userName", group, "isGroup", "true"));
        assertTrue(nothing.getContentAsString().contains(MessageHelper.getMessage("Wybierz_przynajmniej_jedno_uprawnienie")));
        MockHttpServletResponse given = perform("/AddProcessProtection.do?procTypeId=order", Map.of("userName", group, "isGroup", "true",
                "viewProcess", "true", "createProcess", "true", "deleteProcess", "false", "statsProcess", "false", "historyProcess", "false"));
        String page = given.getContentAsString();
        // With only view and create sent as true, the group's row shows those two rights, in that
        // order, separated by a space.
        assertTrue(page.contains(group) && page.contains("view create"), page);
        // The member has the create right only through the group; the staff group was given
        // nothing, so it gets NO_RIGHT.
        assertEquals(0, Authorization.checkRight("System.Workflow.Processes.Create.order", "buyer" + SUFFIX, false, false));
        assertEquals(Authorization.NO_RIGHT, Authorization.checkRight("System.Workflow.Processes.Create.order", "staff" + SUFFIX, true, false));

        // 009_com's action takes the rights away again
        assertFalse(perform("/DeleteProcessProtection.do", Map.of("procTypeId", "order", "userId", group, "isGroup", "true"))
                .getContentAsString().contains(group));
        // Once the group's rights are deleted, its member's check falls back to NO_RIGHT.
        assertEquals(Authorization.NO_RIGHT, Authorization.checkRight("System.Workflow.Processes.Create.order", "buyer" + SUFFIX, false, false));
    }

    /**
     * A system module right is given to a group and then removed again, and each change is checked
     * through a member of the group.
     */
    @Test
    void aGroupIsGivenASystemRightAndLosesIt() throws Exception {
        UserService users = ServiceFactory.getUserService();
        String group = "reporters" + SUFFIX;
        users.createGroup(new UserGroup(group));
        users.createUser(new User("reporter" + SUFFIX, "x"), group);
        assertTrue(perform("/RightsAdmin.do", Map.of()).getContentAsString().contains("AddingSystemRights.do"));
        // The page that adds system rights offers System.Reports as an option value.
        assertTrue(perform("/AddingSystemRights.do", Map.of()).getContentAsString().contains("value=\"System.Reports\""));

        MockHttpServletResponse given = perform("/AddSystemProtection.do", Map.of("userName", group, "isGroup", "true",
                "systemModule", "System.Reports"));
        assertTrue(given.getContentAsString().contains(group), given.getContentAsString());
        assertEquals(0, Authorization.checkRight("System.Reports", "reporter" + SUFFIX, false, false));
        // An empty user name is refused with the missing-name message; isGroup is not sent here.
        MockHttpServletResponse unnamed = perform("/AddSystemProtection.do", Map.of("userName", "", "systemModule", "System.Reports"));
        assertTrue(unnamed.getContentAsString().contains(MessageHelper.getMessage("Nie_podano_nazwy_uzytkownika")));

        // The rights are removed with deletePartialRights set, after which the page no longer
        // lists the group.
        MockHttpServletResponse removed = perform("/DeleteFlatSystemProtection.do", Map.of("userId", group, "isGroup", "true",
                "deletePartialRights", "true"));
        assertFalse(removed.getContentAsString().contains(group), removed.getContentAsString());
        assertEquals(Authorization.NO_RIGHT, Authorization.checkRight("System.Reports", "reporter" + SUFFIX, false, false));
    }

    /**
     * A unit and a position within it are created through the service, the unit is found through
     * the list action, and the position is deleted before its unit. The unit's delete call relies
     * on createOrganizationalUnit having set the unit's id.
     */
    @Test
    void aUnitAndItsPositionAreChosenFromTheListsAndDeleted() throws Exception {
        StructureService structure = ServiceFactory.getStructureService();
        OrganizationalUnit unit = new OrganizationalUnit("Stores" + SUFFIX, "ST-" + SUFFIX);
        structure.createOrganizationalUnit(unit);
        Position keeper = new Position("Keeper" + SUFFIX, "KEEP-" + SUFFIX);
        keeper.setOrganizationalUnit(unit);
        // createPosition returns the new position's id, which the delete action receives as text.
        Long keeperId = structure.createPosition(keeper);

        // The unit is searched in lower case and found by its code, which the page shows.
        MockHttpServletResponse units = perform("/GetOrgStructDataList.do", Map.of("type", "orgUnitList", "searchOrgUnitName", "stores" + SUFFIX));
        assertTrue(units.getContentAsString().contains("ST-" + SUFFIX), units.getContentAsString());
        assertTrue(perform("/SystemConfig.do", Map.of()).getContentAsString().contains("/Domains.do"));

        MockHttpServletResponse positions = perform("/DeletePosition.do", Map.of("positionId", String.valueOf(keeperId)));
        assertTrue(positions.getContentAsString().contains(MessageHelper.getMessage("Stanowisko_zostalo_usuniete")));
        // Looking the position up by its code afterwards gives null, so the position is gone from
        // storage, not only from the page.
        assertNull(structure.getPosition("KEEP-" + SUFFIX));
        MockHttpServletResponse deleted = perform("/DeleteOrgUnit.do", Map.of("orgUnitId", String.valueOf(unit.getId())));
        assertTrue(deleted.getContentAsString().contains(MessageHelper.getMessage("Usunieto_jednostke_organizacyjna")), deleted.getContentAsString());
        assertNull(structure.getOrganizationalUnit("ST-" + SUFFIX));
    }

    /**
     * Every path in the list sends a user without the administration right to the login page. The
     * search parameter is sent to each action, though only the search action reads it.
     */
    @Test
    void aUserWithoutTheAdministrationRightIsSentAway() throws Exception {
        String clerk = "clerk" + SUFFIX;
        ServiceFactory.getUserService().createUser(new User(clerk, "x"), "staff" + SUFFIX);
        for (String path : new String[] {"/SearchUser.do", "/SystemConfig.do", "/AddLinkProtection.do", "/AddSystemProtection.do",
                "/DeleteFlatSystemProtection.do", "/EditDocClassProtection.do", "/DeleteDocClassConditionalProtection.do", "/DeletePosition.do",
                "/DeleteDocClassProtection.do", "/DeleteOrgUnit.do"}) {
            // The clerk's session carries no administration right, so none of these actions
            // renders its page.
            MockHttpServletResponse response = perform(clerk, path, Map.of("searchUserName", "*"));
            assertNotNull(response.getRedirectedUrl(), path);
            assertTrue(response.getRedirectedUrl().endsWith("/Login.do"), response.getRedirectedUrl());
        }
    }

    /**
     * Storage is set up first: a device and a directory on it. A document class with one index is
     * then added through the actions, along with a process-starting action, rights and a
     * conditional protection. Finally, an association with a second class is deleted, first by a
     * user without the right and then by the administrator.
     */
    @Test
    void aDocumentClassWithAnIndexIsAddedAndItsReadRightGivenToAGroup() throws Exception {
        ArchiveStorageService storage = ServiceFactory.getArchiveStorageService();
        Device device = new Device();
        device.setDeviceName("dev" + SUFFIX);
        // A fresh temporary directory gives the device a real path on disk.
        device.setDevicePath(Files.createTempDirectory("archive").toString());
        // 1L << 30 is 1073741824; the directory below gets 1L << 20, which is 1048576.
        device.setDeviceSize(1L << 30);
        storage.addDevice(device);
        Directory directory = new Directory();
        directory.setDevice(device);
        directory.setDirectoryName("dir" + SUFFIX);
        directory.setDirectorySize(1L << 20);
        storage.addDirectory(directory);

        String className = "Invoices" + SUFFIX;
        // The page for adding classes lists the new directory by its name, so it can be chosen.
        assertTrue(perform("/AddingDocClasses.do", Map.of()).getContentAsString().contains("dir" + SUFFIX));
        // The directoryName parameter carries the directory's id, not its name.
        MockHttpServletResponse added = perform("/AddDocClass.do", Map.of("docclassName", className, "docclassDescr", "Bought",
                "directoryName", String.valueOf(directory.getId()), "expireDocumentType", "none"));
        assertTrue(added.getContentAsString().contains(className), added.getContentAsString());
        DocumentClassService classes = ServiceFactory.getDocumentClassService();
        String classId = String.valueOf(classes.getDocumentClass(className).getId());
        // A name of a single space is refused in the same way as a missing name.
        MockHttpServletResponse unnamed = perform("/AddDocClass.do", Map.of("docclassName", " ", "directoryName",
                String.valueOf(directory.getId()), "expireDocumentType", "none"));
        assertTrue(unnamed.getContentAsString().contains(MessageHelper.getMessage("Prosze_podac_nazwe_dla_klasy_dokumentow")));

        MockHttpServletResponse indexes = perform("/AddIndex.do?docclassId=" + classId, Map.of("docclassId", classId,
                "indexName", "Number", "indexDescription", "Invoice number", "indexType", "integer"));
        assertTrue(indexes.getContentAsString().contains("Invoice number"));
        // The class has exactly one index at this point, so the first element returned is the one
        // just added.
        IndexTable index = DBManagement.GetAllIndecies(classId).get(0);
        assertEquals("integer", index.getIndexType());

        // the class and its index open for editing with their data
        MockHttpServletResponse edited = perform("/EditDocClass.do", Map.of("docClassId", classId));
        assertTrue(edited.getContentAsString().contains("value=\"Bought\""), edited.getContentAsString());
        assertTrue(perform("/EditIndex.do", Map.of("docclassId", classId, "indexId", String.valueOf(index.getId())))
                .getContentAsString().contains("Invoice number"));

        // an action that starts a process for a new document of the class, its name once a class
        OrderProcess.openPackage();
        // The page lists each index as its id followed by its name, so index 12 would appear as
        // "12 Number".
        assertTrue(perform("/AddingNewAction.do", Map.of("docclassId", classId)).getContentAsString().contains(index.getId() + " Number"));
        // The values entry pairs the index id with the process variable amount, for example
        // "12=amount".
        Map<String, String> action = Map.of("docclassId", classId, "actionName", "Start order", "actionSource", "addDocument",
                "actionType", "startProcess", "actionProcess", "order", "values", index.getId() + "=amount", "invokeForNewVersion", "false");
        String addedAction = perform("/AddAction.do?docclassId=" + classId, action).getContentAsString();
        assertTrue(addedAction.contains("Start order"));
        // the class's actions link lists it as the add's page does (type and source translated), with the New action link
        String listed = perform("/Actions.do?docclassId=" + classId, Map.of()).getContentAsString();
        // The actions table is cut from its opening tag up to the first "</table>" in the page, so
        // that closing tag must come after the opening one; the list page must contain the same
        // markup.
        assertTrue(listed.contains(addedAction.substring(addedAction.indexOf("<table id=\"actions\">"), addedAction.indexOf("</table>")))
                && listed.contains("AddingNewAction.do?docclassId=" + classId), listed);
        MockHttpServletResponse twice = perform("/AddAction.do?docclassId=" + classId, action);
        assertTrue(twice.getContentAsString().contains(MessageHelper.getMessage("Akcja_o_podanej_nazwie_juz_istnieje")));
        // The duplicate name was refused, so the class still has a single action.
        assertEquals(1, DBManagement.GetAllActions(classId).size());
        String actionId = String.valueOf(DBManagement.GetAllActions(classId).get(0).getId());
        // The map is copied into a HashMap because the one made by Map.of cannot be changed.
        Map<String, String> changed = new java.util.HashMap<>(action);
        changed.put("actionId", actionId);
        changed.put("invokeForNewVersion", "true");
        perform("/ChangeAction.do?docclassId=" + classId + "&actionId=" + actionId, changed);
        // Only invokeForNewVersion differs from the stored action, so this flag shows that the
        // change was saved.
        assertTrue(DBManagement.GetAllActions(classId).get(0).getInvokeForNewVersion());

        UserService users = ServiceFactory.getUserService();
        String readers = "readers" + SUFFIX;
        users.createGroup(new UserGroup(readers));
        users.createUser(new User("reader" + SUFFIX, "x"), readers);
        users.createUser(new User("outsider" + SUFFIX, "x"), "staff" + SUFFIX);
        // The protection source travels in the query string; the group gets only the read level,
        // with every extra right set to false.
        MockHttpServletResponse rights = perform("/AddDocClassProtection.do?docclassId=" + classId + "&protectionSource=standardProtection",
                Map.of("userName", readers, "isGroup", "true", "rightLevel", "read", "conditionRight", "false",
                        "addDocumentInArchive", "false", "addDocumentInProcess", "false", "printingRight", "false",
                        "showAllDocumentsRight", "false"));
        // The condition type is set but no index is given, so the action answers with the index
        // error.
        assertTrue(rights.getContentAsString().contains(readers), rights.getContentAsString());
        // a change whose condition lacks its index is refused and leaves the group's rights as they were
        MockHttpServletResponse incomplete = perform("/ChangeDocClassProtection.do?docclassId=" + classId, Map.of("userName", readers,
                "isGroup", "true", "rightLevel", "delete", "conditionRight", "true", "conditionType", "compareValues",
                "addDocumentInArchive", "false", "addDocumentInProcess", "false"));
        assertTrue(incomplete.getContentAsString().contains(MessageHelper.getMessage("protection.index.error")));
        // The refused change must not have granted the group the delete right.
        assertEquals(Authorization.NO_RIGHT, Authorization.checkRight("System.Archive.DocClasses." + classId + ".delete", readers, true, false));
        // The member of the reading group sees the class in their list, while a staff member
        // without the right does not.
        assertTrue(classes.getDocumentClassesForUser("reader" + SUFFIX, false).stream().anyMatch(c -> c.getName().equals(className)));
        assertFalse(classes.getDocumentClassesForUser("outsider" + SUFFIX, false).stream().anyMatch(c -> c.getName().equals(className)));

        // the administrator opens the group's rights and deletes a condition on them
        DocumentProtectionService protections = SpringContext.getBean(DocumentProtectionService.class);
        // The condition is built from the index id, so index 12 gives "idx00012 = 1"; the
        // protection is created directly through the service.
        DocumentProtection condition = DocumentProtection.builder().documentClass(classes.getDocumentClass(className)).userId(readers)
                .isGroup(true).conditionType("compareValues").condition("idx000" + index.getId() + " = 1").build();
        protections.createDocumentProtection(condition);
        // Uses the id that createDocumentProtection set on the object.
        Map<String, String> protection = Map.of("docclassId", classId, "userId", readers, "isGroup", "true", "protectionId", condition.getId().toString());
        assertTrue(perform("/EditDocClassProtection.do", protection).getContentAsString().contains("Right of " + readers));
        perform("/DeleteDocClassConditionalProtection.do", protection);
        // After the delete, the test expects no protection at all for the group on this class.
        assertTrue(protections.getDocumentProtectionForUser(readers, true, Long.valueOf(classId)).isEmpty());

        // its association with a second class: a user who is no administrator leaves it, the administrator deletes it
        DocumentClass receipts = new DocumentClass();
        receipts.setName("Receipts" + SUFFIX);
        receipts.setDirectory(directory);
        // A second class in the same directory, to serve as the child in the association.
        classes.createDocumentClass(receipts);
        DocumentClassAssociationService associations = SpringContext.getBean(DocumentClassAssociationService.class);
        DocumentClassAssociation association = DocumentClassAssociation.builder().parentClass(classes.getDocumentClass(className))
                .childClass(receipts).build();
        associations.createDocumentClassAssociation(association);
        Map<String, String> associationId = Map.of("associationId", association.getId().toString());
        // The outsider is compared with "/Login.do" exactly, unlike the endsWith checks elsewhere,
        // and the association must survive that attempt.
        assertEquals("/Login.do", perform("outsider" + SUFFIX, "/DeleteClassAssociation.do", associationId).getRedirectedUrl());
        perform("/DeleteClassAssociation.do", associationId);
        // Once the administrator has deleted the association, looking it up by its id returns
        // null.
        assertNull(associations.get(association.getId()));
    }

    /**
     * For the order process, a notification is added, its required fields are checked, a recipient
     * is added to it and the notification is deleted. Document templates are added next, and the
     * process settings are saved and shown again.
     */
    @Test
    void aProcessGetsANotificationAndItsSettingsAreSaved() throws Exception {
        OrderProcess.openPackage();
        MockHttpServletResponse page = perform("/ProcessEmailNotificaton.do", Map.of("procTypeId", "order"));
        assertTrue(page.getContentAsString().contains("value=\"amount\""), "the process's variables are offered");

        // No name is sent, so the action asks for the missing field to be filled in.
        MockHttpServletResponse unnamed = perform("/AddNotification.do", Map.of("procDefId", "order", "subject", "Order",
                "recipientPerformer", "false"));
        assertTrue(unnamed.getContentAsString().contains(MessageHelper.getMessage("Prosze_uzupelnic_nastepujace_pole")));
        String name = "Order entered " + SUFFIX;
        // Map.ofEntries is needed because Map.of takes at most ten pairs, and this request sends
        // eleven.
        MockHttpServletResponse added = perform("/AddNotification.do", Map.ofEntries(Map.entry("procDefId", "order"),
                Map.entry("name", name), Map.entry("subject", "Order"), Map.entry("path", "order.ftl"), Map.entry("condition", "create"),
                Map.entry("activity", "enter"), Map.entry("recipientType", "group"), Map.entry("recipient", "staff" + SUFFIX),
                Map.entry("recipientPerformer", "false"), Map.entry("dontSendOnWeekends", "true"),
                Map.entry("dontSendOnHolidaysAndDaysOff", "false")));
        assertTrue(added.getContentAsString().contains(MessageHelper.getMessage("Powiadomienie_zostalo_dodane")));
        assertTrue(added.getContentAsString().contains(name));
        DBManagement dbm = new DBManagement();
        NotificationDefTable definition = dbm.getNotificationDefByProcessDefId("order").stream()
                .filter(d -> d.getName().equals(name)).findFirst().orElseThrow();
        assertTrue(definition.isDontSendOnWeekends());
        assertFalse(definition.isDontSendOnHolidaysAndDaysOff());
        String id = String.valueOf(definition.getId());
        // The activity and the recipient are stored in their own records, each found through the
        // definition's id.
        assertEquals("enter", dbm.getNotificationProcActByNotificationDefId(id).get(0).getActivityDefId());
        assertEquals("staff" + SUFFIX, dbm.getNotificationRecipientByNotificationDefId(id).get(0).getRecipientVal());
        // No subject is sent, so the change is refused as having an empty required field.
        MockHttpServletResponse withoutSubject = perform("/ChangeNotification.do", Map.of("procDefId", "order", "id", id,
                "name", name, "path", "order.ftl", "condition", "create", "recipientPerformer", "false"));
        assertTrue(withoutSubject.getContentAsString().contains(MessageHelper.getMessage("Jedno_z_wymaganych_pol_jest_puste")));
        // An id with a leading "x" matches no stored definition and gives the unknown-error
        // message.
        MockHttpServletResponse unknownId = perform("/ChangeNotification.do", Map.of("procDefId", "order", "id", "x" + id,
                "name", name, "subject", "Order", "path", "order.ftl", "condition", "create", "recipientPerformer", "false"));
        assertTrue(unknownId.getContentAsString().contains(MessageHelper.getMessage("Nieznany_blad")));

        MockHttpServletResponse recipients = perform("/AddNotificationRecipient.do", Map.of("id", id, "recipientType", "user",
                "recipient", "admin", "recipientExcluded", "on"));
        assertTrue(recipients.getContentAsString().contains("admin"));
        // The excluded user is stored as a second recipient beside the staff group, making two.
        assertEquals(2, dbm.getNotificationRecipientByNotificationDefId(id).size());
        perform("/DeleteNotification.do", Map.of("notificationDefId", id));
        // Deleting the definition also removes its recipients.
        assertTrue(dbm.getNotificationRecipientByNotificationDefId(id).isEmpty());

        // its document templates
        String template = "Order form " + SUFFIX;
        MockHttpServletResponse templates = perform("/AddDocumentTemplate.do", Map.of("processId", "order", "templateName", template,
                "templatePath", "/templates/order" + SUFFIX + ".docx"));
        assertTrue(templates.getContentAsString().contains(template), templates.getContentAsString());
        // The second template has a different name but the same path, and is refused because of
        // the path.
        MockHttpServletResponse twice = perform("/AddDocumentTemplate.do", Map.of("processId", "order", "templateName", "other" + SUFFIX,
                "templatePath", "/templates/order" + SUFFIX + ".docx"));
        assertTrue(twice.getContentAsString().contains(MessageHelper.getMessage("Szablon_o_podanej_sciezce_już_istnieje")));
        // Exactly one template carries the first name, so the refused call added nothing.
        assertEquals(1, new DBManagement().GetAllDocumentTemplates("order").stream().filter(t -> t.getTemplateName().equals(template)).count());

        // the settings of the process definition
        assertTrue(perform("/ProcessSettings.do", Map.of("procTypeId", "order")).getContentAsString().contains("showMapPanel"));
        // The abbreviation is sent with spaces around it and in lower case.
        MockHttpServletResponse saved = perform("/SaveProcessSettings.do", Map.of("procTypeId", "order", "showMapPanel", "false",
                "notifs", "false", "processAbbreviation", " ord ", "icon", "FOLDER"));
        assertTrue(saved.getContentAsString().contains(MessageHelper.getMessage("Zmiany_zostaly_zapisane_pomyslnie")));
        ProcessDataService settings = SpringContext.getBean(ProcessDataService.class);
        assertEquals("false", settings.getProcessData("order", "", "showMapPanel"));
        // It is stored trimmed and in upper case: " ord " becomes "ORD".
        assertEquals("ORD", settings.getProcessData("order", "", "processAbbreviation"));
        MockHttpServletResponse shown = perform("/ProcessSettings.do", Map.of("procTypeId", "order"));
        // The settings page shows the stored value, not the one that was sent.
        assertTrue(shown.getContentAsString().contains("value=\"ORD\""));
    }

    /**
     * An in-memory LDAP server serves two person entries to a domain added through the action.
     * Importing a user already known by the domain-prefixed name fills in their data and their
     * group, while importing a new user is refused for lack of a licence.
     */
    @Test
    void usersComeFromTheDomainsLdapServer() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        // Port 0 lets the listener pick a free port, which getListenPort reports once listening
        // has started.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
        // The only account besides anonymous access that may bind, and the one the domain below is
        // configured with.
        config.addAdditionalBindCredentials("cn=reader,dc=example,dc=com", "reader-secret");
        // A null schema turns off schema checking, so the entries are accepted exactly as they are
        // written.
        config.setSchema(null);
        ldap = new InMemoryDirectoryServer(config);
        ldap.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
        ldap.add("dn: ou=people,dc=example,dc=com", "objectClass: organizationalUnit", "ou: people");
        // The first person entry has an e-mail address; the second has none.
        ldap.add("dn: uid=jkowal,ou=people,dc=example,dc=com", "objectClass: person", "uid: jkowal", "givenName: Jan",
                "sn: Kowalski", "mail: jan@example.com");
        ldap.add("dn: uid=mlis,ou=people,dc=example,dc=com", "objectClass: person", "uid: mlis", "givenName: Maria", "sn: Lis");
        ldap.startListening();

        String domainName = "example" + SUFFIX;
        // Twelve fields, more than Map.of accepts; the port is the one the listener chose.
        MockHttpServletResponse domains = perform("/AddDomain.do", Map.ofEntries(Map.entry("domainName", domainName),
                Map.entry("domainServer", "localhost"), Map.entry("domainServerPort", String.valueOf(ldap.getListenPort())),
                Map.entry("domainUser", "cn=reader,dc=example,dc=com"), Map.entry("domainUserPassword", "reader-secret"),
                Map.entry("domainConfUserPassword", "reader-secret"), Map.entry("domainBaseSearch", "ou=people,dc=example,dc=com"),
                Map.entry("usernameTemplate", "uid=%s,ou=people,dc=example,dc=com"), Map.entry("usernameMapping", "uid"),
                Map.entry("firstnameMapping", "givenName"), Map.entry("lastnameMapping", "sn"), Map.entry("emailMapping", "mail")));
        assertTrue(domains.getContentAsString().contains(domainName), domains.getContentAsString());
        // The action's page does not give the domain's id, so it is read from the database by the
        // domain's name.
        String domainId = String.valueOf(new DBManagement().getDomainByName(domainName).getId());

        // a user known already takes the server's data and the group
        UserService users = ServiceFactory.getUserService();
        // The existing user is named domain name, slash, uid, which is the name the import must
        // match; no password is set.
        users.createUser(new User(domainName + "/jkowal", null), "staff" + SUFFIX);
        String group = "ldap" + SUFFIX;
        // The group named here is not created earlier in the test, yet the user must belong to it
        // afterwards.
        perform("/ImportLDAPUser.do", Map.of("domainId", domainId, "searchFilter", "(uid=jkowal)", "ldapUserGroupName", group));
        User jan = users.getUser(domainName + "/jkowal", "groups");
        assertEquals("Kowalski", jan.getLastName());
        assertEquals("jan@example.com", jan.getEmail());
        assertTrue(jan.getGroups().stream().anyMatch(g -> g.getName().equals(group)));

        // a new one needs a licence that allows more users
        MockHttpServletResponse refused = perform("/ImportLDAPUser.do", Map.of("domainId", domainId, "searchFilter", "(uid=mlis)"));
        assertTrue(refused.getContentAsString().contains(MessageHelper.getMessage("Licencja_systemu_nie_pozwala_na_liczbe_uzytkownikow_powyzej")));
        // The refusal must leave no user under the domain-prefixed name.
        assertNull(users.getUser(domainName + "/mlis", true));
    }
}
