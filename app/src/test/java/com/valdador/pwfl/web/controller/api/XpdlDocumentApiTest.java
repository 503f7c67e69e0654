/*
 * Checks the saved process map endpoints under /xpdl/document, always called through the
 * dispatcher and mostly as the administrator. A map is saved, renamed, read back, listed with its
 * review state, shared, accepted, and deleted. The review keeps an order: accepting before any
 * share fails, and each accept or reject here follows a share. A second test checks that a map's
 * owner is notified of another user's review.
 */
package com.valdador.pwfl.web.controller.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrarex.util.notifications.NotificationManager;
import com.valdador.pwfl.start.DispatcherCall;
import com.valdador.pwfl.start.StartedTomcat;

import java.nio.charset.StandardCharsets;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * The assistant's saved process maps (/api/xpdl/document) through the dispatcher as web.xml joins it.
 */
@ExtendWith(StartedTomcat.class)
class XpdlDocumentApiTest {

    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * Every call is made as "admin" under the document path, and unlike the other helpers it
     * parses the body for every status, including 500 and 404.
     */
    private static JsonNode call(Tomcat tomcat, String method, String path, String body, int status) throws Exception {
        MockHttpServletResponse response = DispatcherCall.api(tomcat, "admin", method, "/xpdl/document/" + path, body);
        String content = response.getContentAsString(StandardCharsets.UTF_8);
        assertEquals(status, response.getStatus(), content);
        return JSON.readTree(content);
    }

    @Test
    void aSavedMapIsSharedAcceptedAndReadBack(Tomcat tomcat) throws Exception {
        String name = "Map" + System.nanoTime();
        // The PUT answers with the new map's id in "data".
        long id = call(tomcat, "PUT", "xpdl", "{\"id\":\"p1\",\"name\":\"" + name + "\"}", 200).get("data").asLong();
        // The PATCH replaces the content; the later GET reads the changed name back.
        call(tomcat, "PATCH", "xpdl/" + id, "{\"id\":\"p1\",\"name\":\"" + name + "b\"}", 200);
        assertEquals(name + "b", call(tomcat, "GET", "processMap/" + id + "/content", null, 200).get("name").asText());

        JsonNode mine = call(tomcat, "GET", "all/forUser?orderBy=state", null, 200).get("data");
        // A freshly saved map is listed in state NEW.
        assertEquals("NEW", stateOf(mine, id));

        // Accepting a map that was never shared is refused with 500.
        call(tomcat, "POST", "accept", "{\"mapId\":" + id + ",\"comment\":\"early\"}", 500);
        call(tomcat, "POST", "share", "{\"mapId\":" + id + ",\"comment\":\"please look\"}", 200);
        call(tomcat, "POST", "accept", "{\"mapId\":" + id + ",\"comment\":\"fine\"}", 200);
        // The share history lists the share with its comment first and the acceptance second.
        JsonNode shares = call(tomcat, "POST", "share/all/" + id, null, 200);
        assertEquals("please look", shares.get(0).get("comment").asText());
        assertEquals("ACCEPTED", shares.get(1).get("state").asText());
        assertEquals("ACCEPTED", stateOf(call(tomcat, "GET", "all/forUser", null, 200).get("data"), id));

        call(tomcat, "DELETE", "xpdl/" + id, null, 200);
        // After deletion the map's content is no longer found.
        call(tomcat, "GET", "processMap/" + id + "/content", null, 404);
    }

    /** The owner of a map that another user reviews is told of its acceptance and of its rejection. */
    @Test
    void theMapsOwnerIsToldOfTheReview(Tomcat tomcat) throws Exception {
        // The clerk owns the map, so the administrator's accept and reject come from another user.
        String owner = DispatcherCall.clerk();
        long id = DispatcherCall.json(DispatcherCall.api(tomcat, owner, "PUT", "/xpdl/document/xpdl", "{\"id\":\"p1\",\"name\":\"Map\"}"))
                .get("data").asLong();
        String share = "{\"mapId\":" + id + ",\"comment\":\"please look\"}";
        DispatcherCall.json(DispatcherCall.api(tomcat, owner, "POST", "/xpdl/document/share", share));
        call(tomcat, "POST", "accept", "{\"mapId\":" + id + ",\"comment\":\"fine\"}", 200);
        // The map is shared again before the rejection, so each review answers its own share.
        DispatcherCall.json(DispatcherCall.api(tomcat, owner, "POST", "/xpdl/document/share", share));
        call(tomcat, "POST", "reject", "{\"mapId\":" + id + ",\"comment\":\"no\"}", 200);
        // One notification for the acceptance and one for the rejection make the count of 2.
        assertEquals(2, NotificationManager.getInstance().getCountAllNotifsForUser(owner));
    }

    /**
     * A linear search of the listed documents; null when the id is absent, so the caller's
     * assertEquals fails, showing null.
     */
    private static String stateOf(JsonNode documents, long id) {
        for (JsonNode document : documents) {
            if (document.get("id").asLong() == id) {
                return document.get("state").asText();
            }
        }
        return null;
    }
}
