/*
 * Looks up localized messages in a bundle named customMessages, which CustomControlI18N loads from
 * the path given to the static initialize method. Until initialize receives a non-empty path,
 * populateBundle leaves the bundle untouched and both lookup methods return the key unchanged.
 * Before lookup, keys are normalized to property form. On any lookup failure the caller gets the
 * original key back.
 */
package com.talrarex.i18n;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class I18NCustom extends AbstractI18N {
    
    public static final Logger log = Logger.getLogger(I18NCustom.class);
    
    private static String PATH_TO_CUSTOM_BUNDLE;
    
    public static final String S_BUNDLE_BASE_NAME = "customMessages";

    /**
     * Once true it stays true, even if initialize is later called with an empty path, which still
     * overwrites the stored path.
     */
    private static boolean initilized = false;

    public I18NCustom() {
        
    }
    
    public static void initialize(String pathToCustomBundle)
    {
        if(StringUtils.isNotEmpty(pathToCustomBundle))
        {
            initilized = true;
        } 
        PATH_TO_CUSTOM_BUNDLE = pathToCustomBundle;
    }

    public I18NCustom(Locale locale) {
        super(locale);
    }

    public I18NCustom(HttpServletRequest httpServletRequest) {
        super(httpServletRequest);
    }

    /**
     * Missing keys are logged at debug level, non-String values and other exceptions at error
     * level. In every failure case the untransformed key is returned.
     */
    public String getString(String sKey) { 
        if(initilized)
        {
            String transformedKey = null;
            try {
                transformedKey = getAsProperty(sKey);
                return bundle.getString(transformedKey);
            } catch (MissingResourceException mre) {
                log.debug("Brak tekstu dla klucza: [" + transformedKey + "]. "
                                + "Wersja językowa: " + getLang());
            } catch (ClassCastException cce) {
                log.error("Wartość dla klucza: [" + transformedKey + "] "
                                + "nie jest typu java.lang.String. "
                                + "Wersja językowa: " + getLang(), cce);
            } catch (NullPointerException npe) {
                log.debug("Wartość klucza jest nullem");
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }

            return sKey;
        }
        return sKey;
    }
    
    /**
     * Works like getString, but swallows every exception without logging.
     */
    public String getStringSilent(String key) { 
        if(initilized)
        {
            String transformedKey = null;
            try {
                transformedKey = getAsProperty(key);
                return bundle.getString(transformedKey);
            } catch (Exception e) {
                return key;
            }
        }
        return key;
    }
    
    private String getAsProperty(String name) {
		// this is done so that if a field has a space in its name it will
		// be matched in i18n property file
		name = name.replaceAll("[ \t=:]+", "_");
		return name;
	}

    @Override
    public void populateBundle() {
        // initialize must run before this for the custom bundle to be loaded.
        if(initilized)
        {
            bundle = ResourceBundle.getBundle(S_BUNDLE_BASE_NAME, locale, new CustomControlI18N(PATH_TO_CUSTOM_BUNDLE));
        }
    }
}
