/*
 * Looks a key up across an ordered list of translators and takes the first answer that does not
 * throw NoTranslationException. The two methods differ only in the fallback: the key itself, or a
 * given default.
 */
package com.valdador.pwfl.translation;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TranslationSupport {

    private static final Logger log = LoggerFactory.getLogger(TranslationSupport.class);

    public static String getMessage(String value, List<Translator> translators) {
        // Starts as the key, so an untranslated key comes back unchanged; for example, if no
        // translator knows "x", the result is "x".
        String translation = value;
        boolean foundTranslation = false;
        for (Translator translator : translators) {
            try {
                translation = translator.getMessage(value);
                foundTranslation = true;
                // Stops at the first success, so earlier translators in the list win over later
                // ones.
                break;
            } catch (NoTranslationException ex) {
                /*NOP*/
            }
        }
        if (!foundTranslation) {
            log.debug("No translation for key {}", value);
        }
        return translation;
    }

    /**
     * As getMessage, but {@code defaultValue} when no translator knows the value.
     */
    public static String getMessageOrDefault(String value, String defaultValue, List<Translator> translators) {
        for (Translator translator : translators) {
            try {
                return translator.getMessage(value);
            } catch (NoTranslationException ex) {
                /*NOP*/
            }
        }
        return defaultValue;
    }
}
