/*
 * Extends the default fragments manager so that, after the superclass gathers its menu entries,
 * each injected ModuleMenuBuilder adds its own menus under its key prefix. All of them work
 * through one builder wrapped around that same map.
 */
package com.valdador.pwfl.web.menu;

import com.valdador.plugin.framework.web.DefaultWebFragmentsManager;
import com.valdador.plugin.framework.web.support.Menu;
import com.valdador.plugin.framework.web.support.MenuBuilder;

import java.util.List;
import java.util.Map;

public class ApplicationWebFragmentsManager extends DefaultWebFragmentsManager {

    private final List<ModuleMenuBuilder> moduleMenuBuilders;

    public ApplicationWebFragmentsManager(List<ModuleMenuBuilder> moduleMenuBuilders) {
        this.moduleMenuBuilders = moduleMenuBuilders;
    }

    @Override
    protected Map<String, Menu> accquireMenuEntries(String invokedByPluginKey, boolean includePlugin) {
        Map<String, Menu> menus = super.accquireMenuEntries(invokedByPluginKey, includePlugin);

        // With no module builders, the superclass map is returned untouched and no builder is
        // created.
        if (!moduleMenuBuilders.isEmpty()) {
            MenuBuilder.Builder builder = new MenuBuilder.Builder(menus);
            // Builders run in list order, and every one of them shares the single builder
            // instance.
            for (ModuleMenuBuilder menuBuilder : moduleMenuBuilders) {
                menuBuilder.menu(menuBuilder.getKeyPrefix(), builder);
            }
        }
        return menus;
    }

}
