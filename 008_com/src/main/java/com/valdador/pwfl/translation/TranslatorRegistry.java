package com.valdador.pwfl.translation;

import java.util.List;
import java.util.Map;

/**
 * Lookup of translators by name, scope or class. get returns null for an unknown name, whereas
 * forClass falls back to an empty translator. One name may be registered under several scopes, and
 * get(name) without a scope may match any of them.
 */
public interface TranslatorRegistry {

	/**
	 * Returns a Translator with registered <code>name</code>. Any scope is taken
	 * into consideration.
	 * 
	 * @param name Registered name of Translator
	 * @return Registered Translator, NULL if not exists
	 */
	Translator get(String name);

	/**
	 * Returns a Translator with registered <code>name</code> and given
	 * <code>scope</code>. It's possible to have multiple Translators with same name
	 * and multiple scopes registered, so makes sense to ensure, that
	 * Translator is assigned to <code>scope</code>.
	 * 
	 * @param name  Registered name of Translator
	 * @param scope Registered scope of Translator
	 * @return Registered Translator, NULL if not exists
	 */
	Translator get(String name, TranslatorScope scope);

	/**
	 * Returns all Translators registered with given <code>scope</code>.
	 * 
	 * @param scope Scope of Translator
	 * @return List of Translators
	 */
	List<Translator> getAll(TranslatorScope scope);

	/**
	 * Returns all Translators of given <code>scope</code>.
	 *
	 * @param scope Scope of Translator
	 * @return Map of (Translator name) Translator
	 */
	Map<String, Translator> getAllByName(TranslatorScope scope);

	/**
	 * Returns Translator matching to given <code>clazz</code> basing on its
	 * classLoader or package.
	 * 
	 * @param clazz Class for which Translator is requested
	 * @return Translator matching to <code>clazz</code>, empty Translator if no
	 *         match.
	 */
	Translator forClass(Class<?> clazz);

	/**
	 * Registers a new Translator under given <code>name</code> and <code>scope</code>.
	 * 
	 * @param name       Name of Translator
	 * @param translator Translator to be registered
	 * @param scope      Scope of Translator
	 * @return TranslatorRegistration
	 */
	TranslatorRegistration register(String name, Translator translator, TranslatorScope scope);
}
