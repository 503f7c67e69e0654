/*
 * Drives the plugin endpoints of the API servlet inside an embedded Tomcat started by the
 * extension. Each test builds a plugin jar in memory with archive(), posts it as a multipart
 * upload through upload(), and checks two things: the JSON answers, and the OSGi bundle state read
 * straight from the framework bean. Requests go through DispatcherCall as "admin", except in the
 * rights test. Every plugin key carries System.nanoTime(), so keys stay apart between tests and
 * runs on the same server. Each test that installs a plugin deletes it before it ends.
 */
package com.valdador.pwfl.web.controller.api.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdador.plugin.framework.core.OsgiPluginFramework;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.start.DispatcherCall;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.transaction.support.TransactionWrapper;
import com.valdador.pwfl.util.SpringContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.osgi.framework.Bundle;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPart;

/**
 * The plugins through /api/plugins (PluginController) as the dispatcher joins it: a plugin's archive installed,
 * listed, stopped, started, given a new revision, updated and removed; a plugin that needs a licence installed but
 * not started, and refused a start without a licence, even forced.
 */
@ExtendWith(StartedTomcat.class)
public class PluginControllerTest {

    /**
     * One mapper parses every response body; it is never configured after creation, so sharing it
     * across tests is sound.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    /** An uploaded file as the servlet container keeps it. */
    private static class Upload extends MockPart {
        /**
         * Every upload goes under the part name "file"; only the file name and the bytes vary per
         * call.
         */
        Upload(String fileName, byte[] content) {
            super("file", fileName, content);
        }

        /**
         * Writes the held bytes to the given path, read fresh from getInputStream, so code that
         * saves the part by name gets the whole content. The name is used as a plain path,
         * relative to the working directory when it is not absolute, not to a container location.
         */
        @Override
        public void write(String fileName) throws IOException {
            Files.write(Path.of(fileName), getInputStream().readAllBytes());
        }
    }

    /**
     * Sends the part as a POST under /api to the "api-servlet" dispatcher as admin and fails
     * unless the status is 200, with the body as the failure message. An endpoint that answers an
     * upload with 412 therefore cannot be called through here, which is why the older-version
     * update below builds its request by hand.
     */
    public static JsonNode upload(Tomcat tomcat, String path, String fileName, byte[] content) throws Exception {
        MockHttpServletRequest request = DispatcherCall.request(tomcat, "POST", "/api", path);
        request.setContentType("multipart/form-data; boundary=x");
        request.addPart(new Upload(fileName, content));
        MockHttpServletResponse response = DispatcherCall.call(tomcat, "api-servlet", request, "admin");
        assertEquals(200, response.getStatus(), response.getContentAsString());
        return JSON.readTree(response.getContentAsString(StandardCharsets.UTF_8));
    }

    /**
     * The status is asserted first, so a wrong one fails with the body shown. An empty body gives
     * null, so callers only chain .get(...) where the endpoint answers with JSON.
     */
    private static JsonNode api(Tomcat tomcat, String user, String method, String path, int status) throws Exception {
        MockHttpServletResponse response = DispatcherCall.api(tomcat, user, method, path, null);
        String body = response.getContentAsString(StandardCharsets.UTF_8);
        assertEquals(status, response.getStatus(), body);
        return body.isEmpty() ? null : JSON.readTree(body);
    }

    /** A plugin archive of those headers, holding those classes. */
    public static byte[] archive(String key, String version, boolean licenseRequired, Class<?>... classes) throws IOException {
        // Only the main attributes are filled. The Bundle-* headers make the jar an OSGi bundle of
        // manifest version 2, and its symbolic name is the key that bundleState() later looks up.
        Manifest manifest = new Manifest();
        Attributes attributes = manifest.getMainAttributes();
        attributes.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        attributes.putValue("Bundle-ManifestVersion", "2");
        attributes.putValue("Bundle-SymbolicName", key);
        attributes.putValue("Bundle-Name", "API plugin");
        attributes.putValue("Bundle-Version", version);
        attributes.putValue("Bundle-Vendor", "Tester");
        // The licence header is written only when asked for. Without it the plugin is reported as
        // needing no licence and starts on install.
        if (licenseRequired) {
            attributes.putValue("Plugin-License", "required");
        }
        ByteArrayOutputStream jar = new ByteArrayOutputStream();
        // The try-with-resources block closes the JarOutputStream, which finishes the zip before
        // toByteArray runs. Reading the buffer inside the block would give an incomplete archive.
        try (JarOutputStream entries = new JarOutputStream(jar, manifest)) {
            for (Class<?> clazz : classes) {
                // Entry names follow the binary class name, so a.b.C becomes a/b/C.class. The
                // bytes are looked up by simple name next to the class, so each class passed must
                // be top-level. Every test here passes none, so the archives hold only the
                // manifest.
                entries.putNextEntry(new JarEntry(clazz.getName().replace('.', '/') + ".class"));
                entries.write(clazz.getResourceAsStream(clazz.getSimpleName() + ".class").readAllBytes());
            }
        }
        return jar.toByteArray();
    }

    /**
     * Reads the bundle state from the framework bean in the Spring context, not through the API,
     * so each assertion compares the controller's answer with what OSGi really did.
     */
    private static int bundleState(String key) {
        return SpringContext.getBean(OsgiPluginFramework.class).getBundle(key).getState();
    }

    @Test
    void aPluginIsInstalledListedStoppedStartedUpdatedAndRemoved(Tomcat tomcat) throws Exception {
        String key = "test.api.plugin" + System.nanoTime();
        JsonNode installed = upload(tomcat, "/plugins/install", key + ".jar", archive(key, "1.0.0", false));
        assertTrue(installed.get("success").asBoolean(), installed.toString());
        assertFalse(installed.get("alreadyInstalled").asBoolean());
        JsonNode entity = installed.get("entity");
        assertEquals(key, entity.get("key").asText());
        assertEquals("Tester", entity.get("author").asText());
        assertEquals("No licence needed", entity.get("license").asText());
        assertEquals(1, entity.get("status").get("synced").asInt());
        assertEquals(Bundle.ACTIVE, bundleState(key));

        // The OR keeps the loop going over every entry without a break; the flag ends true if any
        // listed plugin has this key.
        boolean listed = false;
        for (JsonNode plugin : api(tomcat, "admin", "GET", "/plugins", 200)) {
            listed |= plugin.get("key").asText().equals(key);
        }
        assertTrue(listed);

        assertTrue(api(tomcat, "admin", "POST", "/plugins/" + key + "/stop", 200).get("success").asBoolean());
        assertFalse(api(tomcat, "admin", "GET", "/plugins/" + key, 200).get("enabled").asBoolean());
        // A stopped bundle falls back to RESOLVED in OSGi, not to INSTALLED.
        assertEquals(Bundle.RESOLVED, bundleState(key));
        // A second stop on a plugin already stopped is refused with 412 and "valid" false, not
        // accepted as a no-op.
        assertFalse(api(tomcat, "admin", "POST", "/plugins/" + key + "/stop", 412).get("valid").asBoolean());
        assertTrue(api(tomcat, "admin", "POST", "/plugins/" + key + "/start", 200).get("success").asBoolean());
        assertEquals(Bundle.ACTIVE, bundleState(key));

        // The revision call's body is not checked. Its effect is read back through the plugin's
        // status in the next step.
        api(tomcat, "admin", "POST", "/plugins/" + key + "/revisions", 200);
        // Only the first node of the status is checked; next() throws if the plugin reports no
        // nodes at all.
        JsonNode node = api(tomcat, "admin", "GET", "/plugins/" + key, 200).get("status").get("nodes").elements().next();
        assertTrue(node.get("contentId").get("actual").asText().endsWith("#1") && node.get("synced").asBoolean(), node.toString());

        // Installing the same key again with a newer version does not replace the plugin. It only
        // reports alreadyInstalled and the offered newVersion, and the replacement happens through
        // the update endpoint that follows.
        JsonNode again = upload(tomcat, "/plugins/install", key + ".jar", archive(key, "1.1.0", false));
        assertTrue(again.get("alreadyInstalled").asBoolean());
        assertEquals("1.1.0", again.get("newVersion").asText());
        assertTrue(upload(tomcat, "/plugins/" + key + "/update", key + ".jar", archive(key, "2.0.0", false)).get("success").asBoolean());
        assertEquals("2.0.0", api(tomcat, "admin", "GET", "/plugins/" + key, 200).get("version").asText());
        assertEquals(Bundle.ACTIVE, bundleState(key));

        assertTrue(api(tomcat, "admin", "DELETE", "/plugins/" + key, 200).get("success").asBoolean());
        api(tomcat, "admin", "GET", "/plugins/" + key, 404);
    }

    @Test
    void anUpdateIsRefusedForAnOlderVersionOrAnotherPlugin(Tomcat tomcat) throws Exception {
        String key = "test.api.update" + System.nanoTime();
        upload(tomcat, "/plugins/install", key + ".jar", archive(key, "2.0.0", false));
        // The request is built by hand because upload() asserts 200, while an update to an older
        // version (1.0.0 over 2.0.0) must answer 412.
        MockHttpServletRequest request = DispatcherCall.request(tomcat, "POST", "/api", "/plugins/" + key + "/update");
        request.setContentType("multipart/form-data; boundary=x");
        request.addPart(new Upload(key + ".jar", archive(key, "1.0.0", false)));
        MockHttpServletResponse older = DispatcherCall.call(tomcat, "api-servlet", request, "admin");
        assertEquals(412, older.getStatus());
        assertFalse(JSON.readTree(older.getContentAsString()).get("valid").asBoolean());

        // An archive of another symbolic name sent to this key's update still answers 200, but
        // with success false and a message naming the foreign key. The installed plugin stays at
        // 2.0.0.
        JsonNode other = upload(tomcat, "/plugins/" + key + "/update", "other.jar", archive("other." + key, "3.0.0", false));
        assertFalse(other.get("success").asBoolean());
        assertTrue(other.get("message").asText().contains("other." + key), other.toString());
        assertEquals("2.0.0", api(tomcat, "admin", "GET", "/plugins/" + key, 200).get("version").asText());
        api(tomcat, "admin", "DELETE", "/plugins/" + key, 200);
    }

    @Test
    void aPluginThatNeedsALicenceDoesNotRunWithoutOne(Tomcat tomcat) throws Exception {
        String key = "test.api.licensed" + System.nanoTime();
        JsonNode installed = upload(tomcat, "/plugins/install", key + ".jar", archive(key, "1.0.0", true));
        assertTrue(installed.get("success").asBoolean(), installed.toString());
        assertEquals("No licence", installed.get("entity").get("license").asText());
        assertFalse(installed.get("entity").get("enabled").asBoolean());
        // The assertion only says "not ACTIVE", so it accepts either INSTALLED or RESOLVED as the
        // state of the unlicensed bundle.
        assertFalse(bundleState(key) == Bundle.ACTIVE);

        // Even with force=true the start is refused with 412, and licenseResolved false tells the
        // caller why.
        JsonNode forced = api(tomcat, "admin", "POST", "/plugins/" + key + "/start?force=true", 412);
        assertFalse(forced.get("licenseResolved").asBoolean());
        assertFalse(bundleState(key) == Bundle.ACTIVE);

        // A .lic file sent to the install endpoint is handled as a licence installation: success
        // is false, but the entity is flagged licenseInstallation. These bytes do not make the
        // plugin start.
        JsonNode licence = upload(tomcat, "/plugins/install", key + ".lic", "a licence".getBytes(StandardCharsets.UTF_8));
        assertFalse(licence.get("success").asBoolean());
        assertTrue(licence.get("entity").get("licenseInstallation").asBoolean());
        assertFalse(bundleState(key) == Bundle.ACTIVE);
        api(tomcat, "admin", "DELETE", "/plugins/" + key, 200);
    }

    @Test
    void aUserWithoutAdministrationRightsIsRefused(Tomcat tomcat) throws Exception {
        String clerk = "clerk" + System.nanoTime();
        // A plain user with no administration rights, saved in its own Hibernate transaction under
        // a unique name so the save never meets an existing row.
        TransactionWrapper.get().doInHibernateTransaction(session -> {
            session.save(new User(clerk, "secret"));
        });
        assertFalse(api(tomcat, clerk, "GET", "/plugins", 401).get("success").asBoolean());
    }
}
