/*
 * Unchecked exception carrying a ValidationErrors collection; getMessage renders its errors,
 * invoked callbacks and confirmations.
 */
package com.valdador.pwfl.workflow.form.validator.error;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.apache.commons.lang3.StringUtils;

@AllArgsConstructor
@Getter
public class ValidationException extends RuntimeException {

	/**
	 * Lombok generates the one-argument constructor and getErrors for this field.
	 */
	private ValidationErrors errors;
	
	@Override
	public String getMessage() {
		// Every section is always present. One variable error on x saying m, with nothing else,
		// gives "Errors: ValidationErrors {variable: [x], message: [m]}, InvokedCallbackErrors {},
		// Confirmations {}".
		String message = "Errors: ";
		String validationErrors = "ValidationErrors {" 
				+ StringUtils.join(errors.getErrors().stream().map(error -> {
					// Variable errors also show their variable id; other errors show only their
					// message.
					if (error instanceof VariableValidationError) {
						VariableValidationError variableError = (VariableValidationError) error;
						return "variable: [" + variableError.getVariableId() + "], message: [" + variableError.getMessage() + "]";
					} else {
						return error.getMessage();
					}
				}).toArray(), ";") + "}, ";
		String invokedCallbackErrors = "InvokedCallbackErrors {"
				+ StringUtils.join(errors.getInvokedCallbackValidators().stream()
						.map(error -> "validator: [" + error.getValidatorId() + "]").toArray(), ";") + "}, ";
		String confirmationMessages = "Confirmations {" 
				+ StringUtils.join(errors.getConfirmations().stream().map(confirmation -> 
					"confirmation: [" + confirmation.getTitle() + "], message: [" + confirmation.getMessage() + "]")
						.toArray(), ";") + "}";
		
		return message + validationErrors + invokedCallbackErrors + confirmationMessages;
	}
}
