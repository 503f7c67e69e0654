package com.valdador.plugin.framework;

import com.valdador.plugin.framework.config.PluginDescriptor;

/**
 * An installed plugin: an OSGi bundle, known by its symbolic name; with its descriptor, what it needs to run and
 * why it could not start with the program, when the framework knows them.
 */
public class Plugin {

    private final String key;
    private final PluginDescriptor pluginDescriptor;
    private final PluginRequirements requirements;
    private final String systemStartupErrorMessage;

    public Plugin(String key) {
        this(key, null, null, null);
    }

    public Plugin(String key, PluginDescriptor pluginDescriptor, PluginRequirements requirements, String systemStartupErrorMessage) {
        this.key = key;
        this.pluginDescriptor = pluginDescriptor;
        this.requirements = requirements;
        this.systemStartupErrorMessage = systemStartupErrorMessage;
    }

    public String getKey() {
        return key;
    }

    public String getVersion() {
        return pluginDescriptor == null ? null : pluginDescriptor.getVersion();
    }

    public PluginDescriptor getPluginDescriptor() {
        return pluginDescriptor;
    }

    public PluginRequirements getRequirements() {
        return requirements;
    }

    public String getSystemStartupErrorMessage() {
        return systemStartupErrorMessage;
    }

    @Override
    public String toString() {
        return key;
    }
}
