/*
 * Checked exception offering the three standard constructor shapes: message only, cause only, or
 * message plus cause. It adds no fields or behavior.
 */
package com.valdador.pwfl.workflow.form.exception;

public class UnexpectedAcceptanceVerificationException extends Exception {
    public UnexpectedAcceptanceVerificationException(String message) {
        super(message);
    }

    public UnexpectedAcceptanceVerificationException(Throwable t) {
        super(t);
    }

    public UnexpectedAcceptanceVerificationException(String message, Throwable t) {
        super(message, t);
    }
}
