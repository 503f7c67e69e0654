/*
 * Wraps one message; equality, hash code and toString all come from the message alone, so equal
 * messages compare equal.
 */
package com.valdador.pwfl.workflow.form.validator.error;

import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * One validation error message.
 */
@Getter
@EqualsAndHashCode
public class ValidationError {

	private final String message;

	public ValidationError(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return message;
	}
}
