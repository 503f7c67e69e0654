/*
 * Window subclass that passes the constant authorizationwindow to the Window constructor.
 */
package com.valdador.pwfl.form.component.window;

public class AuthorizationWindow extends Window {

	public AuthorizationWindow() {
		super("authorizationwindow");
	}

}
