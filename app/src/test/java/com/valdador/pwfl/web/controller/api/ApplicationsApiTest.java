/*
 * Drives the applications API on a started Tomcat, always as admin. Each test builds its own
 * application and objects, links them, then creates, reads, changes or deletes instances and
 * checks the JSON answers. Tests share only the running program and its database, so every id a
 * later path needs is read back from an earlier answer, and the calls inside a test must run in
 * the order written.
 */
package com.valdador.pwfl.web.controller.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdador.pwfl.start.DispatcherCall;
import com.valdador.pwfl.start.StartedTomcat;

import java.nio.charset.StandardCharsets;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * Applications, their objects, fields and instances through the dispatcher as web.xml joins it.
 */
@ExtendWith(StartedTomcat.class)
class ApplicationsApiTest {

    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * Sends one request as admin through DispatcherCall.api and asserts the expected status, with
     * the body as the failure message so a wrong status shows the server's error text. It returns
     * the parsed body, or null when the body is empty, as with the 204 answers, whose results are
     * therefore never dereferenced.
     */
    private static JsonNode call(Tomcat tomcat, int status, String method, String path, String body) throws Exception {
        MockHttpServletResponse response = DispatcherCall.api(tomcat, "admin", method, path, body);
        String content = response.getContentAsString(StandardCharsets.UTF_8);
        assertEquals(status, response.getStatus(), content);
        return content.isEmpty() ? null : JSON.readTree(content);
    }

    @Test
    void anApplicationAndAnObjectOfItAreCreatedAndListed(Tomcat tomcat) throws Exception {
        // Objects are created at /applications/objects, outside any application; an object belongs
        // to the application only after the linking POST further down.
        long app = call(tomcat, 201, "POST", "/applications", "{\"name\":\"Fleet\"}").get("id").asLong();
        long car = call(tomcat, 201, "POST", "/applications/objects", "{\"name\":\"Car\"}").get("id").asLong();
        // Fields are posted as an array and answered in the same order, which the next two lines
        // rely on to tell Plate from Owner; labelLayout is a query parameter, and the object
        // listing reads it back as FLOATING.
        JsonNode fields = call(tomcat, 200, "POST", "/applications/objects/" + car + "/fields?labelLayout=FLOATING",
                "[{\"name\":\"Plate\",\"type\":\"TEXT\"},{\"name\":\"Owner\",\"type\":\"TEXT\"}]");
        // Field ids are kept as text because they become the keys of the instance's values map.
        String plate = fields.get(0).get("id").asText();
        String owner = fields.get(1).get("id").asText();
        // Linking answers 204 with no body, so the helper returns null here and the result is
        // dropped.
        call(tomcat, 204, "POST", "/applications/" + app + "/objects/" + car, null);

        JsonNode objects = call(tomcat, 200, "GET", "/applications/" + app + "/objects", null);
        assertEquals("Car", objects.get(0).get("name").asText());
        assertEquals("FLOATING", objects.get(0).get("labelLayout").asText());

        // Values map field id to value; the answer is kept for its id, which the update below
        // addresses.
        JsonNode created = call(tomcat, 201, "POST", "/applications/" + app + "/objects/" + car + "/instances",
                "{\"values\":{\"" + plate + "\":\"KR 12345\",\"" + owner + "\":\"Anna\"}}");
        JsonNode instances = call(tomcat, 200, "GET", "/applications/" + app + "/objects/" + car + "/instances", null);
        assertEquals(1, instances.size());
        assertEquals("Anna", instances.get(0).get("values").get(owner).asText());
        // The summary names the instance by the Plate value, not by Owner.
        JsonNode summary = call(tomcat, 200, "GET", "/applications/" + app + "/objects/" + car + "/instances/summary", null);
        assertEquals("KR 12345", summary.get(0).get("name").asText());

        // the owner is not editable in this application: a change leaves it as it was
        call(tomcat, 200, "PUT", "/applications/" + app + "/objects/" + car + "/field-overrides",
                "[{\"id\":" + owner + ",\"editable\":false,\"showInInstanceTable\":true}]");
        // The update sends both values again; the override just saved is what keeps Owner at its
        // old value in the answer.
        long instance = created.get("id").asLong();
        JsonNode changed = call(tomcat, 200, "PUT", "/applications/" + app + "/objects/" + car + "/instances/" + instance,
                "{\"values\":{\"" + plate + "\":\"KR 999\",\"" + owner + "\":\"Piotr\"}}");
        assertEquals("KR 999", changed.get("values").get(plate).asText());
        assertEquals("Anna", changed.get("values").get(owner).asText());
        // The form schema for an existing instance lists Owner at index 1, flagged as not
        // editable, and carries the stored values, Plate already changed.
        JsonNode form = call(tomcat, 200, "GET", "/applications/" + app + "/objects/" + car + "/instances/schema?instanceId=" + instance, null);
        assertFalse(form.get("fields").get(1).get("editable").asBoolean());
        assertEquals("KR 999", form.get("values").get(plate).asText());
    }

    @Test
    void anObjectOutsideTheApplicationIsNotFound(Tomcat tomcat) throws Exception {
        long app = call(tomcat, 201, "POST", "/applications", "{\"name\":\"Office\"}").get("id").asLong();
        long desk = call(tomcat, 201, "POST", "/applications/objects", "{\"name\":\"Desk\"}").get("id").asLong();
        // Desk exists but was never linked to this application, so asking for its instances under
        // it answers 404 rather than an empty list.
        call(tomcat, 404, "GET", "/applications/" + app + "/objects/" + desk + "/instances", null);
        // RestExceptionHandler answers the service's NotFoundException with its message
        assertEquals("No object 987654321", call(tomcat, 404, "GET", "/applications/objects/987654321", null).get("message").asText());
        // A single instance under an unlinked object answers 404 as well.
        call(tomcat, 404, "GET", "/applications/" + app + "/objects/" + desk + "/instances/1", null);
    }

    @Test
    void aDeletedInstanceIsEmptiedFromTheObjectFieldsThatHeldIt(Tomcat tomcat) throws Exception {
        long app = call(tomcat, 201, "POST", "/applications", "{\"name\":\"Shop\"}").get("id").asLong();
        long customer = call(tomcat, 201, "POST", "/applications/objects", "{\"name\":\"Customer\"}").get("id").asLong();
        long order = call(tomcat, 201, "POST", "/applications/objects", "{\"name\":\"Order\"}").get("id").asLong();
        // The one-element array the field POST answers gives the Name field's id directly.
        String name = call(tomcat, 200, "POST", "/applications/objects/" + customer + "/fields", "[{\"name\":\"Name\",\"type\":\"TEXT\"}]")
                .get(0).get("id").asText();
        // An OBJECT field refers to another object through referencedObjectId; that makes Customer
        // a child of Order, and the newest nesting edge, the last element, is expected to name
        // Customer as its child.
        String buyer = call(tomcat, 200, "POST", "/applications/objects/" + order + "/fields",
                "[{\"name\":\"Buyer\",\"type\":\"OBJECT\",\"referencedObjectId\":" + customer + "}]").get(0).get("id").asText();
        call(tomcat, 204, "POST", "/applications/" + app + "/objects/" + customer, null);
        call(tomcat, 204, "POST", "/applications/" + app + "/objects/" + order, null);
        JsonNode edges = call(tomcat, 200, "GET", "/applications/objects/nesting-edges", null);
        assertEquals(customer, edges.get(edges.size() - 1).get("childObjectId").asLong());

        long anna = call(tomcat, 201, "POST", "/applications/" + app + "/objects/" + customer + "/instances",
                "{\"values\":{\"" + name + "\":\"Anna\"}}").get("id").asLong();
        // An OBJECT field's value is the referenced instance's id, written as a JSON string.
        long placed = call(tomcat, 201, "POST", "/applications/" + app + "/objects/" + order + "/instances",
                "{\"values\":{\"" + buyer + "\":\"" + anna + "\"}}").get("id").asLong();
        // Deleting Anna must clear the Buyer value of the order that pointed at her: the order
        // remains, but its values no longer have the Buyer key at all.
        call(tomcat, 204, "DELETE", "/applications/" + app + "/objects/" + customer + "/instances/" + anna, null);

        JsonNode kept = call(tomcat, 200, "GET", "/applications/" + app + "/objects/" + order + "/instances/" + placed, null);
        assertFalse(kept.get("values").has(buyer));
    }
}
