package com.valdador.pwfl.translation;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.springframework.context.NoSuchMessageException;
import org.springframework.context.support.ReloadableResourceBundleMessageSource;
import org.springframework.core.io.ResourceLoader;

/**
 * Translator backed by Spring resource bundles. Bundles listed earlier override later ones.
 */
public class PropertiesTranslator extends AbstractTranslator {
	private final BundleExposingMessageSource messageSource;

	public PropertiesTranslator() {
		this.messageSource = new BundleExposingMessageSource();
		// With system locale fallback off, a missing locale file falls back to the base bundle,
		// not the JVM default locale.
		this.messageSource.setFallbackToSystemLocale(false);
		this.messageSource.setDefaultEncoding("UTF-8");
	}

	/**
	 * Set a single basename of the resource bundle used for translations.
	 *
	 * @param basename Default bundle basename
	 * @see #setDefaultEncoding
	 * @see #setBasenames
	 */
	public void setBasename(String basename) {
		messageSource.setBasename(basename);
	}

	/**
	 * Set an array of basenames (e.g. "WEB-INF/messages" or
	 * "com.mypackage.messages"). The associated resource bundles will be checked
	 * sequentially when resolving a message code. Note that message definitions in
	 * a <i>previous</i> resource bundle will override ones in a later bundle, due
	 * to the sequential lookup.
	 *
	 * @param basenames List of basenames
	 * @see #setDefaultEncoding
	 */
	public void setBasenames(String... basenames) {
		messageSource.setBasenames(basenames);
	}

	/**
	 * Set the default charset to use for parsing resource bundle files.
	 * <p>
	 * Default is UTF-8.
	 */
	public void setDefaultEncoding(String charset) {
		messageSource.setDefaultEncoding(charset);
	}

	public void setResourceLoader(ResourceLoader resourceLoader) {
		messageSource.setResourceLoader(resourceLoader);
	}

	@Override
	protected String resolveMessage(String key, Locale locale, Object... args) throws NoTranslationException {
		try {
			// Spring's NoSuchMessageException is mapped so AbstractTranslator can move on to the
			// parent.
			return messageSource.getMessage(key, args, locale);
		} catch (NoSuchMessageException e) {
			throw new NoTranslationException(key, locale);
		}
	}

	@Override
	public Map<String, String> getMessages(Locale locale) {
		// Merged properties of all basenames for the locale and its fallbacks, kept as raw
		// patterns with no arguments applied.
		Properties properties = messageSource.getProperties(locale);
		Map<String, String> messages = new HashMap<>();
		for (String key : properties.stringPropertyNames()) {
			messages.put(key, properties.getProperty(key));
		}
		return messages;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (obj instanceof PropertiesTranslator) {
			PropertiesTranslator other = (PropertiesTranslator) obj;
			// Adds the message source comparison on top of the parent-only comparison inherited
			// from AbstractTranslator.
			return (new EqualsBuilder()).append(messageSource, other.messageSource).appendSuper(super.equals(other))
					.isEquals();
		}
		return super.equals(obj);
	}

	@Override
	public int hashCode() {
		return (new HashCodeBuilder()).append(messageSource).appendSuper(super.hashCode()).toHashCode();
	}

	/**
	 * Subclass only to reach the protected getMergedProperties.
	 */
	private static class BundleExposingMessageSource extends ReloadableResourceBundleMessageSource {

		@SuppressWarnings("deprecation")
		public Properties getProperties(Locale locale) {
			return super.getMergedProperties(locale).getProperties();
		}
	}
}
