package com.valdador.pwfl.workflow.process.internal.exception;

/**
 * A process was given a value of a variable its definition does not have; the message is the
 * variable's id.
 */
public class VariableNotExistsException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public VariableNotExistsException(String variableId) {
        super(variableId);
    }
}
