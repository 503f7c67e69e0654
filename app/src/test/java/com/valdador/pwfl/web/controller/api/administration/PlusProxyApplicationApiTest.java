/*
 * Drives the proxy application configuration endpoints under one path, as the administrator and as
 * a newly saved user without rights, and checks each answer's status and JSON. The single test
 * runs its steps in order on shared ids. Two configurations are made, the first is changed and
 * read back, and the same one is finally deleted, so each step depends on the ones before it. The
 * two helpers build the create body and read one configuration back as JSON.
 */
package com.valdador.pwfl.web.controller.api.administration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.start.DispatcherCall;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.transaction.support.TransactionWrapper;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * The process editor's proxy application configurations through the administration's API
 * (/applicationManagement/plusproxy).
 */
@ExtendWith(StartedTomcat.class)
class PlusProxyApplicationApiTest {

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final String PATH = "/applicationManagement/plusproxy";

    /** Two configurations made default one after the other leave the second the only default; one is changed, read
     * back and deleted; one without an address, an unknown id and a user without the right are refused. */
    @Test
    void aConfigurationIsMadeChangedAndDeleted(Tomcat tomcat) throws Exception {
        // The nanoTime suffix gives an id no earlier run used, so reruns against the same database
        // do not collide; the second id only appends a letter, so it stays distinct from the
        // first.
        String first = "pp" + System.nanoTime();
        String second = first + "b";
        assertEquals(200, DispatcherCall.api(tomcat, "admin", "POST", PATH, body(first, true, "http://localhost:9/a")).getStatus());
        assertEquals(200, DispatcherCall.api(tomcat, "admin", "POST", PATH, body(second, true, "http://localhost:9/b")).getStatus());
        // Both configurations were posted with defaultConfiguration true, yet only the later one
        // reads back as default, so making the second default clears the flag on the first.
        assertFalse(read(tomcat, first).get("defaultConfiguration").asBoolean());
        assertTrue(read(tomcat, second).get("defaultConfiguration").asBoolean());
        // The id first + "c" is new, so the 400 comes from the empty url and not from a clash of
        // ids.
        assertEquals(400, DispatcherCall.api(tomcat, "admin", "POST", PATH, body(first + "c", false, "")).getStatus());
        // Posting again with the id of an existing configuration is refused with 400 rather than
        // overwriting it.
        assertEquals(400, DispatcherCall.api(tomcat, "admin", "POST", PATH, body(first, false, "http://localhost:9/a")).getStatus());

        String change = "{\"name\":\"Editor\",\"defaultConfiguration\":false,\"url\":\"http://localhost:9/c\",\"apiKey\":\"k\"}";
        // The PUT answers with the changed configuration, whose url is already the new one; the
        // name is checked through a separate read below.
        assertEquals("http://localhost:9/c", JSON.readTree(DispatcherCall.api(tomcat, "admin", "PUT", PATH + "/" + first, change).getContentAsString()).get("url").asText());
        assertEquals("Editor", read(tomcat, first).get("name").asText());
        // The id "none" + first names no configuration, so the same change answers 404.
        assertEquals(404, DispatcherCall.api(tomcat, "admin", "PUT", PATH + "/none" + first, change).getStatus());

        String clerk = "pp" + System.nanoTime();
        TransactionWrapper.get().doInHibernateTransaction(session -> {
            session.save(new User(clerk, "secret"));
        });
        // A user saved without any right gets 401 on delete, and the configuration survives for
        // the administrator's delete on the next line.
        assertEquals(401, DispatcherCall.api(tomcat, clerk, "DELETE", PATH + "/" + first, null).getStatus());
        assertEquals(200, DispatcherCall.api(tomcat, "admin", "DELETE", PATH + "/" + first, null).getStatus());
        // Once deleted, the id reads as unknown, which this API answers with 404.
        assertEquals(404, DispatcherCall.api(tomcat, "admin", "GET", PATH + "/" + first, null).getStatus());
    }

    /**
     * The id doubles as the name, and every value goes in as it is, so ids and urls passed here
     * hold no quote characters.
     */
    private static String body(String id, boolean defaultConfiguration, String url) {
        return "{\"id\":\"" + id + "\",\"name\":\"" + id + "\",\"defaultConfiguration\":" + defaultConfiguration + ",\"url\":\"" + url + "\"}";
    }

    private static JsonNode read(Tomcat tomcat, String id) throws Exception {
        return JSON.readTree(DispatcherCall.api(tomcat, "admin", "GET", PATH + "/" + id, null).getContentAsString());
    }
}
