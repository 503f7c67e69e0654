package com.valdador.pwfl.support;

/**
 * An error whose text is a message key with its parameters, translated where it is shown.
 */
public class ParametrizedRuntimeException extends RuntimeException {

    private final String messageKey;
    private final Object[] parameters;

    public ParametrizedRuntimeException(String messageKey, Object... parameters) {
        super(messageKey);
        this.messageKey = messageKey;
        this.parameters = parameters;
    }

    public String getMessageKey() {
        return messageKey;
    }

    public Object[] getParameters() {
        return parameters;
    }
}
