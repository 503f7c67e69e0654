package com.valdador.plugin.framework.util.osgi;

import java.io.File;
import java.io.IOException;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.osgi.framework.Constants;
import org.osgi.framework.Version;

public final class BundleUtils {

    private BundleUtils() {
    }

    /** The {@code Bundle-Version} of the archive's manifest, null when it has none. */
    public static Version readBundleVersionFromManifest(File archive) throws IOException {
        try (JarFile jar = new JarFile(archive)) {
            Manifest manifest = jar.getManifest();
            String version = manifest == null ? null : manifest.getMainAttributes().getValue(Constants.BUNDLE_VERSION);
            return version == null ? null : Version.parseVersion(version);
        }
    }
}
