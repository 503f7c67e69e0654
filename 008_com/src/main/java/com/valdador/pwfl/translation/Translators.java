package com.valdador.pwfl.translation;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.springframework.util.Assert;

/**
 * Static facade over a registry that can be bound once. Until then lookups return an empty list,
 * an empty map, or EmptyTranslator, which echoes keys.
 */
public final class Translators {
	private static TranslatorRegistry registry;

	private Translators() {
	}

	/**
	 * Sets registry used during calling methods of Translators. Registry can be
	 * binded only once.
	 * 
	 * @param registry Registry to be binded
	 */
	static void setupTranslatorRegistry(TranslatorRegistry registry) {
		// A second binding throws IllegalStateException. Binding null leaves the facade unbound,
		// so a later call can still bind.
		Assert.state(!binded(), "TranslatorRegistry already binded");
		Translators.registry = registry;
	}

	private static boolean binded() {
		return registry != null;
	}

	/**
	 * Returns all Translators registered with given <code>scope</code>.
	 * 
	 * @param scope Scope of Translator
	 * @return List of Translators
	 */
	public static List<Translator> getAll(TranslatorScope scope) {
		if (!binded()) {
			return Lists.newArrayList();
		}
		return registry.getAll(scope);
	}

	/**
	 * Returns all Translators of given <code>scope</code>.
	 *
	 * @param scope Scope of Translator
	 * @return Map of (Translator name) Translator
	 */
	public static Map<String, Translator> getAllByName(TranslatorScope scope) {
		if (!binded()) {
			return Maps.newHashMap();
		}
		return registry.getAllByName(scope);
	}

	/**
	 * Returns a Translator with registered <code>name</code>. Any scope is taken
	 * into consideration.
	 * 
	 * @param name Registered name of Translator
	 * @return Registered Translator, NULL if not exists
	 */
	public static Translator get(String name) {
		if (!binded()) {
			// While unbound this returns a key-echoing translator, whereas a bound registry may
			// return null for an unknown name.
			return EmptyTranslator.INSTANCE;
		}
		return registry.get(name);
	}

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
	public static Translator get(String name, TranslatorScope scope) {
		if (!binded()) {
			return EmptyTranslator.INSTANCE;
		}
		return registry.get(name, scope);
	}

	/**
	 * Returns Translator matching to given <code>clazz</code> basing on its
	 * classLoader or package.
	 *
	 * @param clazz Class for which Translator is requested
	 * @return Translator matching to <code>clazz</code>, empty Translator if no
	 *         match.
	 */
	public static Translator get(Class<?> clazz) {
		if (!binded()) {
			return EmptyTranslator.INSTANCE;
		}
		return registry.forClass(clazz);
	}

	/**
	 * Returns the Translator of the system's own classes (the one serving this class), empty
	 * Translator if none.
	 */
	public static Translator getSystemTranslator() {
		return get(Translators.class);
	}
}
