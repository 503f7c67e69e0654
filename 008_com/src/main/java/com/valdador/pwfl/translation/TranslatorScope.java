/*
 * The two scopes, SERVER and BROWSER, used to register and look up translators.
 */
package com.valdador.pwfl.translation;

public enum TranslatorScope {
	SERVER, BROWSER
}
