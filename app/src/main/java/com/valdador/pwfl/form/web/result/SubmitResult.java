package com.valdador.pwfl.form.web.result;

import lombok.Getter;
import lombok.Setter;

/**
 * The answer of a form's action: whether it succeeded, with its message.
 */
@Getter
@Setter
public class SubmitResult {

	private boolean success;
	private String message;

}
