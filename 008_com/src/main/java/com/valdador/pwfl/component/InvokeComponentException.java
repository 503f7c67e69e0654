/*
 * Unchecked exception for a failed component run; its message names the component's declaring
 * class, followed by an optional detail message, and it keeps the underlying cause.
 */
package com.valdador.pwfl.component;

import com.valdador.pwfl.workflow.component.InvocableComponent;

/**
 * Exception thrown when component execution has failed.
 */
public class InvokeComponentException extends RuntimeException {

    public InvokeComponentException(InvocableComponent component, Throwable cause) {
        super("Component [" + component.getDeclaringClass() + "] could not be executed", cause);
    }

    /**
     * The detail text follows a colon after the standard prefix.
     */
    public InvokeComponentException(InvocableComponent component, String message, Throwable cause) {
        super("Component [" + component.getDeclaringClass() + "] could not be executed: " + message, cause);
    }
}
