package com.valdador.plugin.framework.web;

import com.valdador.plugin.framework.Module;
import com.valdador.plugin.framework.ModuleKey;
import com.valdador.plugin.framework.Plugin;
import com.valdador.plugin.framework.defaultView.DefaultView;

/**
 * A plugin's default-view module with no single view: its views come for each user from the
 * plugin's DefaultViewProvider service.
 */
public class DefaultViewModule extends Module<DefaultView> {

    private final DefaultViewProvider defaultViewProvider;

    public DefaultViewModule(Plugin plugin, ModuleKey key, DefaultViewProvider defaultViewProvider) {
        super(plugin, key, null);
        this.defaultViewProvider = defaultViewProvider;
    }

    public DefaultViewProvider getDefaultViewProvider() {
        return defaultViewProvider;
    }
}
