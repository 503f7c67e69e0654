/*
 * Declares two hooks that each take a login and its login type and return a string.
 */
package com.valdador.pwfl.administration.authentication;

public interface AuthenticationInterceptorService {

	String runBeforeSystemLogin(String login, LoginType loginType);
	
	String runReverseBeforeSystemLogin(String login, LoginType loginType);
}
