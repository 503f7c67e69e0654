package com.valdador.pwfl.web.support.form.cache;

/**
 * The search asked for by its id is not (or no longer) in the session's cache.
 */
public class MissingSearchCriteriaException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public MissingSearchCriteriaException(String message) {
        super(message);
    }
}
