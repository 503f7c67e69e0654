package com.valdador.plugin.framework;

import com.valdador.plugin.framework.config.InvalidPluginException;

import java.io.File;

/**
 * The framework the plugins run in, as the program asks it about them: each installed plugin by its key, and the
 * installing of a plugin's archive.
 */
public interface PluginFramework {

    /** Whether the plugin of that key is installed and started. */
    boolean isActive(String pluginKey);

    /** The installed plugin of that key, or null. */
    Plugin getPlugin(String key);

    /** Installs the plugin of that archive; it is started when its licence lets it run. */
    Plugin installPlugin(File archive) throws InvalidPluginException;
}
