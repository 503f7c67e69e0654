package com.valdador.plugin.framework;

import com.valdador.plugin.framework.core.OsgiPluginFramework;

import java.util.List;

import org.springframework.stereotype.Component;

/**
 * The modules the started plugins contribute, by type.
 */
@Component
public class ModuleAccessor {

    private final OsgiPluginFramework pluginFramework;

    public ModuleAccessor(OsgiPluginFramework pluginFramework) {
        this.pluginFramework = pluginFramework;
    }

    public <T> List<Module<T>> getModules(Class<T> type) {
        return pluginFramework.getModules(type);
    }

    /** The module of that type with that complete key ({@code plugin:module}), or null. */
    public <T> Module<T> getModule(String completeKey, Class<T> type) {
        return getModules(type).stream()
                .filter(module -> module.getKey().getCompleteKey().equals(completeKey))
                .findFirst().orElse(null);
    }
}
