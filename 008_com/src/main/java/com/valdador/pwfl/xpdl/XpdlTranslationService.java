/*
 * Contract for storing and querying translations grouped by locale, each locale mapping keys to
 * texts.
 */
package com.valdador.pwfl.xpdl;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public interface XpdlTranslationService {
    
    void addTranslations(Map<Locale, Map<String, String>> translations) throws Exception;
    
    Map<Locale, Map<String, String>> getTranslations(String query, List<Locale> locales);
}
