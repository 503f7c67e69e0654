/*
 * Base for translators that look keys up through a subclass's resolveMessage. When that throws
 * NoTranslationException, the same key, locale and args go to an optional parent translator, so
 * translators can be chained. It also records the package names and the class loader it is
 * associated with, reported through PackageTranslator and ClassLoaderTranslator. Every getMessage
 * overload funnels into the four-argument getMessage, and every getLocalizedString overload
 * funnels into createLocalizedString, with missing parts filled by null or an empty array.
 */
package com.valdador.pwfl.translation;

import com.google.common.collect.Sets;

import java.lang.ref.SoftReference;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.util.Assert;

public abstract class AbstractTranslator implements PackageTranslator, ClassLoaderTranslator {
	private static final Logger logger = LoggerFactory.getLogger(AbstractTranslator.class);

	/**
	 * This is a set, so adding the same name twice keeps one entry. It is returned as is by
	 * translatedPackages, so callers see later additions and can change it.
	 */
	private final Set<String> packages = Sets.newHashSet();
	private Translator parent;
	/**
	 * The loader is held softly and may be garbage-collected, after which translatedClassLoader
	 * returns null.
	 */
	private SoftReference<ClassLoader> classLoader;

	public AbstractTranslator() {
	}

	public AbstractTranslator(Translator parent) {
		this.parent = parent;
	}

	/**
	 * Adds translated package. Can be called multiple times.
	 * 
	 * @param packageName Translated package name
	 */
	public void addTranslatedPackage(String packageName) {
		// Spring's Assert.hasText throws IllegalArgumentException for a null, empty or
		// whitespace-only name.
		Assert.hasText(packageName);
		this.packages.add(packageName);
	}

	/**
	 * Sets translated classLoader. First called value is binded (additional calls
	 * are ignored).
	 * 
	 * @param classLoader Translated classLoader
	 */
	public void setTranslatedClassLoader(ClassLoader classLoader) {
		// Only the first call binds a loader. Later calls are ignored even after the loader has
		// been collected, because the SoftReference itself stays non-null.
		if (this.classLoader == null) {
			this.classLoader = new SoftReference<ClassLoader>(classLoader);
		}
	}

	public void setParent(Translator parent) {
		this.parent = parent;
	}

	@Override
	public Set<String> translatedPackages() {
		return packages;
	}

	@Override
	public ClassLoader translatedClassLoader() {
		return classLoader != null ? classLoader.get() : null;
	}

	@Override
	public String getMessage(String key, Locale locale, Object... args) throws NoTranslationException {
		// A null locale is replaced by the current locale from Spring's LocaleContextHolder before
		// lookup, so a parent receives the already-resolved locale.
		if (locale == null) {
			locale = LocaleContextHolder.getLocale();
		}
		try {
			// A null key returns null, and a blank key such as "  " returns "", without calling
			// resolveMessage or the parent.
			if (key == null) {
				return null;
			}
			if (key.trim().isEmpty()) {
				return "";
			}
			return resolveMessage(key, locale, args);
		} catch (NoTranslationException e) {
			if (parent != null) {
				logger.trace("No message found under key [{}] for locale [{}] in [{}]. Trying parent: [{}]", key, locale,
						this, parent);
				return parent.getMessage(key, locale, args);
			} else {
				throw new NoTranslationException(key, locale);
			}
		}
	}

	/**
	 * Attempts to resolve the specified message for the given locale.
	 * 
	 * @param key    the message key to look up
	 * @param locale locale in which the value will be used
	 * @param args   array of arguments that will be filled in for parameters within
	 *               the message (params look like "{0}", "{1,date}", "{2,time}" within
	 *               a message)
	 * @return the resolved message
	 * @throws NoTranslationException if no translation found
	 */
	protected abstract String resolveMessage(String key, Locale locale, Object... args) throws NoTranslationException;

	@Override
	public String getMessage(String key) throws NoTranslationException {
		// An empty array rather than null is passed, so resolveMessage always receives a non-null
		// args array from these overloads.
		return this.getMessage(key, null, ArrayUtils.EMPTY_OBJECT_ARRAY);
	}

	@Override
	public String getMessage(String key, Locale locale) throws NoTranslationException {
		return this.getMessage(key, locale, ArrayUtils.EMPTY_OBJECT_ARRAY);
	}

	@Override
	public String getMessage(String key, Object... args) throws NoTranslationException {
		return this.getMessage(key, null, args);
	}

	@Override
	public LocalizedString getLocalizedString(String key) {
		return this.createLocalizedString(key, null, null, null);
	}

	@Override
	public LocalizedString getLocalizedString(String key, String defaultValue) {
		return this.createLocalizedString(key, null, defaultValue, null);
	}
	
	@Override
	public LocalizedString getLocalizedString(String key, String[] fallbackKeys, String defaultValue) {
		return this.createLocalizedString(key, fallbackKeys, defaultValue, null);
	}

	@Override
	public LocalizedString getLocalizedString(String key, Locale locale) {
		return this.createLocalizedString(key, null, null, locale);
	}

	@Override
	public LocalizedString getLocalizedString(String key, String defaultValue, Locale locale) {
		return this.createLocalizedString(key, null, defaultValue, locale);
	}

	@Override
	public LocalizedString getLocalizedString(String key, Object... args) {
		return this.createLocalizedString(key, null, null, null, args);
	}

	@Override
	public LocalizedString getLocalizedString(String key, String defaultValue, Object... args) {
		return this.createLocalizedString(key, null, defaultValue, null, args);
	}
	
	@Override
	public LocalizedString getLocalizedString(String key, Locale locale, Object... args) {
		return this.createLocalizedString(key, null, null, locale, args);
	}
	
	@Override
	public LocalizedString getLocalizedString(String key, String defaultValue, Locale locale, Object... args) {
		return this.createLocalizedString(key, null, defaultValue, locale, args);
	}

	@Override
	public LocalizedString getLocalizedString(String key, String[] fallbackKeys, String defaultValue, Locale locale, Object... args) {
		return this.createLocalizedString(key, fallbackKeys, defaultValue, locale, args);
	}

	/**
	 * Nothing is translated here. The LocalizedString keeps this translator and performs the
	 * lookup each time its get is called.
	 */
	private LocalizedString createLocalizedString(String key, String[] fallbackKeys, String defaultValue, Locale locale, Object... args) {
		return new LocalizedString(key, fallbackKeys, defaultValue, this, locale, args);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Any two AbstractTranslators with equal parents compare equal, whatever their subclass,
		// packages or class loader. For example, two separate translators with null parents are
		// equal.
		if (obj instanceof AbstractTranslator) {
			AbstractTranslator other = (AbstractTranslator) obj;
			return (new EqualsBuilder()).append(parent, other.parent).isEquals();
		}
		// Here obj is not an AbstractTranslator, and Object.equals falls back to identity, which
		// already failed above, so this returns false.
		return super.equals(obj);
	}

	@Override
	public int hashCode() {
		// Only the parent is hashed, matching the fields compared in equals.
		return (new HashCodeBuilder()).append(parent).toHashCode();
	}
}
