/*
 * Runs end-to-end checks of many /api controllers on one started program: the servlet filters,
 * work-list activities, positions and permissions, users, e-mail configurations, documents, basic
 * authentication, substitutions and passwords. Most calls go through DispatcherCall.api as a named
 * user and parse answers with the shared json helper; a few open real HTTP connections or build
 * multipart requests by hand for the api-servlet. The SMTP and LDAP servers the program talks to
 * are started inside the test that needs them, on free ports, and stopped in finally blocks. The
 * clerk is saved once and reused, and tests make their own uniquely named data.
 */
package com.valdador.pwfl.web.controller.api;

import static com.valdador.pwfl.start.DispatcherCall.json;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.talrarex.util.Authorization;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.ResultCode;
import com.valdador.pwfl.administration.user.Domain;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.archive.ArchiveFixture;
import com.valdador.pwfl.form.OrderProcess;
import com.valdador.pwfl.start.DispatcherCall;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.transaction.support.TransactionWrapper;
import com.valdador.pwfl.util.SpringContext;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.catalina.core.ApplicationPart;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.http.fileupload.disk.DiskFileItem;
import org.apache.tomcat.util.http.fileupload.util.FileItemHeadersImpl;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.mock.web.MockMultipartHttpServletRequest;

/**
 * The REST API under /api and the filters web.xml puts before it, from the program's start. The
 * calls go to the API's DispatcherServlet from behind ActiveSessionFilter, as a logged-in user
 * (its licence check sends every user away while no licence is loaded).
 */
@ExtendWith(StartedTomcat.class)
class RestApiTest {

    /** The user the order process's first activity is assigned to. */
    private static final String CLERK = "clerk";

    private static final ObjectMapper JSON = new ObjectMapper();

    @BeforeAll
    static void users(Tomcat tomcat) {
        TransactionWrapper.get().doInHibernateTransaction(session -> {
            // The clerk is saved only when no user of that name exists, so running this setup
            // again never adds a second one.
            if (session.createQuery("from User where userName = :name").setParameter("name", CLERK).list().isEmpty()) {
                session.save(new User(CLERK, "secret"));
            }
        });
    }

    /**
     * Opens a plain HTTP connection to the running server with redirect following off, so a 302
     * and its Location header are seen as sent.
     */
    private static HttpURLConnection open(Tomcat tomcat, String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:"
                + tomcat.getConnector().getLocalPort() + path).openConnection();
        connection.setInstanceFollowRedirects(false);
        return connection;
    }

    /**
     * HttpHeaderSecurity sets the security headers on every answer, the 401 of ActiveSessionFilter
     * included; DoubleSlashesGotoRedirectFilter sends "//Goto.do" to the path without the double
     * slash, before any login is asked for.
     */
    @Test
    void filtersSetSecurityHeadersAndRedirectDoubleSlashGoto(Tomcat tomcat) throws Exception {
        HttpURLConnection api = open(tomcat, "/api/activities/my");
        assertEquals(401, api.getResponseCode(), "an API call without a login");
        assertEquals("SAMEORIGIN", api.getHeaderField("X-Frame-Options"));
        assertEquals("nosniff", api.getHeaderField("X-Content-Type-Options"));
        assertEquals("strict-origin-when-cross-origin", api.getHeaderField("Referrer-Policy"));

        HttpURLConnection gotoLink = open(tomcat, "//Goto.do?fileId=7");
        assertEquals(302, gotoLink.getResponseCode());
        // Location may be absolute or relative, so it is resolved against a base URL and only the
        // path and query are compared.
        assertEquals("/Goto.do?fileId=7", new URL(new URL("http://localhost/"), gotoLink.getHeaderField("Location")).getFile());
    }

    /**
     * The user's work list holds the activity of a process, which is opened and accepted with a
     * value of its variable: the value goes into the process and the next activity is open.
     */
    @Test
    void activityIsListedOpenedAndAccepted(Tomcat tomcat) throws Exception {
        // OrderProcess.start begins a process whose first activity, taken at index 0, is assigned
        // to the clerk.
        WfProcess process = OrderProcess.start(CLERK);
        WfActivity activity = process.getActivities().get(0);

        boolean listed = false;
        // The large limit puts the new activity on the one page read; the loop ORs the matches, so
        // any matching row sets listed.
        for (JsonNode row : json(DispatcherCall.api(tomcat, CLERK, "GET", "/activities/my?start=0&limit=1000", null)).get("data")) {
            listed |= activity.key().equals(row.get("activityId").asText());
        }
        assertTrue(listed, "the activity is in the user's work list");

        // Opening the activity answers 200 for the user it is assigned to.
        assertEquals(200, DispatcherCall.api(tomcat, CLERK, "GET",
                "/activities/open?processId=" + process.key() + "&activityId=" + activity.key(), null).getStatus());
        // contextMap carries the variable's value as a string; the check of amount below reads it
        // back from the process as a number.
        JsonNode acceptance = json(DispatcherCall.api(tomcat, CLERK, "POST", "/activities/accept",
                "{\"processId\":\"" + process.key() + "\",\"activityId\":\"" + activity.key()
                        + "\",\"contextMap\":{\"amount\":\"12\"}}"));
        // The answer is checked only for containing true somewhere in its text.
        assertTrue(acceptance.toString().contains("true"), acceptance.toString());
        // An activity id that does not exist makes the acceptance answer 500.
        assertEquals(500, DispatcherCall.api(tomcat, CLERK, "POST", "/activities/accept", "{\"processId\":\"" + process.key()
                + "\",\"activityId\":\"none\"}").getStatus(), "an acceptance that fails is not answered as a success");

        JsonNode accepted = json(DispatcherCall.api(tomcat, CLERK, "GET", "/activities/" + process.key() + "/" + activity.key(), null));
        assertEquals("COMPLETED", accepted.get("activityState").asText());
        // The value is read from the workflow engine, not the API; process_context holds a Number,
        // and longValue lets the check ignore its exact numeric type.
        assertEquals(12L, ((Number) process.process_context().get("amount")).longValue());

        boolean finished = false;
        // Finished activities are read across all of the user's processes; the same OR loop finds
        // the accepted one.
        for (JsonNode row : json(DispatcherCall.api(tomcat, CLERK, "GET", "/activities/finished/all?start=0&limit=1000", null)).get("data")) {
            finished |= activity.key().equals(row.get("activityId").asText());
        }
        assertTrue(finished, "the accepted activity is among the user's finished ones");
    }

    /**
     * The administrator adds a position and gives the clerk a permission, both read back; a user
     * without the administration's right is refused.
     */
    @Test
    void administratorAddsPositionAndPermission(Tomcat tomcat) throws Exception {
        // A symbol unique to this run, so the query by symbol finds exactly one position.
        String symbol = "P" + System.nanoTime();
        MockHttpServletResponse added = DispatcherCall.api(tomcat, "admin", "POST", "/positions",
                "{\"positionName\":\"Clerk\",\"positionSymbol\":\"" + symbol + "\"}");
        assertEquals(201, added.getStatus(), added.getContentAsString());
        JsonNode positions = json(DispatcherCall.api(tomcat, "admin", "GET", "/positions?symbol=" + symbol, null));
        assertEquals(1, positions.get("total").asInt());
        assertEquals("Clerk", positions.get("data").get(0).get("positionName").asText());

        // The permission goes to a resource named by user name, with isGroup false marking a user
        // rather than a group.
        MockHttpServletResponse granted = DispatcherCall.api(tomcat, "admin", "POST", "/permissions",
                "{\"resourceId\":{\"resourceName\":\"" + CLERK + "\",\"isGroup\":false},\"permissionTypes\":[\"CREATE_PROCESS\"]}");
        assertEquals(201, granted.getStatus(), granted.getContentAsString());
        JsonNode types = json(DispatcherCall.api(tomcat, "admin", "GET", "/permissions/for/resource?resourceName=" + CLERK + "&isGroup=false", null));
        // The types come back as a bare JSON array, compared as text.
        assertEquals("[\"CREATE_PROCESS\"]", types.toString());
        // The grant is also checked outside the API through Authorization.CheckRight with the
        // process-creation right's name, which must answer 0.
        assertEquals(0, Authorization.CheckRight("System.Workflow.Processes.Create", CLERK, false));

        assertEquals(401, DispatcherCall.api(tomcat, CLERK, "GET", "/permissions", null).getStatus(),
                "a user without the administration's right is refused");

        JsonNode clerk = json(DispatcherCall.api(tomcat, "admin", "GET", "/users/by/login?username=" + CLERK, null));
        assertEquals(CLERK, clerk.get("userName").asText());
        // A user name no one has yet; adding it is refused, as the assertion's message explains.
        String newcomer = "u" + System.nanoTime();
        JsonNode refused = json(DispatcherCall.api(tomcat, "admin", "POST", "/users",
                "{\"username\":\"" + newcomer + "\",\"password\":\"Secret-123\",\"firstName\":\"New\",\"lastName\":\"Comer\"}"));
        assertFalse(refused.get("success").asBoolean(), "no licence is loaded, so it allows no further user");
        // Looking up the refused login answers 400, showing the user was not created.
        assertEquals(400, DispatcherCall.api(tomcat, "admin", "GET", "/users/by/login?username=" + newcomer, null).getStatus());
    }

    /** A position without its symbol gets the controller's own answer. */
    @Test
    void missingFieldGetsTheControllersError(Tomcat tomcat) throws Exception {
        // positionSymbol is left out; the controller's own 400, with success false, is expected.
        MockHttpServletResponse response = DispatcherCall.api(tomcat, "admin", "POST", "/positions", "{\"positionName\":\"Clerk\"}");
        assertEquals(400, response.getStatus());
        JsonNode result = JSON.readTree(response.getContentAsString());
        assertFalse(result.get("success").asBoolean(), result.toString());
    }

    /**
     * An e-mail configuration is saved and read back with its copies' recipients, and its test mail reaches the mail server.
     */
    @Test
    void emailConfigurationIsSavedAndSendsItsTestMail(Tomcat tomcat) throws Exception {
        // Binding port 0 and closing the socket gives a free port number, on which GreenMail then
        // listens for SMTP.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        GreenMail mailServer = new GreenMail(new ServerSetup(port, "localhost", ServerSetup.PROTOCOL_SMTP));
        mailServer.start();
        try {
            // The name is unique to this run; with authentication NONE the mail server needs no
            // account.
            String configuration = "{\"name\":\"api" + System.nanoTime() + "\",\"email\":\"pwfl@localhost\","
                    + "\"smtpMailServer\":\"localhost\",\"smtpPortNumber\":" + port + ",\"mailUser\":\"pwfl\","
                    + "\"emailAuthenticationMethod\":\"NONE\",\"timeout\":5000}";
            // Copies and their recipient are added by replacing the closing brace, while the plain
            // text stays for the test mail below.
            JsonNode saved = json(DispatcherCall.api(tomcat, "admin", "POST", "/email/config",
                    configuration.replace("}", ",\"sendCopy\":true,\"sendCopyRecipients\":\"boss@localhost\"}")));
            // The saved configuration's id, taken as text, addresses the read.
            JsonNode read = json(DispatcherCall.api(tomcat, "admin", "GET", "/email/config/" + saved.get("id").asText(), null));
            assertEquals(port, read.get("smtpPortNumber").asInt());
            assertEquals("boss@localhost", read.get("sendCopyRecipients").asText());

            JsonNode test = json(DispatcherCall.api(tomcat, "admin", "POST",
                    "/email/config/test?sendTo=clerk@localhost&subject=Test&content=Hello", configuration));
            // A null errorMessage goes with a sent mail; the mail server must then hold exactly
            // one message, carrying the subject given.
            assertTrue(test.get("errorMessage").isNull(), test.toString());
            assertEquals(1, mailServer.getReceivedMessages().length);
            assertEquals("Test", mailServer.getReceivedMessages()[0].getSubject());
        } finally {
            mailServer.stop();
        }
    }

    /**
     * Builds a multipart upload by hand, since DispatcherCall.api takes only a String body. The
     * servlet context comes from a request DispatcherCall builds, and the URI, servlet path and
     * path info are set to /api/documents/upload so the api-servlet maps it. The request is sent
     * as the given user, with the document class, process and description as parameters.
     */
    private static MockHttpServletResponse upload(Tomcat tomcat, String user, Long documentClassId, String processId, String content) throws Exception {
        MockMultipartHttpServletRequest request = new MockMultipartHttpServletRequest(
                DispatcherCall.request(tomcat, "POST", "/api", "/documents/upload").getServletContext());
        request.setRequestURI("/api/documents/upload");
        request.setServletPath("/api");
        request.setPathInfo("/documents/upload");
        request.addHeader("Accept", "application/json");
        request.addParameter("documentClassId", documentClassId.toString());
        request.addParameter("description", "a note");
        request.addParameter("processId", processId);
        // The file part is named file, with note.txt as its file name, which the download's
        // Content-Disposition header shows later.
        request.addFile(new MockMultipartFile("file", "note.txt", "text/plain", content.getBytes(StandardCharsets.UTF_8)));
        return DispatcherCall.call(tomcat, "api-servlet", request, user);
    }

    /**
     * A document uploaded to a document class and a process is downloaded, listed with the process's
     * documents and found by the class's search; a user without the class's release right may upload none.
     */
    @Test
    void documentIsUploadedAndReadBack(Tomcat tomcat) throws Exception {
        // A new document class and a process started as admin give the upload a place to go.
        Long classId = ArchiveFixture.documentClass("api" + System.nanoTime()).getId();
        String processId = OrderProcess.start("admin").key();
        long fileId = json(upload(tomcat, "admin", classId, processId, "hello")).get("id").asLong();
        // The process has just this one document, so it is found at index 0.
        JsonNode listed = json(DispatcherCall.api(tomcat, "admin", "GET", "/documents/query?processId=" + processId, null));
        assertEquals(fileId, listed.get(0).get("id").asLong(), listed.toString());

        MockHttpServletResponse download = DispatcherCall.api(tomcat, "admin", "GET", "/documents/download/" + fileId, null);
        assertEquals(200, download.getStatus());
        assertEquals("hello", download.getContentAsString());
        assertTrue(download.getHeader("Content-Disposition").contains("note.txt"));

        // A class search is a POST with the class id; the new class holds only this document, so
        // there is exactly one hit.
        JsonNode found = json(DispatcherCall.api(tomcat, "admin", "POST", "/documents/query", "{\"documentClassId\":" + classId + "}"));
        assertEquals(1, found.size(), found.toString());
        assertEquals(fileId, found.get(0).get("fileId").asLong());
        // Search hits carry both a file id and a document id; the index calls below need the
        // document id.
        long documentId = found.get(0).get("documentId").asLong();
        assertEquals(200, DispatcherCall.api(tomcat, "admin", "GET", "/documents/indexes/" + classId + "/" + documentId, null).getStatus());
        // Adding a million to the id gives a document this class does not hold, answered 404.
        assertEquals(404, DispatcherCall.api(tomcat, "admin", "GET", "/documents/indexes/" + classId + "/" + (documentId + 1000000), null).getStatus(),
                "a document the class does not hold");
        JsonNode documentClass = json(DispatcherCall.api(tomcat, "admin", "GET", "/documents/classes/" + classId, null));
        assertEquals(classId.longValue(), documentClass.get("id").asLong());
        // The clerk may not read the class and gets 401.
        assertEquals(401, DispatcherCall.api(tomcat, CLERK, "GET", "/documents/classes/" + classId, null).getStatus());

        String templatePath = "/documents/classes/" + classId + "/fileNameTemplate";
        // The template is stored trimmed, so the surrounding spaces are gone when it is read back;
        // a blank one then clears it, read back as null.
        assertEquals(204, DispatcherCall.api(tomcat, "admin", "POST", templatePath, "  {name}-{date}  ").getStatus());
        assertEquals("{name}-{date}", json(DispatcherCall.api(tomcat, "admin", "GET", templatePath, null)).get("template").asText());
        assertEquals(204, DispatcherCall.api(tomcat, "admin", "POST", templatePath, " ").getStatus());
        assertTrue(json(DispatcherCall.api(tomcat, "admin", "GET", templatePath, null)).get("template").isNull(), "a blank template removes it");

        // Uploading without the class's rights answers 403, unlike the 401 for reading the class
        // above.
        assertEquals(403, upload(tomcat, CLERK, classId, processId, "x").getStatus(), "the controller answers a want of rights with 403");
        String preview = "/documents/preview?processId=" + processId;
        // The preview lists the process's documents under data, the upload first.
        assertEquals(fileId, json(DispatcherCall.api(tomcat, "admin", "GET", preview, null)).get("data").get(0).get("id").asLong());
        assertEquals(403, DispatcherCall.api(tomcat, CLERK, "GET", preview, null).getStatus(), "a process the clerk may not see");
        assertEquals(403, DispatcherCall.api(tomcat, CLERK, "DELETE", "/documents/" + fileId, null).getStatus(), "a document the clerk may not delete");
    }

    /**
     * A document uploaded in the background is stored after its request has ended, when the container
     * has deleted the request's file (kept on disk, as web.xml's multipart-config keeps every file).
     */
    @Test
    void documentIsUploadedInTheBackground(Tomcat tomcat) throws Exception {
        Long classId = ArchiveFixture.documentClass("async" + System.nanoTime()).getId();
        // A size threshold of 0 makes DiskFileItem write its content to a file in the temporary
        // directory, so the part is backed by a file on disk.
        DiskFileItem file = new DiskFileItem("file", "text/plain", false, "note.txt", 0, Files.createTempDirectory("upload").toFile());
        FileItemHeadersImpl headers = new FileItemHeadersImpl();
        // The part's file name is read from this Content-Disposition header.
        headers.addHeader("Content-Disposition", "form-data; name=\"file\"; filename=\"note.txt\"");
        file.setHeaders(headers);
        try (OutputStream out = file.getOutputStream()) {
            out.write("later".getBytes(StandardCharsets.UTF_8));
        }
        MockHttpServletRequest request = DispatcherCall.request(tomcat, "POST", "/api", "/documents/startDocumentUpload");
        // A multipart content type with a boundary marks the request as multipart; the part is
        // added directly instead of being encoded in the body.
        request.setContentType("multipart/form-data; boundary=b");
        request.addHeader("Accept", "application/json");
        request.addParameter("documentClassId", classId.toString());
        request.addPart(new ApplicationPart(file, null));
        // The start call answers a bare JSON string, the upload's uuid, which the status queries
        // name it by.
        String status = "/documents/documentUploadStatus?documentUploadUUID="
                + json(DispatcherCall.call(tomcat, "api-servlet", request, "admin")).asText();
        JsonNode state;
        // Polls every 100 ms until the state is anything other than PROCESSING, then requires
        // FINISHED, with the whole state in the failure message.
        do {
            Thread.sleep(100);
            state = json(DispatcherCall.api(tomcat, "admin", "GET", status, null));
        } while ("PROCESSING".equals(state.get("processingState").asText()));
        assertEquals("FINISHED", state.get("processingState").asText(), state.toString());
    }

    /**
     * A basic authentication configuration is saved and read back by the administrator alone; the
     * restarts' availability is answered; a message of the browser's code is logged.
     */
    @Test
    void basicAuthenticationRestartsAndExternalLogger(Tomcat tomcat) throws Exception {
        // A basic credential set with a unique name; the answer carries its id for the read below.
        JsonNode saved = json(DispatcherCall.api(tomcat, "admin", "POST", "/authenticationManagement/basic",
                "{\"name\":\"erp" + System.nanoTime() + "\",\"username\":\"erp\",\"password\":\"secret\"}"));
        JsonNode read = json(DispatcherCall.api(tomcat, "admin", "GET", "/authenticationManagement/basic/" + saved.get("id").asText(), null));
        assertEquals("erp", read.get("username").asText());
        // Listing the configurations is for administrators only, so the clerk gets 401.
        assertEquals(401, DispatcherCall.api(tomcat, CLERK, "GET", "/authenticationManagement/basic", null).getStatus());

        // Only the presence of an available key is checked, whatever its value.
        assertTrue(json(DispatcherCall.api(tomcat, "admin", "GET", "/restarts", null)).has("available"));
        // The browser's logger is open to any logged-in user, the clerk included.
        assertEquals(200, DispatcherCall.api(tomcat, CLERK, "POST", "/logger/info", "{\"message\":\"from the browser\"}").getStatus());
    }

    /**
     * The clerk sets up a substitution of its own, which it lists among those it sees; the clerk
     * may set up none for another user.
     */
    @Test
    void substitutionIsAddedAndListed(Tomcat tomcat) throws Exception {
        // A fresh user to act as the clerk's substitute.
        String other = "o" + System.nanoTime();
        TransactionWrapper.get().doInHibernateTransaction(session -> {
            session.save(new User(other, "secret"));
        });
        // The clerk names itself as the user substituted and the new user as the substitute.
        JsonNode added = json(DispatcherCall.api(tomcat, CLERK, "POST", "/substitutions",
                "{\"processDefId\":\"*\",\"substitutedUsername\":\"" + CLERK + "\",\"substituteUsername\":\"" + other
                        + "\",\"startDate\":\"2026-01-01\",\"finishDate\":\"2099-12-31\"}"));
        assertTrue(added.get("success").asBoolean(), added.toString());

        boolean listed = false;
        for (JsonNode row : json(DispatcherCall.api(tomcat, CLERK, "GET", "/substitutions?start=0&limit=1000", null)).get("data")) {
            // Rows are matched by the substitute's full name, which for this user equals its login
            // name.
            listed |= other.equals(row.get("substituteFullName").asText());
        }
        assertTrue(listed, "the substitution is among those the clerk sees");

        // The roles are swapped: the clerk tries to set a substitution for the other user, which
        // answers 400 with success false.
        MockHttpServletResponse refused = DispatcherCall.api(tomcat, CLERK, "POST", "/substitutions",
                "{\"processDefId\":\"*\",\"substitutedUsername\":\"" + other + "\",\"substituteUsername\":\"" + CLERK + "\"}");
        assertEquals(400, refused.getStatus());
        assertFalse(JSON.readTree(refused.getContentAsString()).get("success").asBoolean());
    }

    /**
     * A user changes his password with the current one and is refused with a wrong one; while the
     * password recovery is off, none is sent.
     */
    @Test
    void passwordIsChangedWithTheCurrentOne(Tomcat tomcat) throws Exception {
        // A unique user whose stored password is the hash of the old one, made by the same
        // UserService that checks it.
        String name = "p" + System.nanoTime();
        UserService users = SpringContext.getBean(UserService.class);
        TransactionWrapper.get().doInHibernateTransaction(session -> {
            session.save(new User(name, users.hashPassword("Old-pass-1")));
        });
        assertEquals(200, DispatcherCall.api(tomcat, name, "POST",
                "/password/change?username=" + name + "&currentPassword=Old-pass-1&password=New-pass-2", null).getStatus());
        // The stored value must equal a fresh hash of the new password, so hashPassword gives the
        // same result for the same input.
        assertEquals(users.hashPassword("New-pass-2"), users.getUser(name).getPassword());
        // The old password is no longer the current one, so this change answers 406, with
        // incorrectCurrentPassword in the body.
        MockHttpServletResponse wrong = DispatcherCall.api(tomcat, name, "POST",
                "/password/change?username=" + name + "&currentPassword=Old-pass-1&password=Other-3", null);
        assertEquals(406, wrong.getStatus());
        assertTrue(wrong.getContentAsString().contains("incorrectCurrentPassword"));

        // A null user sends the request without a login; with recovery off it answers 406, with
        // passwordRecoveryUnavailable in the body.
        MockHttpServletResponse recovery = DispatcherCall.api(tomcat, null, "POST", "/password/recovery/request?username=" + name + "&email=x@localhost", null);
        assertEquals(406, recovery.getStatus());
        assertTrue(recovery.getContentAsString().contains("passwordRecoveryUnavailable"));
    }

    /**
     * A user of an LDAP domain changes his password on the domain's server (an LDAP server on this
     * machine); with a wrong current password he is refused.
     */
    @Test
    void ldapUserChangesHisPasswordOnTheDomainsServer(Tomcat tomcat) throws Exception {
        // An in-memory directory on a free port, with schema checking off, so the entries need
        // only the attributes given.
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
        config.setSchema(null);
        InMemoryDirectoryServer ldap = new InMemoryDirectoryServer(config);
        try {
            ldap.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
            ldap.add("dn: ou=people,dc=example,dc=com", "objectClass: organizationalUnit", "ou: people");
            // The entry keeps its password in userPassword, which binds are checked against.
            ldap.add("dn: uid=jkowal,ou=people,dc=example,dc=com", "objectClass: person", "uid: jkowal", "userPassword: Old-pass-1");
            ldap.startListening();
            String domainName = "ldap" + System.nanoTime();
            Domain domain = new Domain();
            domain.setDomainName(domainName);
            // The domain record points at the local directory; its template builds the user's DN
            // from the user name, and uid is the login's attribute.
            domain.setDomainServerAdres("localhost");
            domain.setDomainServerPort((long) ldap.getListenPort());
            domain.setDomainBaseSearch("ou=people,dc=example,dc=com");
            domain.setUsernameTemplate("uid=%s,ou=people,dc=example,dc=com");
            domain.setUsernameMapping("uid");
            TransactionWrapper.get().doInHibernateTransaction(session -> {
                session.save(domain);
            });

            // A domain user's change is sent without a login, hence the null user; the domain,
            // user name and current password are query parameters.
            String change = "/password/ldap/change?domain=" + domainName + "&username=jkowal&currentPassword=";
            assertEquals(200, DispatcherCall.api(tomcat, null, "POST", change + "Old-pass-1&password=New-pass-2", null).getStatus());
            // A bind with the new password succeeding shows the change reached the directory.
            assertEquals(ResultCode.SUCCESS, ldap.bind("uid=jkowal,ou=people,dc=example,dc=com", "New-pass-2").getResultCode());
            // Old-pass-1 is no longer current, so this change answers 406, and a bind with Other-3
            // throws LDAPException.
            assertEquals(406, DispatcherCall.api(tomcat, null, "POST", change + "Old-pass-1&password=Other-3", null).getStatus());
            assertThrows(LDAPException.class, () -> ldap.bind("uid=jkowal,ou=people,dc=example,dc=com", "Other-3"));
        } finally {
            // shutDown(true) also closes open client connections, and it runs even when a check
            // fails.
            ldap.shutDown(true);
        }
    }
}
