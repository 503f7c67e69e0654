/*
 * Unchecked error for an experimental feature key that is not known; its message carries the key.
 */
package com.valdador.pwfl.experimental.exception;

/**
 * No experimental feature has that key.
 */
public class FeatureNotFoundException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public FeatureNotFoundException(String feature) {
        super("Experimental feature not found: " + feature);
    }
}
