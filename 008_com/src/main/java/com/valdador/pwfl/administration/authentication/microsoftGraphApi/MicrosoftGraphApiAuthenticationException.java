/*
 * Unchecked exception for Microsoft Graph API authentication errors, built from a message only.
 */
package com.valdador.pwfl.administration.authentication.microsoftGraphApi;

public class MicrosoftGraphApiAuthenticationException extends RuntimeException {

	public MicrosoftGraphApiAuthenticationException(String message) {
		super(message);
	}
}
