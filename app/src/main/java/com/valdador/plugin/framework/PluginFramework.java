package com.valdador.plugin.framework;

/**
 * The framework the plugins run in, as the program asks it about them.
 */
public interface PluginFramework {

    /** Whether the plugin of that key is installed and started. */
    boolean isActive(String pluginKey);
}
