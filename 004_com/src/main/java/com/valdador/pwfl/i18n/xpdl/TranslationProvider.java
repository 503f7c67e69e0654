package com.valdador.pwfl.i18n.xpdl;

import java.util.Map;
import java.util.Optional;

/**
 * Provide custom package translations.
 *
 */
public interface TranslationProvider {

    /**
     * Every added translation will override original translations from provided package.
     *
     * @param packageVersion translation bundle related package version.
     * @return translation map or empty value when no additional translations should be applied.
     */
    Optional<Map<String, String>> getRawTranslations(PackageVersion packageVersion);

}
