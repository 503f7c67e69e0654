package com.valdador.pwfl.license.exceptions;

import com.valdador.pwfl.i18n.MessageHelper;

/**
 * The licence's limit of active sessions is reached: no one else may log in.
 */
public class NextSessionNotAllowedException extends LicenseException {
	private static final long serialVersionUID = 1L;

	public NextSessionNotAllowedException() {
		super("The limit of active sessions is reached");
	}

	@Override
	public String getMessageTranslated() {
		return MessageHelper.getMessage("Limit_zalogowanych_uzytkownikow_wykorzystany");
	}
}
