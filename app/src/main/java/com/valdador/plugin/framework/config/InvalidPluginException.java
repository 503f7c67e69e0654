package com.valdador.plugin.framework.config;

/**
 * A file that is no plugin archive.
 */
public class InvalidPluginException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidPluginException(String message) {
        super(message);
    }
}
