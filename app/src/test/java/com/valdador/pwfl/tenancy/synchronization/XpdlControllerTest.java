/*
 * Tests the package endpoints under /multitenancy/packages as the admin user. A temporary
 * directory holding one XPDL file becomes the repository by setting a static path on
 * XpdlPackageManager. The file is then listed, loaded, found by its version among the listed
 * packages, and unloaded. call sends each request, asserts a 200 status and parses the body.
 * versions pulls out the version strings of the form_test package. The static repository path is
 * not reset afterwards, so it stays in force for later code in the same JVM.
 */
package com.valdador.pwfl.tenancy.synchronization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrarex.util.XpdlPackageManager;
import com.valdador.pwfl.form.OrderProcess;
import com.valdador.pwfl.start.DispatcherCall;
import com.valdador.pwfl.start.StartedTomcat;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * The packages of the clients through the multitenancy API: an XPDL file of the repository loaded
 * into every client is listed with its version from the engine's repository tables, and unloaded.
 */
@ExtendWith(StartedTomcat.class)
class XpdlControllerTest {

    /**
     * A single mapper is enough, because it only turns response bodies into trees.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    private static JsonNode call(Tomcat tomcat, String method, String path) throws Exception {
        // Every path is taken relative to /multitenancy/packages/, and no request body is sent.
        MockHttpServletResponse response = DispatcherCall.api(tomcat, "admin", method, "/multitenancy/packages/" + path, null);
        // The body is the assertion message, so a failed call shows the server's error text.
        assertEquals(200, response.getStatus(), response.getContentAsString(StandardCharsets.UTF_8));
        String body = response.getContentAsString(StandardCharsets.UTF_8);
        // An empty body gives null rather than a parse error, and callers that ignore the result,
        // such as the load call, never touch it.
        return body.isEmpty() ? null : JSON.readTree(body);
    }

    /**
     * Walks the top-level package list and collects the version of each child of the form_test
     * entry. The list stays empty when that package is not listed.
     */
    private static List<String> versions(JsonNode packages) {
        List<String> versions = new ArrayList<>();
        for (JsonNode node : packages) {
            if ("form_test".equals(node.get("packageId").asText())) {
                node.get("children").forEach(version -> versions.add(version.get("version").asText()));
            }
        }
        return versions;
    }

    @Test
    void packageIsLoadedListedAndUnloaded(Tomcat tomcat) throws Exception {
        Path repository = Files.createTempDirectory("xpdls");
        // The repository then holds exactly one file, so the listing below must serialize to a
        // one-element array with its name.
        Files.copy(Path.of(OrderProcess.class.getResource("/form/order.xpdl").toURI()), repository.resolve("order.xpdl"));
        XpdlPackageManager.XPDL_REPOSITORY_ABSOLUTE_PATH = repository.toString();
        assertEquals("[\"order.xpdl\"]", call(tomcat, "GET", "xpdls").toString());

        call(tomcat, "POST", "load?name=order.xpdl");
        // The version is read from the package manager after the load. The listing is compared
        // against that engine-side internal version.
        String version = XpdlPackageManager.getInstance().getPackage("form_test").getInternalVersion();
        // The message repeats the call so that a failure prints the whole listing.
        assertTrue(versions(call(tomcat, "GET", "get")).contains(version), call(tomcat, "GET", "get").toString());
        // Once the load has returned, no entries are expected in the out-of-sync report.
        assertEquals(0, call(tomcat, "GET", "outOfSync").size());

        // The unload names both the package id and the version just loaded, and its answer must
        // carry success true.
        assertTrue(call(tomcat, "POST", "unload?id=form_test&version=" + version).get("success").asBoolean());
        assertFalse(versions(call(tomcat, "GET", "get")).contains(version));
    }
}
