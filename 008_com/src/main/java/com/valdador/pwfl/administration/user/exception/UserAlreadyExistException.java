/*
 * Checked exception for a user that already exists, carrying the user name and an active flag that
 * getMessageTranslated uses to choose between two localized messages.
 */
package com.valdador.pwfl.administration.user.exception;

import com.valdador.pwfl.i18n.MessageHelper;

public class UserAlreadyExistException extends Exception {

	private String userName;

	private boolean active;

	/**
	 * Only constructor that sets userName and active; the others leave them null and false.
	 */
	public UserAlreadyExistException(String message, String userName, boolean active) {
		super(message);
		this.userName = userName;
		this.active = active;
	}

	public UserAlreadyExistException() {
		super();
	}

	public UserAlreadyExistException(String message, Throwable cause) {
		super(message, cause);
	}

	public UserAlreadyExistException(String message) {
		super(message);
	}

	public UserAlreadyExistException(Throwable cause) {
		super(cause);
	}

	/**
	 * Active users get two looked-up phrases joined around the name; otherwise the name fills one
	 * parameterized message.
	 */
	public String getMessageTranslated() {
		if (active) {
			return MessageHelper.getMessage("Uzytkownik") + " " + userName + " "
					+ MessageHelper.getMessage("nie_zostal_dodany_poniewaz_juz_istnieje_w_systemie") + ".";
		}
		return MessageHelper.getMessage("administration.user.alreadyexists.inactive", new Object[] { userName });
	}

}
