/*
 * Pairs a redirect type with per-language values, sanitizing each value when built and choosing
 * one by the current request locale when read.
 */
package com.valdador.pwfl.security;

import com.valdador.pwfl.util.SpringContext;

import java.util.Map;
import java.util.stream.Collectors;

import lombok.Getter;

import org.springframework.context.i18n.LocaleContextHolder;

@Getter
public class CustomRedirectInfo {
    public static String DEFAULT_LOCALE_KEY = "default";
    private CustomRedirectType redirectType;
    private Map<String, String> localizedValue;

    public CustomRedirectInfo(CustomRedirectType redirectType, Map<String, String> localizedValue) {
        // The helper comes from the Spring context, so construction needs a running context; keys
        // are lower-cased so lookups ignore case, and two keys differing only in case make toMap
        // throw IllegalStateException.
        CustomRedirectHelper customRedirectHelper = SpringContext.getBean(CustomRedirectHelper.class);
        this.redirectType = redirectType;
        this.localizedValue = localizedValue
                .entrySet()
                .stream()
                .collect(Collectors.toMap(
                        entry -> entry.getKey().toLowerCase(),
                        entry -> customRedirectHelper.sanitizeRedirectHtml(entry.getValue())));
    }

    public String getValue() {
        String locale = LocaleContextHolder.getLocale().getLanguage().toLowerCase();
        // Falls back to the "default" entry: with keys "en" and "default", language "fr" returns
        // the default value, and null if no "default" key exists.
        return localizedValue.getOrDefault(locale, localizedValue.get(DEFAULT_LOCALE_KEY));
    }

}
