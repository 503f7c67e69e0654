/*
 * Takes one plug-in's data source through its whole life as the administrator. A jar built around
 * the Cities class is uploaded and installed, and its data source type appears among the
 * definitions. A declaration of that type is then created, queried for chooser options and values,
 * exported, deleted, and imported back from the export. Once the plug-in is stopped, its type and
 * the declaration leave the lists, and the plug-in is removed. Each step relies on the state the
 * previous one left, so the order of calls matters.
 */
package com.valdador.pwfl.web.controller.api.administration.datasources;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.valdador.pwfl.start.DispatcherCall;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.web.controller.api.plugin.PluginControllerTest;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.apache.catalina.startup.Tomcat;
import org.example.cities.Cities;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.mock.web.MockMultipartHttpServletRequest;

/**
 * A plug-in's data source component, installed through /api/plugins, is listed among the
 * definitions, declared through the API (with a blank description), read through its chooser values, exported and imported
 * again, and no longer listed once the plug-in is stopped.
 */
@ExtendWith(StartedTomcat.class)
class DataSourceControllerTest {

    /**
     * Prefixes /datasources to the path, always calls as admin and parses the answer as JSON.
     */
    private static JsonNode api(Tomcat tomcat, String method, String path, String body) throws Exception {
        return DispatcherCall.json(DispatcherCall.api(tomcat, "admin", method, "/datasources" + path, body));
    }

    /**
     * Collects the id text of each element of a JSON array, keeping array order.
     */
    private static List<String> ids(JsonNode nodes) {
        return StreamSupport.stream(nodes.spliterator(), false).map(node -> node.get("id").asText()).collect(Collectors.toList());
    }

    @Test
    void declaresReadsExportsAndImportsAPluginsDataSource(Tomcat tomcat) throws Exception {
        // The nanoTime suffix gives a plug-in name no earlier run used; the install answer must
        // report success.
        String plugin = "test.cities" + System.nanoTime();
        assertTrue(PluginControllerTest.upload(tomcat, "/plugins/install", plugin + ".jar",
                PluginControllerTest.archive(plugin, "1.0.0", false, Cities.class)).get("success").asBoolean());
        // The definitions search for coast must already list the plug-in's type test-cities right
        // after install.
        assertTrue(ids(api(tomcat, "GET", "/definitions?query=coast", null)).contains("test-cities"));

        String id = "cities" + System.nanoTime();
        // Create takes its fields in a form request parameter instead of a JSON body, so the
        // request is assembled by hand, with an Accept header asking for a JSON answer.
        MockHttpServletRequest create = DispatcherCall.request(tomcat, "POST", "/api", "/datasources/declaration/create");
        create.addHeader("Accept", "application/json");
        // The description is a single blank, which the create must still accept.
        create.addParameter("form", "{\"id\":\"" + id + "\",\"type\":\"test-cities\",\"name\":\"Coast\",\"description\":\" \",\"operation\":\"READ\"}");
        JsonNode created = DispatcherCall.json(DispatcherCall.call(tomcat, "api-servlet", create, "admin"));
        assertTrue(created.get("success").asBoolean(), created.toString());

        // Picks the new declaration's entry out of all chooser options; orElseThrow fails the test
        // if it is missing.
        JsonNode option = StreamSupport.stream(api(tomcat, "GET", "/chooserOptions", null).spliterator(), false)
                .filter(node -> id.equals(node.get("id").asText())).findFirst().orElseThrow();
        assertEquals("city", option.get("parameters").get(0).get("id").asText());
        // Asking for city values starting with gd returns both capitalised names, so the match
        // here does not depend on letter case.
        assertEquals("[\"Gdansk\",\"Gdynia\"]", api(tomcat, "GET", "/" + id + "/chooserValues?outputParameter=city&value=gd", null).toString());

        // Exports the test-cities definition; the answer is a quoted token that, stripped of its
        // quotes, names the file to download.
        MockHttpServletResponse exported = DispatcherCall.api(tomcat, "admin", "POST", "/datasources/declarations/export",
                "[{\"id\":\"test-cities\",\"definition\":true}]");
        assertEquals(200, exported.getStatus(), exported.getContentAsString());
        MockHttpServletResponse file = DispatcherCall.api(tomcat, "admin", "GET",
                "/datasources/declarations/download/" + exported.getContentAsString().replace("\"", ""), null);
        assertEquals(200, file.getStatus());

        // The declaration is deleted before the import, so the import below must restore it rather
        // than find it still in place.
        assertEquals(200, DispatcherCall.api(tomcat, "admin", "DELETE", "/datasources/declaration/" + id, null).getStatus());
        assertFalse(ids(api(tomcat, "GET", "", null).get("data")).contains(id));
        // A multipart request is built by hand on the servlet context of the earlier request, with
        // the same /api servlet path as the other API calls.
        MockMultipartHttpServletRequest upload = new MockMultipartHttpServletRequest(create.getServletContext());
        upload.setMethod("POST");
        upload.setRequestURI("/api/datasources/declarations/import");
        upload.setServletPath("/api");
        upload.setPathInfo("/datasources/declarations/import");
        upload.addHeader("Accept", "application/json");
        // The downloaded export, read as UTF-8 and encoded back to UTF-8 bytes, is uploaded as the
        // part named file.
        upload.addFile(new MockMultipartFile("file", "datasources.json", "application/json",
                file.getContentAsString(StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8)));
        JsonNode imported = DispatcherCall.json(DispatcherCall.call(tomcat, "api-servlet", upload, "admin"));
        assertTrue(imported.get("success").asBoolean(), imported.toString());
        // After the import the declaration reads back under its old id with its name Coast.
        assertEquals("Coast", api(tomcat, "GET", "/declaration/" + id, null).get("name").asText());

        // Stopping the plug-in removes both its type and the declaration built on it from the
        // lists; the plug-in is then deleted through the same API.
        assertEquals(200, DispatcherCall.api(tomcat, "admin", "POST", "/plugins/" + plugin + "/stop", null).getStatus());
        assertFalse(ids(api(tomcat, "GET", "/definitions", null)).contains("test-cities"));
        assertFalse(ids(api(tomcat, "GET", "", null).get("data")).contains(id));
        assertEquals(200, DispatcherCall.api(tomcat, "admin", "DELETE", "/plugins/" + plugin, null).getStatus());
    }
}
