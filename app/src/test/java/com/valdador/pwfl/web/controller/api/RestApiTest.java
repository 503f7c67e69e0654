package com.valdador.pwfl.web.controller.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valdador.pwfl.start.StartedTomcat;

import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * The REST API under /api and the filters web.xml puts before it, from the program's start.
 */
@ExtendWith(StartedTomcat.class)
class RestApiTest {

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
        HttpURLConnection api = open(tomcat, "/api/none");
        assertEquals(401, api.getResponseCode());
        assertEquals("SAMEORIGIN", api.getHeaderField("X-Frame-Options"));
        assertEquals("nosniff", api.getHeaderField("X-Content-Type-Options"));
        assertEquals("strict-origin-when-cross-origin", api.getHeaderField("Referrer-Policy"));

        HttpURLConnection gotoLink = open(tomcat, "//Goto.do?fileId=7");
        assertEquals(302, gotoLink.getResponseCode());
        assertEquals("/Goto.do?fileId=7", new URL(new URL("http://localhost/"), gotoLink.getHeaderField("Location")).getFile());
    }
}
