package com.valdador.pwfl.view.exception;

import com.valdador.pwfl.util.exception.NotFoundException;

/** A view's distinction that does not exist; the message passes through unchanged (answered 404). */
public class VariableDistinguishNotFoundException extends NotFoundException {

    public VariableDistinguishNotFoundException(String message) {
        super(message);
    }
}
