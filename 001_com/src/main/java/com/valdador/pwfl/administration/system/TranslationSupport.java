/*
 * Returns the first translation of a key from the translators, tried in list order, moving past
 * any that throw NoTranslationException; if none translates it, the key itself is returned and a
 * debug line is logged.
 */
package com.valdador.pwfl.administration.system;

import com.valdador.pwfl.translation.NoTranslationException;
import com.valdador.pwfl.translation.Translator;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TranslationSupport {

	private final static Logger log = LoggerFactory.getLogger(TranslationSupport.class);

	public static String getMessage(String value, List<Translator> translators) {
		boolean foundTranslation = false;
		// Starting from the key means an empty list also returns the key unchanged.
		String translation = value;
		for (Translator translator : translators) {
			try {
				translation = translator.getMessage(value);
				foundTranslation=true;
				break;
			} catch (NoTranslationException ex) {
				// try the next translator
			}
		}
		if (!foundTranslation) {
			log.debug("No translation for key {}", value);
		}
		return translation;
	}
}
