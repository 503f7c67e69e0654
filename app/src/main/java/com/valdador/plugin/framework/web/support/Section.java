package com.valdador.plugin.framework.web.support;

/**
 * A section of a page that plugins add to, by its key; a subclass carries what the section's
 * entries need.
 */
public class Section {

    private final String key;

    public Section(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
