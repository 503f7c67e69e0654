/*
 * Concrete Confirmation built from a message and title; the no-argument constructor is private.
 */
package com.valdador.pwfl.workflow.form.validator.error;

public class DefinedConfirmation extends Confirmation {

	public DefinedConfirmation(String message, String title) {
		super(message, title);	
	}

	private DefinedConfirmation() {
		super("", "");
	}
}
