/*
 * Unchecked exception that adds no fields or behaviour beyond the RuntimeException constructors it
 * forwards to.
 */
package com.valdador.pwfl.util.exception;

public class CouldNotTransferOtherActivitiesException extends RuntimeException {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Leaves both message and cause null.
     */
    public CouldNotTransferOtherActivitiesException() {
    }

    public CouldNotTransferOtherActivitiesException(String message, Throwable cause) {
        super(message, cause);
    }

    public CouldNotTransferOtherActivitiesException(String message) {
        super(message);
    }
}
