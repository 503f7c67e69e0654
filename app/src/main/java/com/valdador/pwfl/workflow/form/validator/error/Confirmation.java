package com.valdador.pwfl.workflow.form.validator.error;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * A question shown to the user before the form goes on, with the texts of its buttons.
 */
@Getter
@Setter
public class Confirmation {

	private String message;
	private String title;
	private String yesText;
	private String noText;
	private String no;
	private List<Object> noParams;
	private ConfirmationMessageType messageType;

	public Confirmation(String message, String title) {
		this.message = message;
		this.title = title;
	}
}
