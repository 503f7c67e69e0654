package com.valdador.pwfl.view.exception;

/** A view's distinction that does not exist; the message passes through unchanged. */
public class VariableDistinguishNotFoundException extends RuntimeException {

    public VariableDistinguishNotFoundException(String message) {
        super(message);
    }
}
