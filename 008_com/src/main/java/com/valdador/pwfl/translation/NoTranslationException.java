/*
 * Unchecked exception for a missing translation, naming the key and optionally the locale.
 */
package com.valdador.pwfl.translation;

import java.util.Locale;

public class NoTranslationException extends RuntimeException {

	public NoTranslationException(String key) {
		super("No translation found for key '" + key + "'.");
	}

	public NoTranslationException(String key, Locale locale) {
		// The locale must be non-null, since toString is called on it.
		super("No translation found for key '" + key + "' and " + locale.toString() + " locale.");
	}
}
