package com.talrarex.util.plugin;

import com.talrarex.database.plugin.PluginConfiguration;
import com.valdador.plugin.framework.core.OsgiPluginFramework;
import com.valdador.pwfl.persistence.plugins.PluginConfigurationDAO;
import com.valdador.pwfl.util.SpringContext;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.net.URI;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;

/**
 * Installs and removes plugins: a plugin is an OSGi bundle (a jar in {@link PluginConstants#LIBRARIES_DIR}) run by the
 * program's plugin framework, and its configuration (id: the bundle's symbolic name, name: Bundle-Name, page:
 * {@link PluginConstants#ENTRY_FILE_HEADER}) is kept in pm_plugins.
 */
public final class PluginManager {

    private static final PluginManager INSTANCE = new PluginManager();

    private PluginManager() {
    }

    public static PluginManager getInstance() {
        return INSTANCE;
    }

    /** Installs and starts the bundle of that jar; a jar that is no bundle is removed and refused. */
    public Plugin install(File jar) throws BundleException {
        Bundle bundle = framework().installBundle(jar.toPath());
        String id = bundle.getSymbolicName();
        if (id == null) {
            bundle.uninstall();
            throw new BundleException("The file " + jar.getName() + " is not a plugin bundle (no " + Constants.BUNDLE_SYMBOLICNAME + ")");
        }
        String name = bundle.getHeaders().get(Constants.BUNDLE_NAME);
        PluginConfiguration configuration = new PluginConfiguration(id, name != null ? name : id,
                bundle.getHeaders().get(PluginConstants.ENTRY_FILE_HEADER));
        PluginConfigurationDAO.save(configuration);
        return new Plugin(configuration);
    }

    /** The installed plugin of that id. */
    public Plugin getPlugin(String id) {
        PluginConfiguration configuration = PluginConfigurationDAO.getPlugin(id);
        if (configuration == null) {
            throw new IllegalArgumentException("No plugin " + id + " is installed");
        }
        return new Plugin(configuration);
    }

    /** Stops and removes the plugin's bundle, deletes its jar and its configuration. */
    public void uninstall(Plugin plugin) throws Exception {
        String id = plugin.getConfiguration().getId();
        Bundle bundle = framework().getBundle(id);
        if (bundle != null) {
            String location = bundle.getLocation();
            bundle.uninstall();
            if (location.startsWith("file:")) {
                Files.deleteIfExists(Paths.get(URI.create(location)));
            }
        }
        deleteFromDB(id);
    }

    public void deleteFromDB(String id) {
        PluginConfigurationDAO.delete(id);
    }

    private static OsgiPluginFramework framework() {
        return SpringContext.getBean(OsgiPluginFramework.class);
    }
}
