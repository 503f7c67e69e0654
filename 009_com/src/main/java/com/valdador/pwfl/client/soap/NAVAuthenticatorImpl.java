/*
 * Performs authentication by passing the user name, password and domain from a SOAPAuthData to
 * NtlmJcifsCredentials.register. The credentials are read from the source each time authenticate
 * is called, so new values in the source take effect on the next call.
 */
package com.valdador.pwfl.client.soap;

import com.valdador.pwfl.client.soap.tools.NtlmJcifsCredentials;

public class NAVAuthenticatorImpl implements NAVAuthenticator {

	public final static String USER_NAME_SHARK_CONF_PARAM = "NAV_USER_NAME";
	public final static String PASS_WORD_SHARK_CONF_PARAM = "NAV_PASS_WORD";
	public final static String DOMAIN_SHARK_CONF_PARAM = "NAV_DOMAIN";
	private SOAPAuthData soapAuthData;
	
	public static void setAuthentication()
	{
	}
	
	public NAVAuthenticatorImpl(SOAPAuthData soapAuthData)
	{
		this.soapAuthData = soapAuthData;
	}
	
	@Override
	public void authenticate() {
		NtlmJcifsCredentials.register(soapAuthData.getUserName(),
				soapAuthData.getPassWord(), soapAuthData.getDomain());
	}

}
