/*
 * License exception whose default message and translated message are both the text for one fixed
 * key from MessageHelper, plus a full stop.
 */
package com.valdador.pwfl.license.exceptions;

import com.valdador.pwfl.i18n.MessageHelper;

public class LicenseInvalidException extends LicenseException {

	private static final long serialVersionUID = 1L;

	public LicenseInvalidException(String message) {
		super(message);
	}

	public LicenseInvalidException() {
		super(MessageHelper.getMessage("Brak_zaladowanego_pliku_licencyjnego_lub_jest_on_niepoprawny") + ".");
	}

	

	@Override
	public String getMessageTranslated() {
		// Ignores any custom message.
		return MessageHelper.getMessage("Brak_zaladowanego_pliku_licencyjnego_lub_jest_on_niepoprawny") + ".";
	}

}
