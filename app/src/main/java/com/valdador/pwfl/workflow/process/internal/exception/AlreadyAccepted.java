package com.valdador.pwfl.workflow.process.internal.exception;

/**
 * The activity is done already, or the user's assignment to it is gone.
 */
public class AlreadyAccepted extends RuntimeException {
}
