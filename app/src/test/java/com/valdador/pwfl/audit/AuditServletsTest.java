/*
 * Runs against the Tomcat that StartedTomcat starts and injects, and checks audits both as stored
 * rows and as the audit servlets return them. Before any test, one e-mail is sent through
 * EmailServiceImpl to a GreenMail SMTP server, so a send-email audit with a one-of-a-kind subject
 * exists for the tests that look it up. The call helper invokes a servlet of the web context
 * directly with a session user. The rows helper turns a stored parameter string into the
 * name-to-value map that AuditDetails shows for a type.
 */
package com.valdador.pwfl.audit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.talrarex.email.LocalMailConfiguration;
import com.valdador.pwfl.EmailServiceImpl;
import com.valdador.pwfl.administration.email.EmailMessage;
import com.valdador.pwfl.audit.detail.AuditDetails;
import com.valdador.pwfl.audit.object.AuditFetchResult;
import com.valdador.pwfl.audit.object.FilterConfig;
import com.valdador.pwfl.audit.util.AuditServiceFactory;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.start.DispatcherCall;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.util.SpringContext;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.Servlet;

import org.apache.catalina.Context;
import org.apache.catalina.Wrapper;
import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * The audit from the program's start: the audits that the start and the e-mail service log are rows
 * of pm_audits with their parameters, read back through the audit servlets as web.xml registers
 * them and shown through the formatters that AuditDetails picks.
 */
@ExtendWith(StartedTomcat.class)
class AuditServletsTest {

    /**
     * nanoTime makes the subject one of a kind, so the checks below find this mail's audit; the
     * apostrophe passes unchanged through storage and the details servlet.
     */
    private static final String SUBJECT = "Audit O'Brien " + System.nanoTime();

    @BeforeAll
    static void sendMail() throws Exception {
        // GreenMail listens on the test SMTP setup's port, the same port the local mail
        // configuration below names; the server is stopped in finally even when sending throws.
        GreenMail greenMail = new GreenMail(ServerSetupTest.SMTP);
        greenMail.start();
        try {
            SpringContext.getBean(EmailServiceImpl.class).send(EmailMessage.builder().recipient("user@localhost")
                    .subject(SUBJECT).content("text").test(true).build(),
                    LocalMailConfiguration.builder().name("audit").smtpPortNumber(ServerSetupTest.SMTP.getPort()).build());
        } finally {
            greenMail.stop();
        }
    }

    /**
     * The first ten audits of one type, through a filter carrying only that type's name.
     */
    private static AuditFetchResult audits(AuditTypes type) {
        FilterConfig filter = new FilterConfig();
        filter.setAuditTypes(List.of(type.name()));
        return AuditServiceFactory.getAuditService().getAudits("auditStarted", false, 0, 10, filter);
    }

    private static JsonNode call(Tomcat tomcat, String servlet, String user, Map<String, String> params) throws Exception {
        // The host's first child is taken as the program's web context.
        Context context = (Context) tomcat.getHost().findChildren()[0];
        // The path only fills the request; the servlet itself is looked up below by its name.
        MockHttpServletRequest request = new MockHttpServletRequest(context.getServletContext(), "GET",
                "/com.valdador.pwfl.audit.servlet." + servlet + ".customServlet");
        // The servlets take the caller from the "username" session attribute, which is why "admin"
        // and "nobody" below get different answers.
        request.getSession().setAttribute("username", user);
        params.forEach(request::setParameter);
        Wrapper wrapper = (Wrapper) context.findChild(servlet);
        // allocate and deallocate obtain and return the servlet instance through Tomcat's wrapper;
        // the response body is parsed as JSON.
        Servlet instance = wrapper.allocate();
        MockHttpServletResponse response = new MockHttpServletResponse();
        instance.service(request, response);
        wrapper.deallocate(instance);
        return new ObjectMapper().readTree(response.getContentAsString());
    }

    private static Map<String, String> rows(AuditTypes type, String params) {
        Map<String, String> rows = new LinkedHashMap<>();
        // A LinkedHashMap keeps the rows in the formatter's order; a name that occurs twice keeps
        // its last value.
        new AuditDetails(type).decompose(params).forEach(param -> rows.put(param.getParamName(), param.getParamValue()));
        return rows;
    }

    @Test
    void auditsAreRowsWithTheirParameters() {
        // The program's start logs at least one AUDIT_SYSTEM_STARTED audit.
        assertTrue(audits(AuditTypes.AUDIT_SYSTEM_STARTED).getCount() >= 1);

        // Parameters are stored as NAME=value pairs, so the mail's subject appears as
        // MAIL_SEND_SUBJECT followed by the subject; a failed check prints the whole parameter
        // string.
        Audit audit = audits(AuditTypes.AUDIT_SEND_EMAIL).getAudits().get(0);
        assertTrue(audit.isAuditSuccess());
        assertTrue(audit.getAuditParams().contains("MAIL_SEND_SUBJECT=" + SUBJECT), audit.getAuditParams());
    }

    /** The administrator adds a user through the API, the request passing web.xml's audit and MDC filters. */
    @Test
    void anAuditLeftOnTheRequestIsFoundUnderTheRequestsUserAndAddress(Tomcat tomcat) throws Exception {
        // A fresh user name, used both for the new account and for the details filter below.
        String newcomer = "u" + System.nanoTime();
        MockHttpServletRequest request = DispatcherCall.request(tomcat, "POST", "/api", "/users");
        request.setContentType("application/json");
        request.setContent(("{\"username\":\"" + newcomer + "\",\"password\":\"Secret-123\"}").getBytes(StandardCharsets.UTF_8));
        // The request runs as "admin" through the two filters web.xml registers.
        DispatcherCall.call(tomcat, "api-servlet", request, "admin", DispatcherCall.filter(tomcat, "RequestAuditFilter"),
                DispatcherCall.filter(tomcat, "MDCUserActivityServletFilter"));

        JsonNode list = call(tomcat, "GetAudits", "admin", Map.of("start", "0", "limit", "10", "auditType", "AUDIT_ADD_USER",
                "userId", "admin", "ipAddress", "127.0.0.1", "auditDetails", newcomer));
        assertEquals(1, list.get("total").asInt(), list.toString());
    }

    @Test
    void auditTypesListTheBuiltInTypes(Tomcat tomcat) throws Exception {
        JsonNode types = call(tomcat, "GetAuditTypes", "admin", Map.of());
        boolean found = false;
        // found becomes true if any entry has auditTypeId AUDIT_SEND_EMAIL, while every entry must
        // lack an AUDIT_ALL field.
        for (JsonNode type : types) {
            found |= "AUDIT_SEND_EMAIL".equals(type.get("auditTypeId").asText());
            assertFalse(type.has("AUDIT_ALL"));
        }
        assertTrue(found);
    }

    @Test
    void auditListAndDetailsForAnAdministratorOnly(Tomcat tomcat) throws Exception {
        // A non-administrator gets a total of 0 and no audits field at all.
        JsonNode denied = call(tomcat, "GetAudits", "nobody", Map.of("start", "0", "limit", "10"));
        assertEquals(0, denied.get("total").asInt());
        assertFalse(denied.has("audits"));

        // 86400000 ms is 24 hours, formatted to the minute as the auditStartedFrom filter takes
        // it.
        String yesterday = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() - 86400000L));
        JsonNode list = call(tomcat, "GetAudits", "admin", Map.of("start", "0", "limit", "10",
                "auditType", "AUDIT_SEND_EMAIL", "auditStartedFrom", yesterday));
        assertTrue(list.get("total").asInt() >= 1);
        JsonNode first = list.get("audits").get(0);
        // The list shows the type's translated name, not its id.
        assertEquals(AuditTypes.getTranslatedAuditType("AUDIT_SEND_EMAIL"), first.get("auditType").asText());

        // The details are requested by the listed audit's id, and their detailsInfo includes the
        // mail's subject.
        JsonNode details = call(tomcat, "GetAuditDetails", "admin", Map.of("auditId", first.get("auditId").asText()));
        assertTrue(details.get("success").asBoolean());
        assertTrue(details.get("auditDetails").get("detailsInfo").toString().contains(SUBJECT));

        // A from-date that cannot be parsed gives a total of 0 with an empty audits array, unlike
        // the denied call, which has no array.
        JsonNode invalid = call(tomcat, "GetAudits", "admin", Map.of("start", "0", "limit", "10", "auditStartedFrom", "yesterday"));
        assertEquals(0, invalid.get("total").asInt());
        assertEquals(0, invalid.get("audits").size());
    }

    @Test
    void emailConfigurationFormattersShowFlagsAsYesNoAndChangesAsOldToNew() {
        // Flags "on" and "off" show as TRUE and FALSE. USE_STARTTLS, not given, still shows FALSE,
        // while the OAuth2 connection, not given, gets no row.
        Map<String, String> added = rows(AuditTypes.AUDIT_ADD_EMAIL_CONFIGURATION,
                "EMAIL_CONFIGURATION_NAME=main@AUDIT_PARAM@EMAIL_CONFIGURATION_USE_SSL=on@AUDIT_PARAM@EMAIL_CONFIGURATION_DEBUG=off");
        assertEquals("main", added.get("EMAIL_CONFIGURATION_NAME"));
        assertEquals("AUDIT PARAM VALUE TRUE", added.get("EMAIL_CONFIGURATION_USE_SSL"));
        assertEquals("AUDIT PARAM VALUE FALSE", added.get("EMAIL_CONFIGURATION_DEBUG"));
        assertEquals("AUDIT PARAM VALUE FALSE", added.get("EMAIL_CONFIGURATION_USE_STARTTLS"));
        assertFalse(added.containsKey("OAUTH2_CONNECTION_ID"));

        // On update each value is "old;new": "main;backup" shows as "main > backup", and "7" with
        // no semicolon as "7 > ". The e-mail, not given, shows as an empty string.
        Map<String, String> updated = rows(AuditTypes.AUDIT_UPDATE_EMAIL_CONFIGURATION,
                "EMAIL_CONFIGURATION_NAME=main;backup@AUDIT_PARAM@EMAIL_CONFIGURATION_USE_SSL=true;false@AUDIT_PARAM@OAUTH2_CONNECTION_ID=7");
        assertEquals("main > backup", updated.get("EMAIL_CONFIGURATION_NAME"));
        assertEquals("AUDIT PARAM VALUE TRUE > AUDIT PARAM VALUE FALSE", updated.get("EMAIL_CONFIGURATION_USE_SSL"));
        assertEquals("7 > ", updated.get("OAUTH2_CONNECTION_ID"));
        assertEquals("", updated.get("EMAIL_CONFIGURATION_EMAIL"));
    }

    /** An association whose old index list was empty, as a new association's is, is updated with indexes. */
    @Test
    void associationUpdateFromNoIndexesShowsTheChange() {
        // Shown names differ from stored ones: associatedClass becomes ASSOCIATED_CLASS, and
        // associatedIndexes becomes NEW_ASSOCIATED_INDEXES with "number,order" shown as "number ->
        // order", though oldAssociatedIndexes is empty.
        Map<String, String> updated = rows(AuditTypes.AUDIT_ADMIN_UPDATE_DOC_CLASS_ASSOCIATION,
                "baseClass=Invoices@AUDIT_PARAM@associatedClass=Orders;Goods@AUDIT_PARAM@associatedIndexes=number,order@AUDIT_PARAM@oldAssociatedIndexes=");
        assertEquals("Orders > Goods", updated.get("ASSOCIATED_CLASS"));
        assertEquals("number -> order", updated.get("NEW_ASSOCIATED_INDEXES"));
    }
}
