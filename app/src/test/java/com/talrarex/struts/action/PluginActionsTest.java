/*
 * Builds a minimal OSGi bundle jar in memory and uploads it as a multipart POST to the install
 * servlet as the administrator through DispatcherCall. Plugins.do, AddPluginRight.do,
 * DeletePluginRight.do and UninstallPlugin.do are then driven with perform. The one id is the
 * bundle's symbolic name, the uploaded file name and the pluginId of each action, which ties the
 * upload, the rights and the library file check together.
 */
package com.talrarex.struts.action;

import static com.talrarex.struts.action.WorkScreensTest.newUser;
import static com.talrarex.struts.action.WorkScreensTest.perform;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.talrarex.database.plugin.PluginConfiguration;
import com.talrarex.struts.action.plugins.PluginConfigurationAction;
import com.talrarex.struts.action.WorkScreensTest.Performed;
import com.talrarex.util.plugin.PluginConstants;
import com.valdador.pwfl.start.DispatcherCall;
import com.valdador.pwfl.start.StartedTomcat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Collectors;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * A plugin installed from its jar through InstallPluginServlet (web.xml), listed, its right given and taken back and
 * the plugin uninstalled, through the actions as struts-config.xml joins them.
 */
@ExtendWith(StartedTomcat.class)
class PluginActionsTest {

    /** The plugin is listed for a user once he holds its right, and no more once it is uninstalled. */
    @Test
    void aPluginIsInstalledListedForAUserWithItsRightAndUninstalled(Tomcat tomcat) throws Exception {
        String id = "test.plugin" + System.nanoTime();
        // The mock request starts with an empty body; its content type and content are replaced
        // below with the multipart form.
        MockHttpServletRequest upload = DispatcherCall.request(tomcat, "POST",
                "/com.talrarex.servlet.plugins.InstallPluginServlet.customServlet", "");
        String boundary = "----plugin";
        upload.setContentType("multipart/form-data; boundary=" + boundary);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The part is named plugin and carries the file name id.jar. The headers end with a blank
        // line before the jar bytes, and the closing boundary has a trailing double dash, as
        // multipart requires.
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"plugin\"; filename=\"" + id
                + ".jar\"\r\nContent-Type: application/java-archive\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(bundle(id));
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        upload.setContent(body.toByteArray());
        // The servlet answers with loose JSON text, compared exactly.
        assertEquals("{success:true}", DispatcherCall.call(tomcat, "InstallPluginServlet", upload, "admin").getContentAsString());

        String user = newUser();
        // Before it holds the right, the user's plugin list is not set at all.
        assertNull(perform(tomcat, "/Plugins.do", user).request().getAttribute("plugins_data"));
        Performed added = perform(tomcat, "/AddPluginRight.do", "admin", "pluginId", id, "resource", user);
        added.forwardPage("showPluginRights");
        assertEquals(List.of(user), resources(added));
        Performed listed = perform(tomcat, "/Plugins.do", user);
        listed.forwardPage("showPlugins");
        // The listed name is the manifest's Bundle-Name, not the id.
        assertEquals(List.of("Test plugin"), ((List<?>) listed.request().getAttribute("plugins_data")).stream()
                .map(plugin -> ((PluginConfiguration) plugin).getName()).collect(Collectors.toList()));

        // Deleting the right leaves the rights list empty.
        assertEquals(List.of(), resources(perform(tomcat, "/DeletePluginRight.do", "admin", "pluginId", id, "resource", user)));
        Performed uninstalled = perform(tomcat, "/UninstallPlugin.do", "admin", "pluginId", id);
        assertFalse(((List<?>) uninstalled.request().getAttribute("plugins_data")).stream()
                .anyMatch(plugin -> ((PluginConfiguration) plugin).getId().equals(id)));
        // Uninstalling also removes the jar from the libraries directory, under the id's file
        // name.
        assertFalse(new File(PluginConstants.LIBRARIES_DIR, id + ".jar").exists());
    }

    /**
     * Reads the rights list the action puts on the request and keeps each right's resource, here a
     * user name.
     */
    private static List<String> resources(Performed performed) {
        return ((List<?>) performed.request().getAttribute("pluginRights")).stream()
                .map(right -> ((PluginConfigurationAction.PluginRight) right).getResource()).collect(Collectors.toList());
    }

    /** A jar that is an OSGi bundle of that symbolic name. */
    private static byte[] bundle(String id) throws Exception {
        // Bundle-ManifestVersion 2 marks the jar as an OSGi bundle, Bundle-SymbolicName gives it
        // the plugin id and Bundle-Name the name shown in the list.
        Manifest manifest = new Manifest();
        Attributes attributes = manifest.getMainAttributes();
        attributes.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        attributes.putValue("Bundle-ManifestVersion", "2");
        attributes.putValue("Bundle-SymbolicName", id);
        attributes.putValue("Bundle-Name", "Test plugin");
        ByteArrayOutputStream jar = new ByteArrayOutputStream();
        // The jar holds only the manifest; closing the stream finishes the archive before its
        // bytes are taken.
        new JarOutputStream(jar, manifest).close();
        return jar.toByteArray();
    }
}
