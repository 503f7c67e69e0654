/*
 * Reads two system parameters through SystemPropertiesBean and shapes them for callers. The HTTP
 * link is fetched once after injection and then returned without its trailing slashes. The
 * semicolon-separated supported-languages parameter is read fresh on each call. It passes through
 * three steps: getSupportedLocalesParam gives the raw string, getSupportedLanguagesParameter
 * splits it into trimmed tags, and getSupportedLocales turns those tags into an ordered map from
 * locale to its native name.
 */
package com.valdador.pwfl.administration.configuration;

import com.valdador.pwfl.i18n.utils.SupportedLanguagesProvider;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SystemPropertiesHelper implements SupportedLanguagesProvider {

    private String httpLinkParameter;

    @Autowired
    private SystemPropertiesBean systemPropertiesBean;

    /**
     * Runs once after systemPropertiesBean is injected, so httpLinkParameter holds the value from
     * startup and later changes to the parameter are not seen.
     */
    @PostConstruct
    private void init() {
        this.httpLinkParameter = systemPropertiesBean.getString(DefinedSystemParameter.HTTPLINK);
    }

    public String prepareHttpLinkParameter() {
        return httpLinkParameter.endsWith("/") ? httpLinkParameter.replaceAll("/+$", "") : httpLinkParameter;
    }

    @Override
    public String getSupportedLocalesParam() {
        return systemPropertiesBean.getString(DefinedSystemParameter.SUPPORTED_LANGUAGES);
    }

    /**
     * The languages of the SupportedLanguages parameter, in its order.
     */
    public List<String> getSupportedLanguagesParameter() {
        // A null parameter becomes an empty list, split drops empty tokens between adjacent
        // semicolons, and blank entries are filtered after trimming, so "pl; en;;" gives [pl, en].
        return Arrays.stream(StringUtils.split(StringUtils.defaultString(getSupportedLocalesParam()), ';'))
                .map(String::trim)
                .filter(StringUtils::isNotEmpty)
                .collect(Collectors.toList());
    }

    /**
     * Each supported language's locale with its name in that language.
     */
    public Map<Locale, String> getSupportedLocales() {
        Map<Locale, String> locales = new LinkedHashMap<>();
        for (String language : getSupportedLanguagesParameter()) {
            // Underscores become hyphens so that "pt_BR" parses as a language tag. The
            // LinkedHashMap keeps the parameter's order, and a repeated tag keeps its first
            // position.
            Locale locale = Locale.forLanguageTag(language.replace('_', '-'));
            locales.put(locale, locale.getDisplayName(locale));
        }
        return locales;
    }

}
