/*
 * Handle for a registered translator: its name, the translator, and unregistering.
 */
package com.valdador.pwfl.translation;

public interface TranslatorRegistration {

	String getTranslatorName();

	Translator translator();

	void unregister();
}
