package com.valdador.pwfl.license.trial.exception;

/**
 * The system holds more entities than a trial licence allows.
 */
public class InvalidTrialEntitiesCount extends Exception {

    public InvalidTrialEntitiesCount(String message) {
        super(message);
    }
}
