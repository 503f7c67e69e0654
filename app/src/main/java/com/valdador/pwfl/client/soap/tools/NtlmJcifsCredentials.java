package com.valdador.pwfl.client.soap.tools;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * The Windows account the Navision web services are called with: registered as the JVM's
 * authenticator, it answers a server's NTLM (or Basic) challenge with DOMAIN\\user and the password.
 */
public final class NtlmJcifsCredentials {

	private NtlmJcifsCredentials() {
	}

	public static void register(String userName, String password, String domain) {
		String user = domain == null || domain.isEmpty() ? userName : domain + "\\" + userName;
		char[] secret = password == null ? new char[0] : password.toCharArray();
		Authenticator.setDefault(new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(user, secret);
			}
		});
	}
}
