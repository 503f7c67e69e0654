/*
 * Gives, lists, changes and removes a group's rights on a process definition through the
 * protections endpoint, checking each step with Authorization.CheckRight. A PUT replaces the
 * flags, so a flag left out of its body is cleared. A body naming a different processDefId than
 * the path is refused with 400.
 */
package com.valdador.pwfl.web.controller.api.workflow.process;

import static com.valdador.pwfl.start.DispatcherCall.json;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.talrarex.util.Authorization;
import com.valdador.pwfl.start.DispatcherCall;
import com.valdador.pwfl.start.StartedTomcat;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * A process definition's rights through the REST API (processes/definition/{id}/protections) as the
 * administrator: given to a group, listed, changed, removed; a body of another definition refused.
 */
@ExtendWith(StartedTomcat.class)
class ProcessProtectionApiTest {

    @Test
    void rightsGivenListedChangedAndRemoved(Tomcat tomcat) throws Exception {
        // The definition id is unique per run, so no earlier right can match.
        String definition = "pkg" + System.nanoTime() + "_order";
        String group = "buyers" + System.nanoTime();
        String path = "/processes/definition/" + definition + "/protections";
        // This is a shared, unfinished JSON prefix; each call appends its flags and the closing
        // brace.
        String body = "{\"processDefId\":\"" + definition + "\",\"resourceId\":\"" + group + "\",\"isGroup\":true,";
        json(DispatcherCall.api(tomcat, "admin", "POST", path, body + "\"hasPreviewRight\":true,\"hasCreatingRight\":true}"));
        String create = "System.Workflow.Processes.Create." + definition;
        assertEquals(Authorization.FULL_RIGHT, Authorization.CheckRight(create, group, true, true));

        // Only the first 100 rows are read. The loop keeps the last row for the group, and if the
        // group is not among them, row stays null and the next line throws.
        JsonNode listed = json(DispatcherCall.api(tomcat, "admin", "GET", path + "?start=0&limit=100", null)).get("data");
        JsonNode row = null;
        for (JsonNode candidate : listed) {
            if (candidate.get("resourceId").asText().equals(group)) {
                row = candidate;
            }
        }
        assertTrue(row.get("hasCreatingRight").asBoolean());
        // Flags that the POST did not send are read back as false.
        assertTrue(!row.get("hasDeletingRight").asBoolean());

        // The PUT sends only the preview flag, so the creating right is cleared, as checked next.
        json(DispatcherCall.api(tomcat, "admin", "PUT", path, body + "\"hasPreviewRight\":true}"));
        assertEquals(Authorization.NO_RIGHT, Authorization.CheckRight(create, group, true, true));
        assertEquals(Authorization.FULL_RIGHT, Authorization.CheckRight("System.Workflow.Processes.View." + definition, group, true, true));

        // The path names this definition but the body names "other", so the call gets 400.
        assertEquals(400, DispatcherCall.api(tomcat, "admin", "POST", path,
                "{\"processDefId\":\"other\",\"resourceId\":\"" + group + "\",\"isGroup\":true,\"hasDeletingRight\":true}").getStatus());
        // DELETE carries the same body as the PUT to name the right it removes.
        json(DispatcherCall.api(tomcat, "admin", "DELETE", path, body + "\"hasPreviewRight\":true}"));
        assertEquals(Authorization.NO_RIGHT, Authorization.CheckRight("System.Workflow.Processes.View." + definition, group, true, true));
    }
}
