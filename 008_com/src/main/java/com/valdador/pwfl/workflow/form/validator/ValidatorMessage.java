/*
 * Distinguishes the two kinds of validator message, error or confirmation.
 */
package com.valdador.pwfl.workflow.form.validator;

public enum ValidatorMessage {
	ERROR, CONFIRMATION
}
