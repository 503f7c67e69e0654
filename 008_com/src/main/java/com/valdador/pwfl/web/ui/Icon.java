/*
 * Icon contract exposing only its kind, either CSS or BASE64.
 */
package com.valdador.pwfl.web.ui;

public interface Icon {

	enum Type {
		CSS,
		BASE64;
	}

	Type getType();

}
