/*
 * Exercises the certificates API on a started Tomcat, as admin and as an ordinary user. The first
 * test copies one of the runtime's certificates into the program's key store under a fresh alias,
 * calling CertificateService directly, then lists, renames and deletes it over the API; the second
 * saves a user with no administration rights and expects refusal. Every answer here is a JSON
 * envelope with success, message or data fields, parsed even for error statuses.
 */
package com.valdador.pwfl.web.controller.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.certificates.CertificateService;
import com.valdador.pwfl.start.DispatcherCall;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.transaction.support.TransactionWrapper;
import com.valdador.pwfl.util.SpringContext;

import java.nio.charset.StandardCharsets;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * The certificates' API through the dispatcher as web.xml joins it: the Java runtime's certificates
 * and the program's own key store in the home directory.
 */
@ExtendWith(StartedTomcat.class)
class CertificatesApiTest {

    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * Unlike the helpers of the other API tests, this one takes the user to log in as and always
     * parses the body, since every answer here, the 401 included, carries JSON.
     */
    private static JsonNode call(Tomcat tomcat, String user, int status, String method, String path, String body) throws Exception {
        MockHttpServletResponse response = DispatcherCall.api(tomcat, user, method, path, body);
        String content = response.getContentAsString(StandardCharsets.UTF_8);
        assertEquals(status, response.getStatus(), content);
        return JSON.readTree(content);
    }

    @Test
    void aCertificateIsListedRenamedAndRemoved(Tomcat tomcat) throws Exception {
        JsonNode system = call(tomcat, "admin", 200, "GET", "/certificates/system", null);
        // The first listed runtime certificate only supplies content to import; which one it is
        // does not matter.
        String systemAlias = system.get("data").get(0).get("alias").asText();
        CertificateService certificates = SpringContext.getBean(CertificateService.class);
        // nanoTime makes the alias unique, so it does not clash with aliases already in the store.
        String alias = "test-" + System.nanoTime();
        // The import goes through the service rather than the API, so the listing below shows what
        // the store itself now holds.
        certificates.importCertificate(alias, certificates.getSystemCertificate(systemAlias), false);

        JsonNode own = call(tomcat, "admin", 200, "GET", "/certificates", null);
        // The data array is searched as text for the exact alias pair, since the certificate's
        // position in the list is unknown.
        assertTrue(own.get("data").toString().contains("\"alias\":\"" + alias + "\""), own.toString());

        // an alias is lower case letters, digits and . _ -
        JsonNode refused = call(tomcat, "admin", 200, "PUT", "/certificates",
                "{\"alias\":\"" + alias + "\",\"newAlias\":\"Not valid!\"}");
        // A refused rename still answers 200; the refusal shows only in the message text.
        assertEquals("Wybrany alias ma nieprawidlowy format", refused.get("message").asText());
        assertTrue(call(tomcat, "admin", 200, "PUT", "/certificates",
                "{\"alias\":\"" + alias + "\",\"newAlias\":\"" + alias + "-renamed\"}").get("success").asBoolean());
        // After the rename, the restartRequired flag reads true.
        assertTrue(call(tomcat, "admin", 200, "GET", "/certificates/restartRequired", null).get("data").asBoolean());

        assertTrue(call(tomcat, "admin", 200, "DELETE", "/certificates?alias=" + alias + "-renamed", null).get("success").asBoolean());
        // Deleting the same alias a second time answers success false, still with status 200.
        assertFalse(call(tomcat, "admin", 200, "DELETE", "/certificates?alias=" + alias + "-renamed", null).get("success").asBoolean());
    }

    @Test
    void aUserWithoutAdministrationRightsIsRefused(Tomcat tomcat) throws Exception {
        String clerk = "clerk" + System.nanoTime();
        TransactionWrapper.get().doInHibernateTransaction(session -> {
            // The new user holds no administration right, so the controller answers 401 with
            // success false.
            session.save(new User(clerk, "secret"));
        });
        assertFalse(call(tomcat, clerk, 401, "GET", "/certificates", null).get("success").asBoolean());
    }
}
