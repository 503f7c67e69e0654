/*
 * A checked exception, so callers must catch or declare it; it can be built with or without a
 * message.
 */
package com.valdador.pwfl.workflow.activity.exception;

public class ActivityIsNotSuspendedException extends Exception {
    public ActivityIsNotSuspendedException() {
    }

    public ActivityIsNotSuspendedException(String message) {
        super(message);
    }
}
