/*
 * An unchecked exception for a failed login. Its message always starts with the same localized
 * failure text, may be followed by detail text, and it may carry the login type.
 */
package com.valdador.pwfl.web.security.exception;

import com.valdador.pwfl.administration.authentication.LoginType;
import com.valdador.pwfl.i18n.MessageHelper;

import lombok.Getter;

/**
 * Exception which will occur when user authorization failed.
 * 
 *
 */
public class UserAuthorizationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	@Getter
	private LoginType loginType;
	
	public UserAuthorizationException() {
		this((LoginType) null);
	}

	public UserAuthorizationException(LoginType loginType) {
		super(MessageHelper.getMessage("Autoryzacja_zakonczona_niepomyslnie") + ".");
		this.loginType = loginType;
	}

	/**
	 * This constructor leaves loginType null, just like the no-argument constructor.
	 */
	public UserAuthorizationException(String message) {
		super(MessageHelper.getMessage("Autoryzacja_zakonczona_niepomyslnie") + ":" + message);
	}


}
