package com.valdador.plugin.framework;

import com.valdador.plugin.framework.core.OsgiPluginFramework;
import com.valdador.plugin.framework.defaultView.DefaultView;
import com.valdador.plugin.framework.web.DefaultViewModule;
import com.valdador.plugin.framework.web.DefaultViewProvider;

import java.util.ArrayList;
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

    @SuppressWarnings("unchecked")
    public <T> List<Module<T>> getModules(Class<T> type) {
        List<Module<T>> modules = new ArrayList<>(pluginFramework.getModules(type));
        if (type == DefaultView.class) {
            // a plugin whose default views depend on the user registers a provider of them
            pluginFramework.getModules(DefaultViewProvider.class).forEach(module -> modules.add((Module<T>) (Module<?>)
                    new DefaultViewModule(module.getPlugin(), module.getKey(), module.getObject())));
        }
        return modules;
    }

    /** The module of that type with that complete key ({@code plugin:module}), or null. */
    public <T> Module<T> getModule(String completeKey, Class<T> type) {
        return getModules(type).stream()
                .filter(module -> module.getKey().getCompleteKey().equals(completeKey))
                .findFirst().orElse(null);
    }
}
