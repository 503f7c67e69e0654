package com.valdador.pwfl.translation;

import java.util.Locale;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.springframework.util.Assert;

/**
 * Deferred translation. It holds the key and arguments and resolves through the translator on each
 * get().
 */
public class LocalizedString {
	private final String key;
	private final String[] fallbackKeys;
	private final String defaultValue;
	private final Translator translator;
	private final Locale locale;
	private final Object[] args;

	public LocalizedString(String key, Translator translator, Object... args) {
		// The key doubles as the default value, so get() returns the key instead of throwing.
		this(key, key, translator, null, args);
	}

	public LocalizedString(String key, String defaultValue, Translator translator, Locale locale, Object... args) {
		this(key, null, defaultValue, translator, locale, args);
	}

	public LocalizedString(String key, String[] fallbackKeys, String defaultValue, Translator translator,
			Locale locale, Object... args) {
		// The key and the translator must be non-null (a blank key translates to ""). Null
		// fallbacks and args become empty arrays.
		Assert.notNull(key);
		Assert.notNull(translator);

		this.key = key;
		this.fallbackKeys = fallbackKeys != null ? fallbackKeys : new String[0];
		this.defaultValue = defaultValue;
		this.translator = translator;
		this.locale = locale;
		this.args = args != null ? args : new Object[0];
	}

	/**
	 * If value is not NULL, creates LocalizedString with empty translator and key
	 * set to value.
	 * 
	 * @param value Input string value
	 * @return LocalizedString or NULL
	 */
	public static LocalizedString of(String value) {
		if (value == null) {
			return null;
		} else {
			return new LocalizedString(value, EmptyTranslator.INSTANCE);
		}
	}

	public static String getOrEmpty(LocalizedString string) {
		return string != null ? string.get() : "";
	}

	/**
	 * Returns translated message using assigned translator. All fallback keys and
	 * the default value are tried before throwing exception.
	 * 
	 * @return Translated message
	 * @throws NoTranslationException if no translation found
	 */
	public String get() throws NoTranslationException {
		// Order: primary key, then fallback keys in array order, then the default value, then the
		// primary key's exception.
		try {
			return translator.getMessage(key, locale, args);
		} catch (NoTranslationException e) {
			for (String fallbackKey : fallbackKeys) {
				try {
					return translator.getMessage(fallbackKey, locale, args);
				} catch (NoTranslationException ne) {
				}
			}
			if (defaultValue != null) {
				return defaultValue;
			} else {
				// Rethrows the primary key's failure, not one from a fallback key.
				throw e;
			}
		}
	}

	/**
	 * Returns translated message using assigned translator. All fallback keys are
	 * tried and key is returned if no translation is found.
	 * 
	 * @return Translated message
	 */
	public String getOptional() {
		// With a default value set, get() never throws, so the key is returned only when there is
		// no default.
		try {
			return get();
		} catch (NoTranslationException e) {
			return key;
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (obj instanceof LocalizedString) {
			LocalizedString other = (LocalizedString) obj;
			// Fallback keys take no part in equality or hash.
			return (new EqualsBuilder()).append(key, other.key).append(defaultValue, other.defaultValue)
					.append(this.translator, other.translator).append(locale, other.locale).append(args, other.args)
					.isEquals();
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return (new HashCodeBuilder()).append(key).append(defaultValue).append(this.translator).append(this.locale)
				.append(args).toHashCode();
	}

	@Override
	public String toString() {
		return "LocalizedString(" + this.key + ")";
	}
}
