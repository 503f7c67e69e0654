/*
 * Checked exception with the four standard Exception constructors; callers must declare or catch
 * it, and it carries no fields of its own.
 */
package com.valdador.pwfl.archive.exception;

public class IllegalExpirationTypeException extends Exception {

    public IllegalExpirationTypeException() {
        super();
    }

    public IllegalExpirationTypeException(String string, Throwable t) {
        super(string, t);
    }

    public IllegalExpirationTypeException(String string) {
        super(string);
    }

    public IllegalExpirationTypeException(Throwable t) {
        super(t);
    }
}
