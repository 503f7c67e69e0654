package com.valdador.pwfl.form.exception;

/**
 * Exception thrown when failed to parse form template.
 */
public class FormTemplateParseException extends Exception {

	/**
	 * SerialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Thrown by Exception.
	 *
	 * @param e the occurred exception
	 */
	public FormTemplateParseException(Exception e) {
		// The message becomes the cause's toString(), as Exception(Throwable) does.
		super(e);
	}

	/**
	 * Thrown with custom message.
	 * 
	 * @param message error message
	 * @param e       nested exception
	 */
	public FormTemplateParseException(String message, Throwable e) {
		super(message, e);
	}
}
