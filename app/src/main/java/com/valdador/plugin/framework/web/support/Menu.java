package com.valdador.plugin.framework.web.support;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The entries of one section of the web interface's menus, by their order.
 */
public class Menu {

    private final String section;

    private final List<MenuEntry> entries = new ArrayList<>();

    public Menu(String section) {
        this.section = section;
    }

    public String getSection() {
        return section;
    }

    public Menu addItem(MenuEntry entry) {
        entries.add(entry);
        return this;
    }

    public List<MenuEntry> getEntries() {
        List<MenuEntry> sorted = new ArrayList<>(entries);
        sorted.sort(Comparator.comparingInt(MenuEntry::getOrder));
        return sorted;
    }

    /** The menu of the entries shown in the section's context. */
    public Menu applyConditions(Section context) {
        Menu shown = new Menu(section);
        getEntries().stream().filter(MenuEntry::meetsCondition).forEach(shown::addItem);
        return shown;
    }

    public List<MenuItem> getItems() {
        return getEntries().stream().map(MenuItem::new).toList();
    }
}
