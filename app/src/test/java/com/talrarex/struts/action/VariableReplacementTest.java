package com.talrarex.struts.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdador.pwfl.form.OrderProcess;
import com.valdador.pwfl.start.DispatcherCall;
import com.valdador.pwfl.start.StartedTomcat;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.apache.catalina.startup.Tomcat;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * A process's variables through the API (/api/processes/variables) and the replacement variables of a definition,
 * through the API (/api/processes/definition/{id}/replacement) and the Struts screens (ReplaceVariables.do,
 * DeleteVariableAssignment.do).
 */
@ExtendWith(StartedTomcat.class)
class VariableReplacementTest {

    private static final ObjectMapper JSON = new ObjectMapper();

    /** A running order's amount is read as the engine holds it, before and after it changes; the definition's variables
     * are listed for the search form. */
    @Test
    void aProcessVariablesValueIsRead(Tomcat tomcat) throws Exception {
        WfProcess process = OrderProcess.start("admin");
        process.set_process_context(Map.of("amount", 42L));
        String path = "/processes/variables/" + process.key() + "/values";
        assertEquals(42, JSON.readTree(DispatcherCall.api(tomcat, "admin", "POST", path, "[\"amount\"]").getContentAsString()).get("amount").asInt());
        process.set_process_context(Map.of("amount", 7L));
        assertEquals(7, JSON.readTree(DispatcherCall.api(tomcat, "admin", "POST", path, "[\"amount\"]").getContentAsString()).get("amount").asInt());

        JsonNode extended = JSON.readTree(DispatcherCall.api(tomcat, "admin", "GET", "/processes/variables/extended/order", null).getContentAsString());
        assertEquals("amount", extended.get("variables").get(0).get("id").asText());
        assertEquals(0, extended.get("tables").size());

        // a table without an id in each of two activities: both are listed
        Shark.getInstance().getAdminInterface().getPackageAdministration()
                .openPackage(Path.of(getClass().getResource("/form/request.xpdl").toURI()).toString());
        JsonNode lines = JSON.readTree(DispatcherCall.api(tomcat, "admin", "GET", "/processes/variables/extended/request_lines", null).getContentAsString());
        assertEquals(2, lines.get("tables").size(), lines.toString());
    }

    /** The administrator sets the definition's replacement type, assigns its amount to the user's e-mail, lists it and
     * deletes it on the Struts screen; a variable the definition has not, another definition's id, a missing one and a
     * user without the right are refused. */
    @Test
    void aReplacementIsMadeAndDeleted(Tomcat tomcat) throws Exception {
        OrderProcess.openPackage();
        String base = "/processes/definition/order";
        assertEquals(200, DispatcherCall.api(tomcat, "admin", "PATCH", base + "/replacement/type/change?type=FULL", null).getStatus());
        assertEquals("FULL", JSON.readTree(DispatcherCall.api(tomcat, "admin", "GET", base + "/replacement/type", null).getContentAsString()).get("value").asText());

        MockHttpServletResponse created = DispatcherCall.api(tomcat, "admin", "POST", base + "/replacement/variables", "{\"variableId\":\"amount\",\"type\":\"EMAIL\"}");
        assertEquals(201, created.getStatus(), created.getContentAsString());
        assertEquals(400, DispatcherCall.api(tomcat, "admin", "POST", base + "/replacement/variables", "{\"variableId\":\"nothing\",\"type\":\"EMAIL\"}").getStatus());
        JsonNode listed = JSON.readTree(DispatcherCall.api(tomcat, "admin", "GET", base + "/replacement/variables?start=0&limit=10", null).getContentAsString());
        assertEquals(1, listed.get("total").asInt());
        assertEquals("amount", listed.get("data").get(0).get("variableId").asText());
        long id = listed.get("data").get(0).get("id").asLong();

        assertEquals(400, DispatcherCall.api(tomcat, "admin", "DELETE", "/processes/definition/other/replacement/variables?id=" + id, null).getStatus());
        assertEquals(403, DispatcherCall.api(tomcat, WorkScreensTest.newUser(), "DELETE", base + "/replacement/variables?id=" + id, null).getStatus());
        WorkScreensTest.Performed deleted = WorkScreensTest.perform(tomcat, "/DeleteVariableAssignment.do", "admin", "processDefId", "order", "replacementId", String.valueOf(id));
        assertEquals("success", deleted.request().getAttribute("messageType"));
        assertEquals(List.of(), deleted.request().getAttribute("processVariables"));
        deleted.forwardPage("replaceVariables");
        assertEquals(404, DispatcherCall.api(tomcat, "admin", "DELETE", base + "/replacement/variables?id=" + id, null).getStatus());
        assertTrue(ReplaceVariablesAction.getReplacements("order").isEmpty());
    }
}
