/*
 * Unchecked exception that can be built empty, with a message, or wrapping another exception as
 * its cause.
 */
package com.valdador.pwfl.client.exceptions;

public class OpenTaskException extends RuntimeException {

    public OpenTaskException() {
    }

    public OpenTaskException(String message) {
        super(message);
    }

    public OpenTaskException(Exception e) {
        super(e);
    }
}
