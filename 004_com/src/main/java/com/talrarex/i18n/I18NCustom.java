/*
 * Looks translations up in a bundle that comes from a static locale-to-bundle function.
 * provideBundleFunction must be called before the first instance is built, because the superclass
 * constructor calls populateBundle, which applies that function. Each lookup first normalizes the
 * key. getString logs failures and falls back to the key, tryGetString passes a missing key on to
 * the caller, and getStringSilent falls back without logging.
 */
package com.talrarex.i18n;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.function.Function;

import javax.servlet.http.HttpServletRequest;

import lombok.extern.slf4j.Slf4j;

/**
 * Użytkowa klasa i18n, rozszerzająca TalraRex I18N.
 * Udostępnia zaimplementowaną metodę {@link #getString}.
 */
@Slf4j
public class I18NCustom extends AbstractI18N {
	/**
	 * Shared by every instance and null until provideBundleFunction is called.
	 */
	private static Function<Locale, ResourceBundle> BUNDLE_FUNCTION = null;

	public I18NCustom() {
		super();
	}

	public I18NCustom(Locale locale) {
		super(locale);
	}

	@Deprecated(since = "4.2", forRemoval = true)
	public I18NCustom(HttpServletRequest httpServletRequest) {
		super(httpServletRequest);
	}
	
	@Override
	public String getString(String sKey) {
		String transformedKey = null;
		try {
			transformedKey = getAsProperty(sKey);
			return bundle.getString(transformedKey);
		} catch (MissingResourceException mre) {
			log.info("Brak tekstu dla klucza: [" + transformedKey + "]. " + "Wersja językowa: " + getLang());
		} catch (ClassCastException cce) {
			log.error("Wartość dla klucza: [" + transformedKey + "] nie jest typu java.lang.String. "
					+ "Wersja językowa: " + getLang(), cce);
		} catch (NullPointerException npe) {
			log.info("Wartość klucza jest nullem");
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		// Every failure path returns the caller's original key, not the normalized one.
		return sKey;
	}
	
	public String tryGetString(String sKey) throws MissingResourceException {
		String transformedKey = null;
		try {
			transformedKey = getAsProperty(sKey);
			return bundle.getString(transformedKey);
		} catch (MissingResourceException mre) {
			// Unlike getString, a missing key reaches the caller; other failures still fall back
			// to sKey.
			throw mre;
		} catch (ClassCastException cce) {
			log.error("Wartość dla klucza: [" + transformedKey + "] nie jest typu java.lang.String. "
					+ "Wersja językowa: " + getLang(), cce);
		} catch (NullPointerException npe) {
			log.info("Wartość klucza jest nullem");
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		} 
		return sKey;
	}
	
	@Override
	public String getStringSilent(String key) {
		try {
			String transformedKey = getAsProperty(key);
			return bundle.getString(transformedKey);
		} catch (Exception e) {
			// Any failure, including a null key, returns the key unchanged and logs nothing.
			return key;
		}
	}

	private String getAsProperty(String name) {
		// Trims, then replaces each run of spaces, tabs, '=' or ':' with one underscore; for
		// example " order name: " becomes "order_name_".
		name = name.trim().replaceAll("[ \t=:]+", "_");
		return name;
	}

	@Override
	public void populateBundle() {
		// Called once per instance at construction, so the function decides whether bundles are
		// cached or loaded again.
		bundle = BUNDLE_FUNCTION.apply(locale);
	}

	public static void provideBundleFunction(Function<Locale, ResourceBundle> bundleFunction) {
		I18NCustom.BUNDLE_FUNCTION = bundleFunction;
	}
	
}
