package com.valdador.pwfl.workflow.process.internal.exception;

/**
 * The activity is done, or another user is accepting it.
 */
public class AlreadyAcceptedOrAcceptingByAnotherUser extends RuntimeException {
}
