package com.valdador.pwfl.administration.user.security.domain;

/**
 * A password policy profile that an administrator defined.
 */
public interface UserPasswordPolicyProfile {

	/**
	 * The profile's key, its name.
	 */
	String getProfileKey();
}
