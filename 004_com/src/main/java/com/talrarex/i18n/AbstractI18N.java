/*
 * Holds a locale fixed at construction and a resource bundle that each subclass must load in
 * populateBundle, which the constructors call last. The no-argument constructor and the deprecated
 * request constructor both take the locale from LocaleContextHolder. containsTranslation and
 * getStringOrDefault read the bundle, and subclasses provide the lookups themselves. Static
 * helpers build the supported-locale list from a semicolon-separated language string and store or
 * clear the user's chosen locale in the HTTP session.
 */
package com.talrarex.i18n;

import com.valdador.pwfl.i18n.utils.SpringI18NUtils;
import com.valdador.pwfl.i18n.utils.SupportedLanguagesProvider;
import com.valdador.pwfl.workflow.simulation.duplicated.SimulationUtils;

import javax.servlet.http.HttpSession;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import lombok.extern.slf4j.Slf4j;

import org.springframework.context.i18n.LocaleContextHolder;

@Slf4j
public abstract class AbstractI18N {

	/**
	 * Session key used by setSessionLocale to store the chosen locale and by removeSessionLocale
	 * to clear it.
	 */
	public static final String LOCALE_SESSION_ATTRIBUTE = "org.apache.struts.action.LOCALE";

	protected Locale locale;
	protected ResourceBundle bundle;
	
	/**
	 * Domyślnie pobierany jest obecny {@link Locale}.
	 */
	public AbstractI18N() {
		this(LocaleContextHolder.getLocale());
	}

	/**
	 * Ze wskaząnym {@link Locale}.
	 */
	public AbstractI18N(Locale locale) {
		log.trace("Ustawiam lokalizację użytkownika...");
		this.locale = locale;
		log.trace("Ustawiono: " + locale.getLanguage());
		// Runs inside the superclass constructor, before any subclass field initializers, so an
		// implementation can rely only on locale and static state.
		populateBundle();
	}

	/**
	 * Żądanie jest ignorowane, lokalizacja pobierana jest z {@link LocaleContextHolder}.
	 */
	@Deprecated(since = "4.2", forRemoval = true)
	public AbstractI18N(HttpServletRequest request) {
		log.trace("Ustawiam lokalizację użytkownika, sprawdzając czy ma w sesji zapisane obiekt ustawień językowych...");

		// The request argument is not read; the locale is always the one bound to the current
		// thread.
		this.locale = LocaleContextHolder.getLocale();

		log.trace("Ustawiono: " + locale.getLanguage());
		populateBundle();
	}
	
	public static Locale getFromBrowserSettings(javax.servlet.http.HttpServletRequest httpServletRequest) {
		log.info("Pobieram ustawienia językowe z ustawień przeglądarki");
		Enumeration<Locale> enumLocales = httpServletRequest.getLocales();
		// Takes the first locale the client prefers; the servlet API returns the server default
		// locale when the request has no Accept-Language header.
		Locale locale = enumLocales.nextElement();
		log.info("Pobrano: "+locale.getLanguage());
		return locale;
	}
	
	public static Locale getFromUserSettings(String username) {
		log.info("Pobieram ustawienia językowe z ustawień użytkownika");
		// The username is not used; the JVM default locale is returned.
		return Locale.getDefault();
	}
	
	public static List<Locale> getSupportedLocales() {
		List<Locale> supportedLocales = new ArrayList<>();
		String supportedLocalesParam;
		
		if(SimulationUtils.isInSimulation()) {
			supportedLocalesParam = "en;pl";
		} else {
			SupportedLanguagesProvider provider = SpringI18NUtils.getContext().getBean(SupportedLanguagesProvider.class);
			supportedLocalesParam = provider.getSupportedLocalesParam();
		}
		
		// Example: "en;pl" gives [Locale("en"), Locale("pl")], which are language-only locales
		// with no country.
		for(String localeLang : supportedLocalesParam.split(";")) {
			supportedLocales.add(new Locale(localeLang));
		}
		
		return supportedLocales;
	}
	
	public static boolean isLocaleSupported(Locale locale) {
		return isLocaleSupported(locale.getLanguage());
	}
	
	private static boolean isLocaleSupported(String language) {
		// Builds a language-only Locale so that list equality matches, which means pl_PL counts as
		// supported when "pl" is listed. Each call rebuilds the list and looks the provider bean
		// up again.
		return getSupportedLocales().contains(new Locale(language));
	}

	@Deprecated(since = "4.2", forRemoval = true)
	public static Locale getLocale(HttpServletRequest request) {
		return LocaleContextHolder.getLocale();
	}
	
	public static void setSessionLocale(HttpSession session, String localeName) {
		log.info("Ustawiam w sesji ustawienia jezykowe uzytkownika na " + localeName);
		Locale locale = null;
		// localeName must not be null. For "default" or an unsupported language, null is stored,
		// and the servlet API treats that like removing the attribute.
		if (!localeName.equals("default") && isLocaleSupported(localeName)) {
			locale = new Locale(localeName);
		}
		session.setAttribute(LOCALE_SESSION_ATTRIBUTE, locale);
	}
	
	public static void removeSessionLocale(HttpSession session) {
		log.info("Usuwam z sesji ustawienia jezykowe uzytkownika");
		session.removeAttribute(LOCALE_SESSION_ATTRIBUTE);
	}

	public String getLang() {
		return locale.getLanguage();
	}

	public abstract String getString(String sKey);
	
	public abstract String getStringSilent(String key);
	
	public String getStringOrDefault(String key, String defaultValue) {
		// The key is checked against the bundle exactly as given, before any transformation a
		// subclass applies inside getString.
		if (containsTranslation(key)) {
			return getString(key);
		} else {
			return defaultValue;
		}
	}

	public boolean containsTranslation(String key) {
		// Returns false when no bundle was loaded.
		return bundle != null && bundle.containsKey(key);
	}
	
	public ResourceBundle getBundle() {
		return bundle;
	}
	
	public static void refresh() {
		log.info("Odwiezam paczke zasobów");
		// Clears only the JDK bundle cache; instances that already exist keep their loaded bundle,
		// and only instances created later reload.
		ResourceBundle.clearCache();
	}

	public abstract void populateBundle();
	
}
