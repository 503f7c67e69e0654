package com.valdador.plugin.framework;

/**
 * An installed plugin: an OSGi bundle, known by its symbolic name.
 */
public class Plugin {

    private final String key;

    public Plugin(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
