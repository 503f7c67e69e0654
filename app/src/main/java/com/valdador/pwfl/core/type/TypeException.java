package com.valdador.pwfl.core.type;

/**
 * A value's type is unknown or doesn't fit the value.
 */
public class TypeException extends Exception {

    public TypeException(String message) {
        super(message);
    }
}
