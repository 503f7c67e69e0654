package com.valdador.plugin.framework.web.support;

/**
 * An item of a menu as the client shows it: its key, its label in the user's language and where it leads.
 */
public record MenuItem(String key, String label, String linkPath) {

    public MenuItem(MenuEntry entry) {
        this(entry.getKey(), entry.getLabel(), entry.getLinkPath());
    }
}
