package com.valdador.pwfl.web.controller.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.form.OrderProcess;
import com.valdador.pwfl.start.DispatcherCall;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.transaction.support.TransactionWrapper;

import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.catalina.startup.Tomcat;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.mock.web.MockHttpServletResponse;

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
            if (session.createQuery("from User where userName = :name").setParameter("name", CLERK).list().isEmpty()) {
                session.save(new User(CLERK, "secret"));
            }
        });
    }

    private static HttpURLConnection open(Tomcat tomcat, String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:"
                + tomcat.getConnector().getLocalPort() + path).openConnection();
        connection.setInstanceFollowRedirects(false);
        return connection;
    }

    private static JsonNode json(MockHttpServletResponse response) throws Exception {
        assertEquals(200, response.getStatus(), response.getContentAsString());
        return JSON.readTree(response.getContentAsString());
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
        assertEquals("/Goto.do?fileId=7", new URL(new URL("http://localhost/"), gotoLink.getHeaderField("Location")).getFile());
    }

    /**
     * The user's work list holds the activity of a process, which is opened and accepted with a
     * value of its variable: the value goes into the process and the next activity is open.
     */
    @Test
    void activityIsListedOpenedAndAccepted(Tomcat tomcat) throws Exception {
        WfProcess process = OrderProcess.start(CLERK);
        WfActivity activity = process.getActivities().get(0);

        boolean listed = false;
        for (JsonNode row : json(DispatcherCall.api(tomcat, CLERK, "GET", "/activities/my?start=0&limit=1000", null)).get("data")) {
            listed |= activity.key().equals(row.get("activityId").asText());
        }
        assertTrue(listed, "the activity is in the user's work list");

        assertEquals(200, DispatcherCall.api(tomcat, CLERK, "GET",
                "/activities/open?processId=" + process.key() + "&activityId=" + activity.key(), null).getStatus());
        JsonNode acceptance = json(DispatcherCall.api(tomcat, CLERK, "POST", "/activities/accept",
                "{\"processId\":\"" + process.key() + "\",\"activityId\":\"" + activity.key()
                        + "\",\"contextMap\":{\"amount\":\"12\"}}"));
        assertTrue(acceptance.toString().contains("true"), acceptance.toString());

        JsonNode accepted = json(DispatcherCall.api(tomcat, CLERK, "GET", "/activities/" + process.key() + "/" + activity.key(), null));
        assertEquals("COMPLETED", accepted.get("activityState").asText());
        assertEquals(12L, ((Number) process.process_context().get("amount")).longValue());
    }
}
