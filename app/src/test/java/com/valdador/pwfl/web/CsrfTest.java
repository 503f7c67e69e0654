/*
 * Sends real HTTP requests to the started Tomcat's connector, using java.net.http clients that
 * each keep their own cookies and so their own session. The test takes the token from the login
 * page's hidden field. It then posts to /Login.do with no token, a wrong one and the page's one,
 * posts again with the header and token from /api/csrf/token, and finally reuses the first
 * session's token from a second client. post builds each form-encoded POST and adds the header
 * when given a token answer.
 */
package com.valdador.pwfl.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdador.pwfl.start.StartedTomcat;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * The CSRF filter that SecurityConfig registers at the start: a form's POST to a Struts action needs the session's
 * token, which the pages carry in a hidden field and /api/csrf/token hands to the API's clients.
 */
@ExtendWith(StartedTomcat.class)
class CsrfTest {

    /**
     * Group 1 captures the value attribute of the hidden input named _csrf.
     */
    private static final Pattern HIDDEN_TOKEN = Pattern.compile("name=\"_csrf\" value=\"([^\"]+)\"");

    @Test
    void aPostNeedsTheSessionsToken(Tomcat tomcat) throws Exception {
        // The port is read from the connector, so the test works with whatever local port the
        // server got.
        String base = "http://localhost:" + tomcat.getConnector().getLocalPort();
        // The CookieManager keeps the session cookie, so later requests belong to the session
        // whose token the page carries.
        HttpClient browser = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

        // This first GET opens the session and yields a page with that session's token.
        String page = browser.send(HttpRequest.newBuilder(URI.create(base + "/Login.do")).build(),
                HttpResponse.BodyHandlers.ofString()).body();
        Matcher hidden = HIDDEN_TOKEN.matcher(page);
        assertTrue(hidden.find(), "the login form carries the token");

        // The empty body and the wrong value both carry no valid token, and each gets 403.
        assertEquals(403, post(browser, base + "/Login.do", "", null).statusCode(), "a POST without the token is refused");
        assertEquals(403, post(browser, base + "/Login.do", "_csrf=wrong", null).statusCode());
        assertEquals(200, post(browser, base + "/Login.do", "_csrf=" + hidden.group(1), null).statusCode(),
                "the page's token is the session's");

        JsonNode token = new ObjectMapper().readTree(browser.send(HttpRequest.newBuilder(URI.create(base + "/api/csrf/token"))
                .header("Accept", "application/json").build(), HttpResponse.BodyHandlers.ofString()).body());
        assertEquals("_csrf", token.get("parameterName").asText());
        // The two strings differ, yet both are accepted for the same session.
        assertNotEquals(hidden.group(1), token.get("token").asText(), "each answer masks the token anew");
        // The body is empty here, so the token travels only in the header named by the API's
        // answer.
        assertEquals(200, post(browser, base + "/Login.do", "", token).statusCode(), "the API's answer names the header and the session's token");
        HttpClient other = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        // The GET gives the second client a session of its own before it posts the first session's
        // token.
        other.send(HttpRequest.newBuilder(URI.create(base + "/Login.do")).build(), HttpResponse.BodyHandlers.discarding());
        assertEquals(403, post(other, base + "/Login.do", "_csrf=" + hidden.group(1), null).statusCode(), "another session's token is refused");
    }

    /**
     * A null token sends no extra header. Otherwise the node must carry headerName and token, as
     * the /api/csrf/token answer does.
     */
    private static HttpResponse<String> post(HttpClient browser, String url, String body, JsonNode token) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(body));
        if (token != null) {
            request.header(token.get("headerName").asText(), token.get("token").asText());
        }
        return browser.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }
}
