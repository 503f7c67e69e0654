package com.talrarex.i18n;

import com.valdador.pwfl.i18n.xpdl.XpdlTranslationUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashSet;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.springframework.context.i18n.LocaleContextHolder;

public class I18Nxpdl extends AbstractI18N {

    public static final Logger log = Logger.getLogger(I18Nxpdl.class);
    public static String PATH_TO_XPDL_BUNDLE = null;
    public static final String S_BUNDLE_BASE_NAME = "xpdlMessages";
    private static final Set<Locale> xpdlLocales = new HashSet<Locale>();

    public I18Nxpdl() {

    }

    /**
     * readXpdlLocales reads PATH_TO_XPDL_BUNDLE, so the path must be set first. The locale set is
     * never cleared, so repeated calls only add to it.
     */
    public static void initialize(String pathToXpdlBundle) throws Exception {

        PATH_TO_XPDL_BUNDLE = pathToXpdlBundle;
        XpdlTranslationUtils.createTranslation();
        readXpdlLocales();
    }

    public I18Nxpdl(Locale locale) {

        super(locale);
    }

    public I18Nxpdl(HttpServletRequest httpServletRequest) {

        super(httpServletRequest);
    }

    public static Set<Locale> getXpdlLocales() {

        return xpdlLocales;
    }

    /**
     * Zwraca lokalizacje z LocaleContextHolder
     */
    public static Locale getValidXpdlLocale() {

        return LocaleContextHolder.getLocale();
    }

    private static void readXpdlLocales() {

        File pathToBundle = new File(PATH_TO_XPDL_BUNDLE);
        // The path must name an existing directory, because listFiles returns null otherwise and
        // the loop would throw.
        File[] bundles = pathToBundle.listFiles(new BundleFilenameFilter());

        for (File bundle : bundles) {

            String name = bundle.getName();

            // "xpdlMessages.i18n" is exactly 17 characters (12 + 5) and has no locale suffix, so
            // it is registered as pl.
            if (name.length() <= (S_BUNDLE_BASE_NAME.length() + ".i18n".length())) {
                //default pl
                xpdlLocales.add(new Locale("pl"));
            } else {
                //sub stringing xpdlMessages_ & .i18n names to get locale
                String locale = name.substring(S_BUNDLE_BASE_NAME.length() + 1, name.length() - ".i18n".length());
                // For "xpdlMessages_en.i18n" (20 characters), substring(13, 15) gives "en".
                xpdlLocales.add(new Locale(locale));
            }
        }
    }

    /**
     * Zwraca dla kluczy wartosc z paczki zasobow.
     * 
     * @param sKey
     *            nazwa klucza w paczce zasobow
     * @return tekst tlumaczenia lub klucz w razie bledow
     */
    @Override
    public String getString(String sKey) {

        String transformedKey = null;
        try {
            transformedKey = getAsProperty(sKey);
            // Values are trimmed, so leading or trailing spaces in the file never reach callers.
            return bundle.getString(transformedKey).trim();
        } catch (MissingResourceException mre) {
            log.error("Brak tekstu dla klucza: [" + sKey + "]. Wersja językowa: " + getLang(), mre);
        } catch (ClassCastException cce) {
            log.error("Wartość dla klucza: [" + sKey + "] nie jest typu java.lang.String. Wersja językowa: " + getLang(), cce);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }

        return sKey;
    }

    @Override
    public String getStringSilent(String key) {

        String transformedKey = null;
        try {
            transformedKey = getAsProperty(key);
            return bundle.getString(transformedKey).trim();
        } catch (Exception e) {
            return key;
        }
    }

    /**
     * Wyszukuje wartość dla klucza opt1, w przypadku braku takiego zwraca wartość dla klucza opt2
     * 
     * @param opt1
     *            nazwa klucza w paczce zasobow
     * @param opt2
     *            nazwa klucza w paczce zasobow
     * @return tekst tlumaczenia lub klucz w razie bledow
     */
    public String getString(String opt1, String opt2) {

        String transformedKey1 = null;
        String transformedKey2 = null;
        String ret;
        try {
            transformedKey1 = getAsProperty(opt1);
            transformedKey2 = getAsProperty(opt2);
            ret = bundle.getString(transformedKey1).trim();
        } catch (MissingResourceException mre) {
            // On a second miss, getString returns the rewritten opt2 key. A non-String value under
            // opt1 is not caught here and reaches the caller as ClassCastException.
            ret = getString(transformedKey2);
        } catch (NullPointerException npe) {
            // This is also reached when the bundle is null or opt1 is null. With a null opt1,
            // transformedKey2 is still null when it is passed on.
            ret = getString(transformedKey2);
        }
        return ret;
    }

    /**
     * Wyszukuje wartość dla klucza opt1, w przypadku braku takiego zwraca wartość przekazanego, domyślnego ciągu znaków
     * 
     * @param opt1
     *            nazwa klucza w paczce zasobow
     * @param defaultString
     *            ciąg znaków zwracany w przypadku błędnej translacji
     * @return tekst tlumaczenia lub defaultString w razie bledow
     */
    public String getStringWithDefault(String opt1, String defaultString) {

        String transformedKey1 = null;
        String ret;
        try {
            transformedKey1 = getAsProperty(opt1);
            ret = bundle.getString(transformedKey1).trim();
        } catch (MissingResourceException mre) {
            ret = new String(defaultString);
        } catch (NullPointerException npe) {
            ret = new String(defaultString);
        }
        return ret;
    }

    /**
     * Wyszukuje wartość dla klucza opt1, w przypadku braku takiego wykonuje translacje dla przekazanego klucza opt2 w funkcji
     * getStringWithDefault(String,String)
     * 
     * @param opt1
     *            nazwa klucza w paczce zasobow
     * @param opt2
     *            nazwa klucza w paczce zasobow
     * @param defaultString
     *            ciąg znaków zwracany w przypadku błędnej translacji
     * @return tekst tlumaczenia lub defaultString w razie bledow
     */
    public String getStringWithDefault(String opt1, String opt2, String defaultString) {

        String transformedKey1 = null;
        String ret;
        try {
            transformedKey1 = getAsProperty(opt1);
            ret = bundle.getString(transformedKey1).trim();
        } catch (MissingResourceException mre) {
            // The same defaultString applies when opt2 is missing too.
            ret = getStringWithDefault(opt2, defaultString);
        } catch (NullPointerException npe) {
            ret = getStringWithDefault(opt2, defaultString);
        }
        return ret;
    }

    private String getAsProperty(String name) {

        // Only spaces and tabs are replaced here, unlike in I18NCustom, so "Order form" becomes
        // "Order_form" but ':' and '=' stay.
        name = name.replaceAll("[ \t]+", "_");
        return name;
    }

    @Override
    public void populateBundle() {

        // PATH_TO_XPDL_BUNDLE is static and must be set through initialize() before any instance
        // is built.
        this.bundle = ResourceBundle.getBundle(S_BUNDLE_BASE_NAME, locale, new CustomControlI18N(PATH_TO_XPDL_BUNDLE));
    }

    static class BundleFilenameFilter implements FilenameFilter {

        @Override
        public boolean accept(File dir, String name) {

            // This matches the base file and the locale-suffixed files alike. readXpdlLocales
            // tells them apart by name length.
            return name.startsWith(S_BUNDLE_BASE_NAME) && name.endsWith(".i18n");
        }
    }
}
