/*
 * Holds the outcome of one transfer validation check and is built only through static factories.
 * ok() gives an OK state, and error(...) gives an ERROR state with a message and an optional
 * specific error type. Callers test isOK() before reading the message or the type.
 */
package com.valdador.pwfl.configuration.validators;

public class ConfigurationElementTransferValidatorResult {
	
	private final State state;

	/**
	 * This OTHER default survives only through the two-argument constructor, because the
	 * three-argument one always overwrites it.
	 */
	private ConfigurationTransferValidationErrorType errorType = ConfigurationTransferValidationErrorType.OTHER;

	private final String errorMessage;
	
	private ConfigurationElementTransferValidatorResult(State state, String errorMessage) {
		this.state = state;
		this.errorMessage = errorMessage;
	}

	private ConfigurationElementTransferValidatorResult(State state, ConfigurationTransferValidationErrorType errorType,
			String errorMessage) {
		this.state = state;
		this.errorMessage = errorMessage;
		this.errorType = errorType;
	}

	public static ConfigurationElementTransferValidatorResult ok(){
		// Passes a null type, so an OK result reports a null error type rather than OTHER.
		return new ConfigurationElementTransferValidatorResult(State.OK, null, null);
	}
	
	public static ConfigurationElementTransferValidatorResult error(String errorMessage){
		return new ConfigurationElementTransferValidatorResult(State.ERROR, errorMessage);
	}
	
	public static ConfigurationElementTransferValidatorResult error(ConfigurationTransferValidationErrorType errorType, String errorMessage){
		return new ConfigurationElementTransferValidatorResult(State.ERROR, errorType, errorMessage);
	}
	
	public boolean isOK() {
		return state == State.OK;
	}

	public String getErrorMessage() {
		if(isOK()) {
			// An OK result always reports an empty message, whatever was stored.
			return "";
		}
		return errorMessage;
	}

	public ConfigurationTransferValidationErrorType getErrorType() {
		return errorType;
	}

	
	@Override
	public String toString() {
		return "ConfigurationTransferValidationResult [state=" + state + ", errorType=" + errorType + ", errorMessage="
				+ errorMessage + "]";
	}


	private enum State {
		OK, ERROR
	}
	
}
