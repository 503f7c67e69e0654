package com.valdador.pwfl.support;

/**
 * A required field left empty: its translated name is the message's parameter.
 */
public class ParametrizedEmptyPropertyException extends ParametrizedRuntimeException {

    private static final long serialVersionUID = 1L;

    public ParametrizedEmptyPropertyException(String fieldKey) {
        super("Nie_zdefiniowano_wymaganego_pola", fieldKey);
    }
}
