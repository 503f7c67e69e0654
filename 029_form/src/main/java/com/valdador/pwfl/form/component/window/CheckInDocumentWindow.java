/*
 * Window subclass that passes the constant checkindocumentwindow to the Window constructor.
 */
package com.valdador.pwfl.form.component.window;

public class CheckInDocumentWindow extends Window {

	public CheckInDocumentWindow() {
		super("checkindocumentwindow");
	}

}
