/*
 * Starts the program once per class through StartedTomcat and checks it as a whole. Spring's web
 * application context and the Struts module must be in the servlet context, and the startup
 * sequence must have finished. The forced-encoding filter must be registered by its class's simple
 * name. An administrator's restart through the API must bring back the login page, a login and the
 * JSON API. The first and last tests make real HTTP calls to the connector's port, while the
 * restart request itself goes through DispatcherCall.
 */
package com.valdador.pwfl.start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talrarex.util.PlusWorkflow;
import com.valdador.pwfl.filter.ForceRequestEncodingFilter;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.servlet.FilterRegistration;
import javax.servlet.ServletContext;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.struts.Globals;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.web.context.support.WebApplicationContextUtils;

@ExtendWith(StartedTomcat.class)
class MainTest {

    @Test
    void startsSpringAndStrutsFromTheProgramsConfiguration(Tomcat tomcat) throws Exception {
        // The program deploys one web application, taken as the host's first child; DispatcherCall
        // finds its context the same way.
        ServletContext servletContext = ((Context) tomcat.getHost().findChildren()[0]).getServletContext();
        assertNotNull(WebApplicationContextUtils.getWebApplicationContext(servletContext));
        assertNotNull(servletContext.getAttribute(Globals.MODULE_KEY), "struts-config.xml loaded");
        assertTrue(PlusWorkflow.isSystemConfigured(), "PlusWorkflowListener ran the startup sequence to its end");

        int port = tomcat.getConnector().getLocalPort();
        // A real HTTP call on the port Tomcat bound (Main.start(0) lets it pick a free one), so
        // the request passes ActiveSessionFilter; no session cookie is sent with it.
        HttpURLConnection api = (HttpURLConnection) new URL("http://localhost:" + port + "/api/none").openConnection();
        assertEquals(401, api.getResponseCode(), "ActiveSessionFilter answers an API call without a login");
    }

    /**
     * web.xml registers the filter under the name its registerUrlPattern looks it up by, and the
     * filter starts with the program.
     */
    @Test
    void forceRequestEncodingFilterIsRegisteredUnderItsSimpleName(Tomcat tomcat) {
        ServletContext servletContext = ((Context) tomcat.getHost().findChildren()[0]).getServletContext();
        // Looked up by the simple name, not the fully qualified one; the class-name check then
        // shows that the registration found is this filter's.
        FilterRegistration registration = servletContext.getFilterRegistration(ForceRequestEncodingFilter.class.getSimpleName());
        assertNotNull(registration);
        assertEquals(ForceRequestEncodingFilter.class.getName(), registration.getClassName());
    }

    /**
     * The administrator's restart (RestartController, Main's restarter reloading the web application) runs the
     * startup sequence again, and the program answers once more: its login page, a login and its JSON API.
     */
    @Test
    void restartBringsTheProgramBack(Tomcat tomcat) throws Exception {
        // The 202 only says the restart was accepted; the loop below then waits for any thread
        // named pwfl-restart, up to 300000 ms, that is five minutes, each.
        assertEquals(202, DispatcherCall.api(tomcat, "admin", "POST", "/restarts", null).getStatus());
        // getAllStackTraces gives a snapshot of live threads; if the restart thread has already
        // ended, none matches and the test goes on at once.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("pwfl-restart")) {
                thread.join(300_000);
            }
        }
        // Read from the context as it stands after the reload, so an application that failed to
        // come back fails here before any HTTP call.
        assertTrue(((Context) tomcat.getHost().findChildren()[0]).getState().isAvailable(), "the web application started again");
        int port = tomcat.getConnector().getLocalPort();
        HttpURLConnection login = (HttpURLConnection) new URL("http://localhost:" + port + "/Login.do").openConnection();
        assertEquals(200, login.getResponseCode());
        // Posts the credentials as a form body to the authorization servlet's mapped path;
        // setDoOutput turns the connection's default GET into a POST.
        HttpURLConnection logIn = (HttpURLConnection) new URL("http://localhost:" + port
                + "/com.talrarex.servlet.authorization.UserAuthorizationServlet.customServlet").openConnection();
        logIn.setDoOutput(true);
        logIn.getOutputStream().write("username=admin&password=admin".getBytes());
        String answer = new String(logIn.getInputStream().readAllBytes());
        assertTrue(answer.contains("\"success\":true"), "the administrator logs in again: " + answer);
        // After the login, the same API that took the restart request reports the program
        // available again.
        assertTrue(DispatcherCall.json(DispatcherCall.api(tomcat, "admin", "GET", "/restarts", null)).get("available").asBoolean());
    }
}
