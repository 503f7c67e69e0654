/*
 * Drives the notification configuration grid servlet through the dispatcher as admin, with the
 * action chosen by the xaction parameter: read, update or destroy. A read of type empty gives
 * blank records for the languages. One of them is saved with changed text, read back and
 * destroyed, and what is stored is then counted through NotificationConfigurationDAO. An update
 * aimed at a process definition with no configuration must fail with 500.
 */
package com.talrarex.servlet.notifications;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.talrarex.database.notifications.NotificationConfigurationDAO;
import com.valdador.pwfl.start.DispatcherCall;
import com.valdador.pwfl.start.StartedTomcat;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * The notifications of a process definition configured through NotificationConfigurationGridServlet (web.xml).
 */
@ExtendWith(StartedTomcat.class)
class NotificationConfigurationGridServletTest {

    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * Parameters come as name, value pairs and each pair becomes one request parameter; an odd
     * count would read past the array's end.
     */
    private static MockHttpServletResponse post(Tomcat tomcat, String... parameters) throws Exception {
        MockHttpServletRequest request = DispatcherCall.request(tomcat, "POST",
                "/com.talrarex.servlet.notifications.NotificationConfigurationGridServlet.customServlet", "");
        for (int i = 0; i < parameters.length; i += 2) {
            request.addParameter(parameters[i], parameters[i + 1]);
        }
        return DispatcherCall.call(tomcat, "NotificationConfigurationGridServlet", request, "admin");
    }

    /**
     * An empty configuration is made in each language, one is changed (its markup cleaned), read back and deleted;
     * a change of a configuration that was never made is refused.
     */
    @Test
    void aProcessesNotificationsAreConfigured(Tomcat tomcat) throws Exception {
        String processDefId = "notified" + System.nanoTime();
        JsonNode empty = JSON.readTree(post(tomcat, "xaction", "read", "processId", processDefId, "type", "empty")
                .getContentAsString()).get("records");
        assertTrue(empty.size() > 0);

        ObjectNode changed = (ObjectNode) empty.get(0);
        // The text has surrounding spaces and a script element; the expected read-back is only the
        // bold markup, trimmed.
        changed.put("processEnd", " <b>Done</b><script>alert(1)</script> ");
        assertEquals("{\"success\":true}", post(tomcat, "xaction", "update", "records", changed.toString()).getContentAsString());
        JsonNode read = JSON.readTree(post(tomcat, "xaction", "read", "processId", processDefId).getContentAsString()).get("records");
        // Saving changed an existing record rather than adding one, so the count matches the empty
        // read.
        assertEquals(empty.size(), read.size());
        // Only one record carries text, so the first non-empty processEnd is the one just saved.
        assertEquals("<b>Done</b>", read.findValues("processEnd").stream().map(JsonNode::asText)
                .filter(text -> !text.isEmpty()).findFirst().orElse(null));

        post(tomcat, "xaction", "destroy", "records", changed.get("id").asText());
        // Destroying by the record's id leaves one stored record fewer than the empty read gave.
        assertEquals(empty.size() - 1, NotificationConfigurationDAO.get(processDefId).size());

        // The same record now points at a process definition no configuration was made for, which
        // makes the update fail.
        changed.put("processDefId", "never" + System.nanoTime());
        assertEquals(500, post(tomcat, "xaction", "update", "records", changed.toString()).getStatus());
    }
}
