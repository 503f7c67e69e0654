package com.valdador.pwfl.translation;

import org.springframework.stereotype.Service;

/**
 * Texts by their keys, from the translators of a scope (the server's bundles or the browser's),
 * in the locale of the request; a key no translator knows stays as it is.
 */
@Service
public class TranslationService {

	public String translate(String key, TranslatorScope scope) {
		return TranslationSupport.getMessage(key, Translators.getAll(scope));
	}
}
