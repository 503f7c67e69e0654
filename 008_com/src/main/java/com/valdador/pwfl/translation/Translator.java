package com.valdador.pwfl.translation;

import java.util.Locale;
import java.util.Map;

/**
 * Common contract for message lookup. getMessage resolves immediately and throws
 * NoTranslationException when no text is found. getLocalizedString only wraps key, fallback keys,
 * default value, locale and arguments into a LocalizedString, which resolves later on each get().
 * In AbstractTranslator a null locale means the current Spring locale, a null key returns null and
 * a blank key returns an empty string.
 */
public interface Translator {

	/**
	 * All messages for the locale as key-to-text pairs, with no arguments applied. EmptyTranslator
	 * returns an immutable empty map, while PropertiesTranslator builds a new HashMap on every
	 * call.
	 */
	Map<String, String> getMessages(Locale locale);

	/**
	 * Retrieves the message for a given key and current locale (updated by Spring).
	 * 
	 * @param key the message key
	 * @return the translated message for default locale
	 */
	String getMessage(String key) throws NoTranslationException;

	/**
	 * Retrieves the message for a given key and locale.
	 * 
	 * @param key    the message key
	 * @param locale the locale for translation
	 * @return the translated message for locale
	 */
	String getMessage(String key, Locale locale) throws NoTranslationException;

	/**
	 * Retrieves the message for a given key and current locale (updated by Spring).
	 * 
	 * @param key  the message key
	 * @param args method-arguments
	 * @return the translated message for default locale
	 */
	String getMessage(String key, Object... args) throws NoTranslationException;

	/**
	 * Retrieves the message for a given <code>key</code> and <code>locale</code>.
	 * 
	 * @param key    the message key
	 * @param locale the locale for translation
	 * @param args   method-arguments
	 * @return the translated message for locale
	 */
	String getMessage(String key, Locale locale, Object... args) throws NoTranslationException;
	
	/**
	 * Retrieves the message for a given key and locale.
	 * 
	 * @param key    the message key
	 * @return the translated message for locale
	 */
	LocalizedString getLocalizedString(String key);

	/**
	 * Retrieves the message for a given key and locale.
	 * 
	 * @param key    the message key
	 * @param defaultValue the default value
	 * @return the translated message for locale
	 */
	LocalizedString getLocalizedString(String key, String defaultValue);
	
	/**
	 * Retrieves the message for a given key and locale.
	 * 
	 * @param key          the message key
	 * @param fallbackKeys keys tried when no translation is found for key
	 * @param defaultValue the default value
	 * @return the translated message for locale
	 */
	LocalizedString getLocalizedString(String key, String[] fallbackKeys, String defaultValue);

	/**
	 * Retrieves the message for a given key and locale.
	 * 
	 * @param key    the message key
	 * @param locale the locale for translation
	 * @return the translated message for locale
	 */
	LocalizedString getLocalizedString(String key, Locale locale);

	/**
	 * Retrieves the message for a given key and locale.
	 * 
	 * @param key    the message key
	 * @param defaultValue the default value
	 * @param locale the locale for translation
	 * @return the translated message for locale
	 */
	LocalizedString getLocalizedString(String key, String defaultValue, Locale locale);
	
	/**
	 * Retrieves the message for a given key and locale.
	 * 
	 * @param key    the message key
	 * @param args method-arguments
	 * @return the translated message for locale
	 */
	LocalizedString getLocalizedString(String key, Object... args);

	/**
	 * Retrieves the message for a given key and locale.
	 * 
	 * @param key    the message key
	 * @param defaultValue the default value
	 * @param args method-arguments
	 * @return the translated message for locale
	 */
	LocalizedString getLocalizedString(String key, String defaultValue, Object... args);
	
	/**
	 * Retrieves the message for a given key and locale.
	 * 
	 * @param key    the message key
	 * @param locale the locale for translation
	 * @param args method-arguments
	 * @return the translated message for locale
	 */
	LocalizedString getLocalizedString(String key, Locale locale, Object... args);
	
	/**
	 * Retrieves the message for a given key and locale.
	 * 
	 * @param key    the message key
	 * @param defaultValue the default value
	 * @param locale the locale for translation
	 * @param args method-arguments
	 * @return the translated message for locale
	 */
	LocalizedString getLocalizedString(String key, String defaultValue, Locale locale, Object... args);
	
	/**
	 * Retrieves the message for a given key and locale.
	 * 
	 * @param key          the message key
	 * @param fallbackKeys keys tried when no translation is found for key
	 * @param defaultValue the default value
	 * @param locale the locale for translation
	 * @param args   method-arguments
	 * @return the translated message for locale
	 */
	LocalizedString getLocalizedString(String key, String[] fallbackKeys, String defaultValue, Locale locale, Object... args);
}
