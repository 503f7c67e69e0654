package com.valdador.pwfl.workflow.process.internal.exception;

/**
 * The activity is suspended.
 */
public class ActivitySuspended extends RuntimeException {
}
