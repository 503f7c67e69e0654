package com.talrarex.struts.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.util.Authorization;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.Map;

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

/**
 * The administration screens as struts-config.xml joins them, each action reached through the
 * ActionServlet by an administrator's session (behind ActiveSessionFilter, whose licence check
 * sends every user away while no licence is loaded) and rendered by its JSP.
 */
@ExtendWith(StartedTomcat.class)
class AdministrationActionsTest {

    private static final String SUFFIX = Long.toString(System.nanoTime(), 36);
    private static final String ADMIN = "admin" + SUFFIX;

    private static Context context;
    private static InMemoryDirectoryServer ldap;

    @BeforeAll
    static void administrator(Tomcat tomcat) throws Exception {
        context = (Context) tomcat.getHost().findChildren()[0];
        UserService users = ServiceFactory.getUserService();
        users.createGroup(new UserGroup("admins" + SUFFIX));
        users.createUser(new User(ADMIN, "secret"), "admins" + SUFFIX);
        Authorization.addRight(RightTreeBuilder.builder().system().admin().build(), ADMIN, false);
    }

    @AfterAll
    static void stopLdap() {
        if (ldap != null) {
            ldap.shutDown(true);
        }
    }

    /** Runs the action at the path for the administrator; the response holds the page its forward renders. */
    static MockHttpServletResponse perform(String path, Map<String, String> parameters) throws Exception {
        return perform(ADMIN, path, parameters);
    }

    static MockHttpServletResponse perform(String user, String path, Map<String, String> parameters) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest(context.getServletContext(), "POST", path);
        request.setServletPath(path);
        request.setParameters(parameters);
        request.getSession().setAttribute("username", user);
        // as Tomcat marks a request it serves; its dispatcher forwards to the JSPs only such a request
        request.setAttribute(Globals.DISPATCHER_TYPE_ATTR, DispatcherType.REQUEST);
        Wrapper wrapper = (Wrapper) context.findChild("action");
        Servlet servlet = wrapper.allocate();
        // Struts finds its request chain by the web application's class loader, as in a request Tomcat serves
        Thread thread = Thread.currentThread();
        ClassLoader testLoader = thread.getContextClassLoader();
        thread.setContextClassLoader(context.getLoader().getClassLoader());
        try {
            MockHttpServletResponse response = new MockHttpServletResponse();
            servlet.service(request, response);
            return response;
        } finally {
            thread.setContextClassLoader(testLoader);
            wrapper.deallocate(servlet);
        }
    }

    @Test
    void aGroupIsAddedAndAUserGivenItANewPasswordFoundAndListed() throws Exception {
        UserService users = ServiceFactory.getUserService();
        String group = "clerks" + SUFFIX;
        String userName = "anna" + SUFFIX;

        MockHttpServletResponse added = perform("/AddGroup.do", Map.of("groupName", group, "groupDescr", "The clerks"));
        assertTrue(added.getContentAsString().contains(group));
        assertEquals("The clerks", users.getGroup(group).getDescription());

        // while no licence is loaded, no user may be added: the administrator is told so
        MockHttpServletResponse refused = perform("/AddUser.do", Map.of("userName", userName, "userPassword", "a",
                "userConfPassword", "a", "userGroupName", group));
        assertTrue(refused.getContentAsString().contains(MessageHelper.getMessage("Licencja_systemu_nie_pozwala_na_liczbe_uzytkownikow_powyzej")));
        assertNull(users.getUser(userName, true));

        // a user the licence let in earlier
        User anna = new User(userName, "first");
        anna.setLastName("Nowak" + SUFFIX);
        users.createUser(anna, "admins" + SUFFIX);

        MockHttpServletResponse grouped = perform("/AddGroupToUser.do", Map.of("groupId", group, "userId", userName));
        assertTrue(grouped.getContentAsString().contains(group));
        assertTrue(users.getUser(userName, "groups").getGroups().stream().anyMatch(g -> g.getName().equals(group)));

        perform("/ChangePassUser.do", Map.of("userName", userName, "userPassword", "second", "userConfPassword", "second"));
        assertEquals(users.hashPassword("second"), users.getUser(userName).getPassword());
        MockHttpServletResponse mismatch = perform("/ChangePassUser.do", Map.of("userName", userName, "userPassword", "third",
                "userConfPassword", "other"));
        assertTrue(mismatch.getContentAsString().contains(MessageHelper.getMessage("Haslo_uzytkownika_i_potwierdzenie_hasla_sa_rozne")));
        assertEquals(users.hashPassword("second"), users.getUser(userName).getPassword());

        MockHttpServletResponse found = perform("/SearchUser.do", Map.of("searchUserLastName", "nowak" + SUFFIX));
        String page = found.getContentAsString();
        assertTrue(page.contains(userName), page);
        assertFalse(page.contains(ADMIN + "</a>"), page);

        MockHttpServletResponse members = perform("/EditGroup.do", Map.of("groupId", group));
        assertTrue(members.getContentAsString().contains(userName));
        assertTrue(members.getContentAsString().contains("The clerks"));
    }

    @Test
    void aUserWithoutTheAdministrationRightIsSentAway() throws Exception {
        String clerk = "clerk" + SUFFIX;
        ServiceFactory.getUserService().createUser(new User(clerk, "x"), "admins" + SUFFIX);
        MockHttpServletResponse response = perform(clerk, "/SearchUser.do", Map.of("searchUserName", "*"));
        assertNotNull(response.getRedirectedUrl());
        assertTrue(response.getRedirectedUrl().endsWith("/Login.do"), response.getRedirectedUrl());
    }

    @Test
    void usersComeFromTheDomainsLdapServer() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
        config.addAdditionalBindCredentials("cn=reader,dc=example,dc=com", "reader-secret");
        config.setSchema(null);
        ldap = new InMemoryDirectoryServer(config);
        ldap.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
        ldap.add("dn: ou=people,dc=example,dc=com", "objectClass: organizationalUnit", "ou: people");
        ldap.add("dn: uid=jkowal,ou=people,dc=example,dc=com", "objectClass: person", "uid: jkowal", "givenName: Jan",
                "sn: Kowalski", "mail: jan@example.com");
        ldap.add("dn: uid=mlis,ou=people,dc=example,dc=com", "objectClass: person", "uid: mlis", "givenName: Maria", "sn: Lis");
        ldap.startListening();

        String domainName = "example" + SUFFIX;
        MockHttpServletResponse domains = perform("/AddDomain.do", Map.ofEntries(Map.entry("domainName", domainName),
                Map.entry("domainServer", "localhost"), Map.entry("domainServerPort", String.valueOf(ldap.getListenPort())),
                Map.entry("domainUser", "cn=reader,dc=example,dc=com"), Map.entry("domainUserPassword", "reader-secret"),
                Map.entry("domainConfUserPassword", "reader-secret"), Map.entry("domainBaseSearch", "ou=people,dc=example,dc=com"),
                Map.entry("usernameTemplate", "uid=%s,ou=people,dc=example,dc=com"), Map.entry("usernameMapping", "uid"),
                Map.entry("firstnameMapping", "givenName"), Map.entry("lastnameMapping", "sn"), Map.entry("emailMapping", "mail")));
        assertTrue(domains.getContentAsString().contains(domainName), domains.getContentAsString());
        String domainId = String.valueOf(new com.talrarex.database.DBManagement().getDomainByName(domainName).getId());

        // a user known already takes the server's data and the group
        UserService users = ServiceFactory.getUserService();
        users.createUser(new User(domainName + "/jkowal", null), "admins" + SUFFIX);
        String group = "ldap" + SUFFIX;
        perform("/ImportLDAPUser.do", Map.of("domainId", domainId, "searchFilter", "(uid=jkowal)", "ldapUserGroupName", group));
        User jan = users.getUser(domainName + "/jkowal", "groups");
        assertEquals("Kowalski", jan.getLastName());
        assertEquals("jan@example.com", jan.getEmail());
        assertTrue(jan.getGroups().stream().anyMatch(g -> g.getName().equals(group)));

        // a new one needs a licence that allows more users
        MockHttpServletResponse refused = perform("/ImportLDAPUser.do", Map.of("domainId", domainId, "searchFilter", "(uid=mlis)"));
        assertTrue(refused.getContentAsString().contains(MessageHelper.getMessage("Licencja_systemu_nie_pozwala_na_liczbe_uzytkownikow_powyzej")));
        assertNull(users.getUser(domainName + "/mlis", true));
    }
}
