/*
 * An exception raised when the licence allows no more users; its translated message reads the user
 * limit from the licence in force each time it is shown.
 */
package com.valdador.pwfl.license.exceptions;

import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.license.LicenseAccessor;

/**
 * The licence in force allows no more users.
 */
public class TooManyUsersException extends LicenseException {

	private static final long serialVersionUID = 1L;

	public TooManyUsersException(String message) {
		super(message);
	}

	@Override
	public String getMessageTranslated() {
		// A blocked licence has a user limit of 1, so that is the number shown then.
		return MessageHelper.getMessage("Licencja_systemu_nie_pozwala_na_liczbe_uzytkownikow_powyzej") + " "
				+ LicenseAccessor.getInstance().getMaxUsers() + ".";
	}
}
