package com.valdador.pwfl.distinction.exception;

import com.valdador.pwfl.support.ParametrizedRuntimeException;

/** A distinction that is not stored (by its id). */
public class DistinctionNotFoundException extends ParametrizedRuntimeException {

    public DistinctionNotFoundException(Long id) {
        super("Wyroznienie_zmiennej_nie_istnieje", id);
    }
}
