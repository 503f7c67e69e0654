/*
 * Supplies the user name, password and domain that NAVAuthenticatorImpl passes on for
 * authentication.
 */
package com.valdador.pwfl.client.soap;

public interface SOAPAuthData {
	public String getUserName();
	public String getPassWord();
	public String getDomain();
}
