package com.valdador.pwfl.license.exceptions;

import com.valdador.pwfl.i18n.MessageHelper;

/**
 * A package cannot be loaded: the licence in force refuses its process definitions. The message names the package and what the licence refused.
 */
public abstract class PackageLicenseException extends LicenseException {

	private static final long serialVersionUID = 1L;

	protected PackageLicenseException(String message) {
		super(message);
	}

	@Override
	public String getMessageTranslated() {
		return MessageHelper.getMessage("Wystapil_problem_z_licencja_systemu") + ": " + getMessage();
	}

	/** What the package screens show: the package was not loaded, and why. */
	public String getPackageMessageTranslated() {
		return MessageHelper.getMessage("Nie_mozna_zaladowac_pakietu") + ". " + getMessageTranslated();
	}
}
