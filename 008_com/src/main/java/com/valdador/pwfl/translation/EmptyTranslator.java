/*
 * Shared singleton translator that resolves every key to the key itself and returns no messages,
 * so its getMessage never throws for a missing key.
 */
package com.valdador.pwfl.translation;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;

public class EmptyTranslator extends AbstractTranslator {
	public static final EmptyTranslator INSTANCE = new EmptyTranslator();

	private EmptyTranslator() {
	}

	@Override
	protected String resolveMessage(String key, Locale locale, Object... args) throws NoTranslationException {
		return key;
	}

	@Override
	public Map<String, String> getMessages(Locale locale) {
		return Collections.emptyMap();
	}
}
