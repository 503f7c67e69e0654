package com.valdador.pwfl.workflow.process.internal.exception;

/**
 * Another user works on the activity.
 */
public class AlreadyAcceptingByAnotherUser extends RuntimeException {
}
