package com.valdador.plugin.framework.web;

import com.valdador.plugin.framework.web.support.Menu;
import com.valdador.plugin.framework.web.support.MenuEntry;

import java.util.List;

/**
 * The fragments the modules add to the web interface: the entries of a menu section.
 */
public interface WebFragmentsManager {

    List<MenuEntry> getMenuEntries(String section);

    /** The menu of the section's entries. */
    default Menu getMenu(String section) {
        Menu menu = new Menu(section);
        getMenuEntries(section).forEach(menu::addItem);
        return menu;
    }
}
