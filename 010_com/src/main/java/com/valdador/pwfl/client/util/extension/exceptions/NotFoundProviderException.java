package com.valdador.pwfl.client.util.extension.exceptions;

/**
 * Wyjątek rzucany, gdy providera nie udało się pobrać
 * 
 *
 */
public class NotFoundProviderException extends Exception {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Checked exception, so callers must catch or declare it. Only a message is kept.
	 */
	public NotFoundProviderException(String msg) {
		super(msg);
	}

}
