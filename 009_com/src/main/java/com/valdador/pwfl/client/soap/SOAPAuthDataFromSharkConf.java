/*
 * Implements SOAPAuthData by reading each credential from the Shark engine's properties under
 * SOAP_NAV_USERNAME, SOAP_NAV_PASSWD and SOAP_NAV_DOMAIN. Nothing is cached, so every getter call
 * queries the properties again.
 */
package com.valdador.pwfl.client.soap;

import org.enhydra.shark.Shark;

public class SOAPAuthDataFromSharkConf  implements SOAPAuthData {

	private static final String SOAP_NAV_USERNAME_CONF = "SOAP_NAV_USERNAME";
	private static final String SOAP_NAV_PASSWD_CONF = "SOAP_NAV_PASSWD";
	private static final String SOAP_NAV_DOMAIN_CONF = "SOAP_NAV_DOMAIN";
	
	@Override
	public String getUserName() {
		return getSharkParamByParamName(SOAP_NAV_USERNAME_CONF);
	}

	@Override
	public String getPassWord() {
		return getSharkParamByParamName(SOAP_NAV_PASSWD_CONF);
	}

	@Override
	public String getDomain() {
		return getSharkParamByParamName(SOAP_NAV_DOMAIN_CONF);
	}

	private String getSharkParamByParamName(String paramName)
	{
		// Properties.getProperty returns null when the key is absent, so each getter can return
		// null.
		return Shark.getInstance().getProperties().getProperty(paramName);
	}
}
