/*
 * Turns a jar's manifest main attributes into a PluginDescriptor, and reports every failure to
 * read it as InvalidPluginException.
 */
package com.valdador.plugin.framework.config;

import java.io.File;
import java.io.IOException;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.springframework.stereotype.Component;

/**
 * Reads the descriptor of a plugin archive from its manifest.
 */
@Component
public class PluginDescriptorReader {

    public PluginDescriptor readDescriptor(File archive) throws InvalidPluginException {
        // The resource block closes the jar even when the descriptor is refused.
        try (JarFile jar = new JarFile(archive)) {
            Manifest manifest = jar.getManifest();
            if (manifest == null) {
                throw new InvalidPluginException("The archive has no manifest");
            }
            // getValue returns null for absent headers, which PluginDescriptor.of handles.
            return PluginDescriptor.of(manifest.getMainAttributes()::getValue);
        } catch (IOException e) {
            // An I/O failure, e.g. a file that is not a zip, becomes InvalidPluginException.
            throw new InvalidPluginException("The file is no plugin archive: " + e.getMessage());
        }
    }
}
