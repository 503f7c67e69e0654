package com.valdador.plugin.framework;

/**
 * The key of a plugin module: plugin key and module key, written {@code plugin:module}.
 */
public class ModuleKey {

    private final String pluginKey;
    private final String moduleKey;

    public ModuleKey(String pluginKey, String moduleKey) {
        this.pluginKey = pluginKey;
        this.moduleKey = moduleKey;
    }

    public String getCompleteKey() {
        return pluginKey + ":" + moduleKey;
    }

    @Override
    public String toString() {
        return getCompleteKey();
    }
}
