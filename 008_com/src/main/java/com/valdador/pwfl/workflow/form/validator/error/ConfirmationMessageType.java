/*
 * Kinds of confirmation message a validation can present.
 */
package com.valdador.pwfl.workflow.form.validator.error;

public enum ConfirmationMessageType {
	QUESTION, INFO, ERROR, WARNING, SUCCESS
}
