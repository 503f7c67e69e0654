package com.valdador.pwfl.workflow.simulation.delegated.exceptions;

/**
 * A simulation cannot be started, reached or run from the program's side.
 */
public class SimulationProxyException extends RuntimeException {

	public SimulationProxyException(String message) {
		super(message);
	}

	public SimulationProxyException(String message, Throwable cause) {
		super(message, cause);
	}
}
