package com.valdador.pwfl.workflow.simulation.duplicated.exception;

/**
 * A step of a simulation failed inside it.
 */
public class SimulationException extends RuntimeException {

	public SimulationException(String message) {
		super(message);
	}

	public SimulationException(String message, Throwable cause) {
		super(message, cause);
	}
}
