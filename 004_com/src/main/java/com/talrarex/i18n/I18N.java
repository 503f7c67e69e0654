package com.talrarex.i18n;

import com.valdador.pwfl.i18n.MessageHelper;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * Lookups go through MessageHelper, not the bundle field. The bundle built here is used only by
 * getStringOrDefault's containsKey check, and the locale only in log messages.
 */
public class I18N extends AbstractI18N {

    private static final Logger log = Logger.getLogger(I18N.class);
    public static final String S_BUNDLE_BASE_NAME = "com.talrarex.i18n.messages";

    /**
     * Tworzy instancje klasy z lokalizacją domyślną.
     */
	@Deprecated
    public I18N() {

    }

    /**
     * Tworzy instancje klasy z konkretną lokalizacją
     */
	@Deprecated
    public I18N(Locale locale) {

        super(locale);
    }

    /**
     * Tworzy instancje klasy i ustawia lokalizację na podstawie lokalizacji z LocaleContextHolder
     */
	@Deprecated
    public I18N(HttpServletRequest request) {
    	// The request is not used. The locale is taken from LocaleContextHolder once, at
    	// construction.
    	super(LocaleContextHolder.getLocale());
    }

    /**
     * Zwraca dla kluczy wartosc z paczki zasobow.
     * 
     * @param sKey
     *            nazwa klucza w paczce zasobow
     * @return tekst tlumaczenia lub klucz w razie bledow
     */
    @Override
	@Deprecated
    public String getString(String sKey) {

        try {
            // Any exception makes this return the key itself, so a missing translation shows up as
            // its key instead of failing the caller.
            return MessageHelper.getMessage(sKey);
        } catch (MissingResourceException mre) {
            log.error("Brak tekstu dla klucza: [" + sKey + "]. Wersja językowa: " + getLang(), mre);
        } catch (ClassCastException cce) {
            log.error("Wartość dla klucza: [" + sKey + "] nie jest typu java.lang.String. Wersja językowa: " + getLang(), cce);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }

        return sKey;
    }

    /**
     * Zwraca dla kluczy wartosc z paczki zasobow.
     * 
     * @param sKey
     *            nazwa klucza w paczce zasobow
     * @param arguments
     *            argumenty do dodania do tekstu
     * @return tekst tlumaczenia lub klucz w razie bledow
     */
	@Deprecated
    public String getString(String sKey, Object... arguments) {

        try {
            // A call with no extra arguments resolves to getString(String), because Java prefers
            // the non-varargs overload.
            return MessageHelper.getMessage(sKey, arguments);
        } catch (MissingResourceException mre) {
            log.error("Brak tekstu dla klucza: [" + sKey + "]. Wersja językowa: " + getLang(), mre);
        } catch (ClassCastException cce) {
            log.error("Wartość dla klucza: [" + sKey + "] nie jest typu java.lang.String. Wersja językowa: " + getLang(), cce);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }

        return sKey;
    }

    /**
     * Zwraca dla kluczy wartosc z paczki zasobow.
     * 
     * @param key
     *            nazwa klucza w paczce zasobow
     * @return tekst tlumaczenia lub klucz w razie bledow
     */
    @Override
	@Deprecated
    public String getStringSilent(String key) {

        try {
            // Same fallback as getString, but without logging.
            return MessageHelper.getMessage(key);
        } catch (Exception e) {
            return key;
        }
    }

    @Override
    public void populateBundle() {

        // If the bundle is missing, MissingResourceException propagates out of the constructor.
        this.bundle = ResourceBundle.getBundle(S_BUNDLE_BASE_NAME, locale);
    }
}
