/*
 * Tests the process-modelling assistant's API against a local HTTP server that must be running
 * before Tomcat starts. The nested extension starts LlmServerStandIn on a free port and puts its
 * address in the pwfl.llm.url system property; because it is registered before StartedTomcat, the
 * property is set when the program starts. A chat first stores a process map with the sync call,
 * then a prompt updates that map and raises its version. Another test builds an XPDL file from a
 * map and downloads it by the uuid it gets back.
 */
package com.valdador.pwfl.web.controller.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;
import com.valdador.pwfl.start.DispatcherCall;
import com.valdador.pwfl.start.StartedTomcat;

import java.nio.charset.StandardCharsets;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.extension.ExtensionContext;
import org.springframework.mock.web.MockHttpServletResponse;

import stub.llm.LlmServerStandIn;

/**
 * The assistant's API through the dispatcher as web.xml joins it, with the LLM stand-in on a free
 * localhost port (the setting pwfl.llm.url, set before the program starts).
 */
@ExtendWith(LlmApiTest.LlmServer.class)
@ExtendWith(StartedTomcat.class)
class LlmApiTest {

    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * JUnit runs the beforeAll callbacks of extensions in the order they are registered, which is
     * why this extension is listed above StartedTomcat.
     */
    static class LlmServer implements BeforeAllCallback, AfterAllCallback {

        private HttpServer server;

        @Override
        public void beforeAll(ExtensionContext context) throws Exception {
            // Port 0 lets the system choose a free port; the port actually bound is read back from
            // the server's address.
            server = LlmServerStandIn.start(0);
            System.setProperty("pwfl.llm.url", "http://localhost:" + server.getAddress().getPort());
        }

        @Override
        public void afterAll(ExtensionContext context) {
            // A delay of 0 stops the server at once; clearing the property keeps it from reaching
            // later test classes in the same JVM.
            server.stop(0);
            System.clearProperty("pwfl.llm.url");
        }
    }

    private static JsonNode json(MockHttpServletResponse response) throws Exception {
        return JSON.readTree(response.getContentAsString(StandardCharsets.UTF_8));
    }

    @Test
    void aPromptComesBackAsAProcessMap(Tomcat tomcat) throws Exception {
        // A fresh chat id, so the first sync is not answered as a repeat.
        String chat = "chat" + System.nanoTime();
        String map = "{\"model\":{\"id\":\"p1\",\"name\":\"New\"},\"element\":{},\"version\":0}";
        // The first sync stores the map for the chat at version 0; a second sync for the same chat
        // answers 409.
        MockHttpServletResponse synced = DispatcherCall.api(tomcat, "admin", "POST", "/llm/" + chat + "/process/sync", map);
        assertEquals(200, synced.getStatus(), synced.getContentAsString());
        assertEquals(409, DispatcherCall.api(tomcat, "admin", "POST", "/llm/" + chat + "/process/sync", map).getStatus());

        // The prompt is plain text, one line each for the name, roles, activities and variables;
        // the answer carries the resulting map, its version and a finish reason.
        MockHttpServletResponse answered = DispatcherCall.api(tomcat, "admin", "POST", "/llm/" + chat + "/process",
                "Invoice process\nRoles: Accountant\nActivities: Registration, Approval\nVariables: Invoice number");
        JsonNode response = json(answered);
        assertEquals("SUCCESS", response.get("finishReason").asText(), response.toString());
        // After one prompt the version is 2, where the synced map had 0.
        assertEquals(2, response.get("version").asInt());
        assertEquals("Invoice process", response.get("process").get("name").asText());
        assertEquals("Approval", response.get("process").get("activities").get(1).get("name").asText());

        // Reading the sync back shows the prompt's result was stored for the chat, not only
        // returned.
        JsonNode kept = json(DispatcherCall.api(tomcat, "admin", "GET", "/llm/" + chat + "/process/sync", null));
        assertEquals(2, kept.get("version").asInt());
        assertEquals("Invoice process", kept.get("model").get("name").asText());
    }

    @Test
    void aMapIsDownloadedAsAnXpdlFile(Tomcat tomcat) throws Exception {
        // One role and one activity assigned to it; element holds the layout, an x and y for the
        // activity and a height for the role.
        String map = """
                {"model": {"id": "invoice", "name": "Invoice", "roles": [{"id": "clerk", "name": "Clerk"}], "variables": [], "transitions": [],
                  "gateways": [], "starts": [], "stops": [], "activities": [{"id": "registration", "name": "Registration", "joinType": "XOR",
                  "role": {"id": "clerk"}, "variableRefs": [], "acceptButtons": []}]},
                 "element": {"activities": [{"x": 100, "y": 100}], "roles": [{"height": 200}]}, "version": 0}""";
        MockHttpServletResponse built = DispatcherCall.api(tomcat, "admin", "POST", "/llm/process/xpdl", map);
        assertEquals(200, built.getStatus(), built.getContentAsString());
        // The build answers with a bare JSON string, the uuid that names the file for the
        // download.
        String uuid = JSON.readTree(built.getContentAsString()).asText();

        MockHttpServletResponse file = DispatcherCall.api(tomcat, "admin", "GET", "/llm/process/xpdl?uuid=" + uuid, null);
        assertEquals(200, file.getStatus());
        // The download is an attachment named in the encoded filename* form: ten characters of hex
        // digits and dashes, then .xpdl.
        assertTrue(file.getHeader("Content-Disposition").matches("attachment; filename\\*=UTF-8''[0-9a-f-]{10}\\.xpdl"),
                file.getHeader("Content-Disposition"));
        assertTrue(file.getContentAsString(StandardCharsets.UTF_8).contains("Name=\"Invoice\""));
    }

    @Test
    void aPromptWithoutASyncedMapFails(Tomcat tomcat) throws Exception {
        // No map was synced for this chat id, so the prompt answers FAILURE in its body and
        // reading the map answers 404.
        JsonNode response = json(DispatcherCall.api(tomcat, "admin", "POST", "/llm/unknown/process", "Invoice process"));
        assertEquals("FAILURE", response.get("finishReason").asText());
        assertEquals(404, DispatcherCall.api(tomcat, "admin", "GET", "/llm/unknown/process/sync", null).getStatus());
    }
}
