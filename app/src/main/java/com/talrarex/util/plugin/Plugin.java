package com.talrarex.util.plugin;

import com.talrarex.database.plugin.PluginConfiguration;

/**
 * An installed plugin: its configuration as the program keeps it.
 */
public class Plugin {

    private final PluginConfiguration configuration;

    public Plugin(PluginConfiguration configuration) {
        this.configuration = configuration;
    }

    public PluginConfiguration getConfiguration() {
        return configuration;
    }
}
