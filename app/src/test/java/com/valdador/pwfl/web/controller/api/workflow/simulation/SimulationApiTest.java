/*
 * Starts process simulations from a JSON process map through the /simulation endpoint, with the
 * sharkSimulation feature flag turned on first. The first test checks the ids in the reply and
 * that the program's own XpdlPackageManager has no "simulation" package. The second adds a string
 * variable and opens the simulation's pages through the "webapp" DispatcherServlet, checking their
 * headings. Both tests delete their simulation by its id at the end.
 */
package com.valdador.pwfl.web.controller.api.workflow.simulation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrarex.util.XpdlPackageManager;
import com.valdador.pwfl.start.DispatcherCall;
import com.valdador.pwfl.start.StartedTomcat;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * A process map simulated through the API as web.xml joins it: its package loaded and its process
 * started by the simulation's own engine, not the program's.
 */
@ExtendWith(StartedTomcat.class)
class SimulationApiTest {

    /**
     * The map has one role, accountant, and two activities, registration and approval, joined by
     * transition t1. The element part gives their positions. Variables are empty here and are
     * filled in by the second test.
     */
    private static final String MAP = """
            {"model": {"id": "invoice_process", "name": "Invoice process", "variables": [], "gateways": [], "starts": [], "stops": [],
              "roles": [{"id": "accountant", "name": "Accountant"}],
              "activities": [
                {"id": "registration", "name": "Registration", "joinType": "XOR", "role": {"id": "accountant"}, "variableRefs": [], "acceptButtons": []},
                {"id": "approval", "name": "Approval", "joinType": "XOR", "role": {"id": "accountant"}, "variableRefs": [], "acceptButtons": []}],
              "transitions": [{"id": "t1", "sourceId": "registration", "targetId": "approval"}]},
             "element": {"activities": [{"x": 100, "y": 100}, {"x": 300, "y": 100}], "roles": [{"height": 200}]},
             "version": 0}""";

    @Test
    void aProcessOfASmallPackageIsSimulated(Tomcat tomcat) throws Exception {
        // Each test turns the flag on itself, so neither depends on the other running first.
        assertEquals(200, DispatcherCall.api(tomcat, "admin", "PUT", "/experimental/features/flag/sharkSimulation?value=true", null).getStatus());

        MockHttpServletResponse started = DispatcherCall.api(tomcat, "admin", "POST", "/simulation", MAP);
        assertEquals(200, started.getStatus(), started.getContentAsString());
        JsonNode simulation = new ObjectMapper().readTree(started.getContentAsString());
        // Only the suffixes of the returned ids are fixed, so only those are checked.
        assertTrue(simulation.get("processId").asText().endsWith("_simulation_invoice_process"), simulation.toString());
        assertTrue(simulation.get("activityId").asText().endsWith("_registration"), simulation.toString());
        // The package was loaded by the simulation's engine, so the program's manager has none
        // under "simulation".
        assertNull(XpdlPackageManager.getInstance().getPackage("simulation"));

        assertEquals(200, DispatcherCall.api(tomcat, "admin", "DELETE", "/simulation/" + simulation.get("simulationId").asText(), null).getStatus());
    }

    /**
     * A map with a variable is simulated: the engine keeps its index row in the simulation's H2 at each change, and the
     * simulation's pages (its activity's form and details, its process's history, its work list) open.
     */
    @Test
    void aMapWithVariablesIsSimulated(Tomcat tomcat) throws Exception {
        assertEquals(200, DispatcherCall.api(tomcat, "admin", "PUT", "/experimental/features/flag/sharkSimulation?value=true", null).getStatus());
        // String.replace changes every match, so both activities get an UPDATE reference to
        // purpose at position 0, while the single variables list gains one STRING variable.
        String map = MAP.replace("\"variables\": []", "\"variables\": [{\"type\": \"STRING\", \"id\": \"purpose\", \"name\": \"Purpose\"}]")
                .replace("\"variableRefs\": []", "\"variableRefs\": [{\"id\": \"purpose\", \"type\": \"UPDATE\", \"position\": 0}]");
        MockHttpServletResponse started = DispatcherCall.api(tomcat, "admin", "POST", "/simulation", map);
        assertEquals(200, started.getStatus(), started.getContentAsString());
        JsonNode simulation = new ObjectMapper().readTree(started.getContentAsString());
        // The process pages take the simulation and process ids; the activity pages add the
        // activity id below.
        String ids = "?simulationId=" + simulation.get("simulationId").asText() + "&processId=" + simulation.get("processId").asText();
        String activity = ids + "&activityId=" + simulation.get("activityId").asText();

        // the names from the simulation's own XPDL bundle
        assertTrue(page(tomcat, "/ProcessActivitySimulation.do", activity).contains("<h1>Invoice process: Registration</h1>"));
        assertTrue(page(tomcat, "/ActivityDetailsSimulation.do", activity).contains("<h1>Invoice process: Registration</h1>"));
        // The history heading shows only the process name.
        assertTrue(page(tomcat, "/ProcessHistorySimulation.do", ids).contains("<h1>Invoice process</h1>"));
        // The work list page must contain the simulation's id.
        assertTrue(page(tomcat, "/ShowWorkListSimulation.do", ids).contains(simulation.get("simulationId").asText()));
        assertEquals(200, DispatcherCall.api(tomcat, "admin", "DELETE", "/simulation/" + simulation.get("simulationId").asText(), null).getStatus());
    }

    /** A simulation's page through the pages' DispatcherServlet as web.xml maps it, rendered by its JSP. */
    private static String page(Tomcat tomcat, String path, String query) throws Exception {
        // Each page is rendered through the "webapp" dispatcher as admin. A status other than 200
        // fails with the path and body in the message.
        MockHttpServletResponse page = DispatcherCall.call(tomcat, "webapp", DispatcherCall.page(tomcat, path, query), "admin");
        assertEquals(200, page.getStatus(), path + " " + page.getContentAsString());
        return page.getContentAsString();
    }
}
