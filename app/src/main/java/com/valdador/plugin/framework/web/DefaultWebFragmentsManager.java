package com.valdador.plugin.framework.web;

import com.valdador.plugin.framework.Module;
import com.valdador.plugin.framework.ModuleAccessor;
import com.valdador.plugin.framework.web.support.Menu;
import com.valdador.plugin.framework.web.support.MenuBuilder;
import com.valdador.plugin.framework.web.support.MenuEntry;
import com.valdador.pwfl.util.SpringContext;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The menus the started plugins' MenuBuilder modules build, each under its module's key.
 */
public class DefaultWebFragmentsManager implements WebFragmentsManager {

    @Override
    public List<MenuEntry> getMenuEntries(String section) {
        Menu menu = accquireMenuEntries(null, true).get(section);
        return menu == null ? List.of() : menu.getEntries();
    }

    /** The menus by section, with those of the plugins when includePlugin (all of them, or the named plugin's). */
    protected Map<String, Menu> accquireMenuEntries(String invokedByPluginKey, boolean includePlugin) {
        Map<String, Menu> menus = new LinkedHashMap<>();
        if (includePlugin) {
            MenuBuilder.Builder builder = new MenuBuilder.Builder(menus);
            ModuleAccessor moduleAccessor = SpringContext.getBean(ModuleAccessor.class);
            for (Module<MenuBuilder> module : moduleAccessor.getModules(MenuBuilder.class)) {
                if (invokedByPluginKey == null || invokedByPluginKey.equals(module.getPlugin().getKey())) {
                    module.getObject().menu(module.getKey().getCompleteKey(), builder);
                }
            }
        }
        return menus;
    }
}
