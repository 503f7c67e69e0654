package com.valdador.pwfl.i18n.xpdl;

import java.util.Map;

/**
 * Supplies the key-to-text translations for one XPDL version; looked up as a single Spring bean by
 * type.
 */
public interface XpdlTranslationProvider {

    /**
     * Provide translation for specified XPDL.
     *
     * @param xpdlId XPDL Id.
     * @param xpdlVersion XPDL Version.
     * @return Translation.
     */
    Map<String, String> getTranslation(String xpdlId, String xpdlVersion);

}
