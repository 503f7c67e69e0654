package com.valdador.plugin.framework.web;

import com.valdador.plugin.framework.web.support.MenuEntry;

import java.util.List;

/**
 * The fragments the modules add to the web interface: the entries of a menu section.
 */
public interface WebFragmentsManager {

    List<MenuEntry> getMenuEntries(String section);
}
