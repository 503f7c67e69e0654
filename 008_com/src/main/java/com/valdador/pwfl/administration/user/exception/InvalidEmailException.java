/*
 * A user-validation failure for an email address; getMessageTranslated looks up a fixed message
 * key and appends a period.
 */
package com.valdador.pwfl.administration.user.exception;

import com.valdador.pwfl.i18n.MessageHelper;

public class InvalidEmailException extends InvalidUserException {
	private static final long serialVersionUID = 1L;

	public InvalidEmailException(String message) {
		super(message);
	}

	@Override
	public String getMessageTranslated() {
		return MessageHelper.getMessage("Nieprawidlowy_adres_email") + ".";
	}

}
