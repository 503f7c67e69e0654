package com.valdador.plugin.framework.web.support;

import java.util.Map;

/**
 * Adds entries to the menus of the web interface: a builder is given the menus by section and
 * adds its entries under its key prefix.
 */
public interface MenuBuilder {

    void menu(String keyPrefix, Builder builder);

    /** Adds entries to the sections of a set of menus. */
    class Builder {

        private final Map<String, Menu> menus;

        public Builder(Map<String, Menu> menus) {
            this.menus = menus;
        }

        /** The menu of the section, made when the section has none. */
        public Menu section(String section) {
            return menus.computeIfAbsent(section, Menu::new);
        }
    }
}
