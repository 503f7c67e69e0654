package com.valdador.plugin.framework;

/**
 * An archive meant for one plugin holds a plugin of another key.
 */
public class PluginKeyConflictException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String key;
    private final String conflictKey;

    public PluginKeyConflictException(String key, String conflictKey) {
        super("The archive holds plugin " + key + ", not " + conflictKey);
        this.key = key;
        this.conflictKey = conflictKey;
    }

    public String getKey() {
        return key;
    }

    public String getConflictKey() {
        return conflictKey;
    }
}
