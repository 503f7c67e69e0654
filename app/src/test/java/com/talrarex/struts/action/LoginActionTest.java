/*
 * Drives a running Tomcat with a cookie-keeping HttpClient to check the login flow from the
 * outside. The steps are the redirect target kept on the login form, refused and accepted logins
 * and their audit rows, the licence gate, logout, and the limit on open sessions. A third test
 * calls AutoLogin.do in-process through WorkScreensTest.perform with a container-set remote user
 * and principal, and a fourth calls Authorization directly to check rights kept by dotted path.
 * The login helper posts the form to the login servlet and parses its JSON reply, and loginAudit
 * reads the login audit. Names that go into the shared database carry a System.nanoTime suffix,
 * which keeps them apart from rows made before.
 */
package com.talrarex.struts.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrarex.database.DBManagement;
import com.talrarex.database.DomainTable;
import com.talrarex.util.Authorization;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.audit.object.AuditFetchResult;
import com.valdador.pwfl.audit.object.FilterConfig;
import com.valdador.pwfl.audit.util.AuditServiceFactory;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.transaction.support.TransactionWrapper;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.catalina.startup.Tomcat;
import org.jsoup.Jsoup;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * Logging in and out through the program's pages (ActiveSessionFilter, Login.do, the login servlet,
 * Logout.do) as the first administrator, and the rights that Authorization keeps.
 */
@ExtendWith(StartedTomcat.class)
class LoginActionTest {

    /**
     * The path is both the endpoint the login helper posts to and the text whose presence in a
     * page shows that the login form was served instead of the page asked for.
     */
    private static final String LOGIN_SERVLET = "/com.talrarex.servlet.authorization.UserAuthorizationServlet.customServlet";

    @Test
    void administratorLogsInAndOut(Tomcat tomcat) throws Exception {
        String base = "http://localhost:" + tomcat.getConnector().getLocalPort();
        // The CookieManager keeps the session cookie between sends, so every request of one test
        // runs in one session; without it the login would not carry over to the later page and
        // logout requests.
        HttpClient browser = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

        // The query keeps an encoded bracket and an encoded ampersand, and the data-redirect check
        // below compares the attribute to this exact string, so any decoding or re-encoding on the
        // way would fail it.
        String asked = "/ShowWorkListAction.do?indices%5Bno%5D=1&x=a%26b";
        String page = browser.send(HttpRequest.newBuilder(URI.create(base + asked)).build(),
                HttpResponse.BodyHandlers.ofString()).body();
        assertTrue(page.contains(LOGIN_SERVLET), "a page asked for without a login shows the login form");
        assertEquals(asked, Jsoup.parse(page).getElementById("loginForm").attr("data-redirect"), "after the login the page comes back as asked");

        assertFalse(login(browser, base, "admin", "wrong").get("success").asBoolean(), "a wrong password is refused");
        // a form posted as a browser posts it, without a charset, is read as the UTF-8 of the pages
        String supplier = "dostawców" + System.nanoTime();
        // The value is percent-encoded as UTF-8 and posted with no charset in the Content-Type. If
        // the server decoded it in another charset, the non-ASCII letters would be garbled and the
        // contains check below would fail.
        login(browser, base, URLEncoder.encode(supplier, StandardCharsets.UTF_8), "wrong");
        // loginAudit asks for one row from offset 0 ordered on auditStarted, which here is taken
        // to be the attempt just made.
        String params = loginAudit().getAudits().get(0).getAuditParams();
        assertTrue(params.contains(supplier), params);
        // The count is read before the good login and compared after it, so exactly one new login
        // row is expected for it.
        long logins = loginAudit().getCount();
        JsonNode login = login(browser, base, "admin", "admin");
        assertTrue(login.get("success").asBoolean());
        assertEquals(logins + 1, loginAudit().getCount(), "the login is a row of the audit");
        // The reply also says whether a licence is loaded; with none, only the administrator is
        // let in.
        assertFalse(login.get("license").asBoolean(), "no licence is loaded: the administrator alone gets in");

        page = browser.send(HttpRequest.newBuilder(URI.create(base + "/ShowWorkListAction.do")).build(),
                HttpResponse.BodyHandlers.ofString()).body();
        // The filter still holds the administrator to the licence page: the requested work list
        // never appears.
        assertTrue(page.contains("id=\"errorText\""), "without a licence the filter keeps the administrator to the licence page");

        HttpResponse<String> logout = browser.send(HttpRequest.newBuilder(URI.create(base + "/Logout.do")).build(),
                HttpResponse.BodyHandlers.ofString());
        // Logout answers with a redirect rather than a page, and its Location asks the login page
        // not to sign in again by itself.
        assertEquals(302, logout.statusCode());
        assertTrue(logout.headers().firstValue("Location").orElse("").endsWith("/Login.do?autoLogin=false"));
        page = browser.send(HttpRequest.newBuilder(URI.create(base + "/ShowWorkListAction.do")).build(),
                HttpResponse.BodyHandlers.ofString()).body();
        assertTrue(page.contains(LOGIN_SERVLET), "after logging out the login form is shown again");
    }

    /**
     * Without a licence the administrator's licence page offers the upload, where a made-up licence file is refused as
     * damaged (LicensePreview, under the path ActiveSessionFilter lets through); a second session beyond the licence's
     * one is refused with the reason.
     */
    @Test
    void licencePageRefusesAMadeUpLicenceAndASecondSessionIsToldWhy(Tomcat tomcat) throws Exception {
        String base = "http://localhost:" + tomcat.getConnector().getLocalPort();
        HttpClient browser = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        // The session opened here is the one the licence counts, and the finally below logs it out
        // so later tests are not refused by the session limit.
        assertTrue(login(browser, base, "admin", "admin").get("success").asBoolean());
        try {
            String page = browser.send(HttpRequest.newBuilder(URI.create(base + "/License.do")).build(),
                    HttpResponse.BodyHandlers.ofString()).body();
            String preview = "/com.valdador.pwfl.servlet.LicensePreview.customServlet";
            // Both the preview servlet's path and a file input must be on the licence page, which
            // shows the upload form is offered.
            assertTrue(page.contains(preview) && page.contains("type=\"file\""), page);

            // A multipart body is built by hand with boundary b: one part named license with a
            // made-up file name, and a content line that is not a licence file, closed by the
            // boundary with a trailing double dash.
            String body = "--b\r\nContent-Disposition: form-data; name=\"license\"; filename=\"made-up.lic\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n2030-12-31;100;50;0\r\n--b--\r\n";
            JsonNode refused = new ObjectMapper().readTree(browser.send(HttpRequest.newBuilder(URI.create(base + preview))
                    .header("Content-Type", "multipart/form-data; boundary=b").POST(HttpRequest.BodyPublishers.ofString(body)).build(),
                    HttpResponse.BodyHandlers.ofString()).body());
            assertTrue(refused.get("badfile").asBoolean(), refused.toString());
            // The refusal text is the message for that key with a full stop added by the servlet.
            assertEquals(MessageHelper.getMessage("Plik_z_licencja_jest_uszkodzony") + ".", refused.get("errortext").asText());

            // A second client with its own cookie jar opens a new session while the first is still
            // logged in, so its login goes past the one session allowed and is refused with the
            // limit message.
            HttpClient second = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
            JsonNode beyond = login(second, base, "admin", "admin");
            assertFalse(beyond.get("success").asBoolean());
            assertEquals(MessageHelper.getMessage("Limit_zalogowanych_uzytkownikow_wykorzystany"), beyond.get("msg").asText());
        } finally {
            browser.send(HttpRequest.newBuilder(URI.create(base + "/Logout.do")).build(), HttpResponse.BodyHandlers.discarding());
        }
    }

    /**
     * A user the container recognised by SPNEGO signs in through the domain whose realm his principal
     * names (AutoLogin.do); without a licence only the administrator.
     */
    @Test
    void containerSignInThroughTheSpnegoRealm(Tomcat tomcat) throws Exception {
        // The realm is made unique and is given to the domain as its last constructor argument.
        // The principal below names it before its suffix, which is what lets AutoLogin.do find
        // this domain.
        String realm = "R" + System.nanoTime();
        new DBManagement().addDomain(new DomainTable("corp" + realm, "localhost", 389L, "", "", "", "", realm));

        WorkScreensTest.Performed admin = autoLogin(tomcat, "admin", realm);
        // The reply is not strict JSON, so it is checked by its leading text; success true also
        // puts the user name on the session.
        assertTrue(admin.response().getContentAsString().startsWith("{success:true, license:false"));
        assertEquals("admin", admin.request().getSession().getAttribute("username"));

        WorkScreensTest.Performed clerk = autoLogin(tomcat, "clerk", realm);
        assertTrue(clerk.response().getContentAsString().startsWith("{success:false, license:false"));
        // A user who is not the administrator is refused for want of a licence and gets no user
        // name on the session.
        assertEquals(null, clerk.request().getSession().getAttribute("username"));
    }

    private static WorkScreensTest.Performed autoLogin(Tomcat tomcat, String userName, String realm) throws Exception {
        return WorkScreensTest.perform(tomcat, null, request -> {
            request.setRemoteUser(userName);
            request.setUserPrincipal(() -> userName + "@" + realm + ".EXAMPLE.COM");
        }, "/AutoLogin.do", null);
    }

    /**
     * Counts and fetches only rows of the login audit type; getCount gives the total, getAudits
     * the single row asked for.
     */
    private static AuditFetchResult loginAudit() {
        FilterConfig filter = new FilterConfig();
        filter.setAuditTypes(List.of(AuditTypes.AUDIT_LOG_IN.name()));
        return AuditServiceFactory.getAuditService().getAudits("auditStarted", false, 0, 1, filter);
    }

    /**
     * The form body is joined from the raw values, so callers must percent-encode any value that
     * needs it, as the non-ASCII name above is.
     */
    private static JsonNode login(HttpClient browser, String base, String userName, String password) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create(base + LOGIN_SERVLET))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("username=" + userName + "&password=" + password)).build();
        return new ObjectMapper().readTree(browser.send(request, HttpResponse.BodyHandlers.ofString()).body());
    }

    /**
     * A right granted to a group counts for its users, marks the levels above it as partial and
     * covers those below it; deleting keeps what matches an excluded pattern; the listeners are told.
     */
    @Test
    void rightsAreKeptByPathForUsersAndGroups(Tomcat tomcat) throws Exception {
        // Group and user get unique names, so the rights below start from none.
        String groupName = "rg" + System.nanoTime();
        String userName = "ru" + System.nanoTime();
        // The group is saved before the user whose group set holds it, in one Hibernate
        // transaction, so the membership is stored with the user.
        TransactionWrapper.get().doInHibernateTransaction(session -> {
            UserGroup group = new UserGroup(groupName);
            session.save(group);
            User user = new User(userName, "secret");
            user.getGroups().add(group);
            session.save(user);
        });
        List<String> told = new ArrayList<>();
        // The listener records each notice as resourceId:isGroup, and the check below expects one
        // naming the group as a group.
        Authorization.addListener((resourceId, isGroup) -> told.add(resourceId + ":" + isGroup));

        Authorization.AddRight("System.Archive.DocClasses.7.read", groupName, true, true);
        Authorization.addRight("System.Archive.DocClasses.8.read", groupName, true);
        assertTrue(told.contains(groupName + ":true"));
        // checkRight gives 0 for a full right, 1 for a partial one and -1 for none, as the asserts
        // show. The path here is lower-cased, so paths are matched regardless of case, and the
        // user gets the right through the group.
        assertEquals(0, Authorization.checkRight("system.archive.docclasses.7.read", userName, false, false));
        // A path below a granted one is covered by it: 7.read grants 7.read.extra.
        assertEquals(0, Authorization.checkRight("System.Archive.DocClasses.7.read.extra", userName, false, false));
        // The level above a granted right reads as partial (1), not full.
        assertEquals(1, Authorization.checkRight("System.Archive.DocClasses.7", userName, false, false));
        // With the last argument true only rights held by the user himself count, so the group's
        // right is not seen and the answer is -1.
        assertEquals(-1, Authorization.checkRight("System.Archive.DocClasses.7.read", userName, false, true),
                "only the user's own rights were asked for");
        assertEquals(-1, Authorization.checkRight("System.Archive.DocClasses.9.read", userName, false, false));
        assertFalse(Authorization.checkIsUserAdmin(userName));
        assertTrue(Authorization.checkIsUserAdmin("admin"), "the first administrator has the whole system");

        // Deleting at System.Archive removes everything under it except paths matching the
        // excluded pattern, where % is a wildcard: the right on class 7 goes and the one on class
        // 8 stays, as the next two asserts show.
        Authorization.deleteRight("System.Archive", groupName, true, new String[] {"system.archive.docclasses.8%"});
        assertEquals(-1, Authorization.checkRight("System.Archive.DocClasses.7.read", userName, false, false));
        assertEquals(0, Authorization.checkRight("System.Archive.DocClasses.8.read", userName, false, false));
        Authorization.deleteRight("System", groupName, true);
        // The group is asked for directly. After the deletion at System, -1 shows that no partial
        // mark is left on the root.
        assertEquals(-1, Authorization.checkRight("System", groupName, true, false), "no partial right is left behind");
    }
}
