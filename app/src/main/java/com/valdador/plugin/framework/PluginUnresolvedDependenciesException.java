package com.valdador.plugin.framework;

/**
 * A plugin cannot start: what it imports is not there.
 */
public class PluginUnresolvedDependenciesException extends Exception {

    private static final long serialVersionUID = 1L;

    public PluginUnresolvedDependenciesException(String message, Throwable cause) {
        super(message, cause);
    }
}
