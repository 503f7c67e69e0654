/*
 * Converts a raw favourite-element audit entry into an ordered display map of set id, element id,
 * translated name, type, parameter and a translated counted flag. The type is resolved through the
 * FavouritesRegistry, which is queried with the pair of raw type and parameter. When the registry
 * returns a definition, its type description replaces the raw type. Any exception is logged and
 * yields an empty map.
 */
package com.valdador.pwfl.audit.formatter;

import com.talrarex.i18n.I18NCustom;
import com.valdador.pwfl.audit.util.AuditParamsNames;
import com.valdador.pwfl.favourites.FavouritesRegistry;
import com.valdador.pwfl.favourites.view.Definition;
import com.valdador.pwfl.util.SpringContext;

import java.util.HashMap;
import java.util.LinkedHashMap;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.i18n.LocaleContextHolder;

@Slf4j
public class FavouriteElementFormatter extends Formatter {

    private final String favouriteSetIdKey = "FAVOURITE_SET_ID";
    private final String favouriteElementIdKey = "FAVOURITE_ELEMENT_ID";
    private final String favouriteElementNameKey = "FAVOURITE_ELEMENT_NAME";
    private final String favouriteElementTypeKey = "FAVOURITE_ELEMENT_TYPE";
    private final String favouriteElementParameterKey = "FAVOURITE_ELEMENT_PARAMETER";
    private final String favouriteElementCountedKey = "FAVOURITE_ELEMENT_COUNTED";
    /**
     * Resolved through SpringContext.getBean when the formatter is constructed, once per instance.
     */
    private FavouritesRegistry favouritesRegistry = SpringContext.getBean(FavouritesRegistry.class);

    @Override
    public LinkedHashMap<String, String> format(HashMap<String, String> map) {
        try {
            LinkedHashMap<String, String> formattedMap = new LinkedHashMap<>();

            // The set id is always put, even when the key is absent and the value is null.
            formattedMap.put(AuditParamsNames.FAVOURITE_SET_ID.name(), map.get(favouriteSetIdKey));

            String elementId = map.get(favouriteElementIdKey);
            // Element id and parameter are optional: blank values leave no key.
            if (StringUtils.isNotBlank(elementId)) {
                formattedMap.put(AuditParamsNames.FAVOURITE_ELEMENT_ID.name(), elementId);
            }
            formattedMap.put(AuditParamsNames.FAVOURITE_ELEMENT_NAME.name(),
                    getTranslatedName(map.get(favouriteElementNameKey)));

            String type = map.get(favouriteElementTypeKey);
            String parameter = map.get(favouriteElementParameterKey);
            Definition definition = favouritesRegistry.getDefinition(type, parameter);

            // Without a matching definition the raw type string is kept, so an unregistered type
            // is shown unchanged.
            if (definition == null) {
                formattedMap.put(AuditParamsNames.FAVOURITE_ELEMENT_TYPE.name(), type);
            } else {
                formattedMap.put(AuditParamsNames.FAVOURITE_ELEMENT_TYPE.name(), definition.getTypeDescription());
            }

            if (StringUtils.isNotBlank(parameter)) {
                formattedMap.put(AuditParamsNames.FAVOURITE_ELEMENT_PARAMETER.name(), parameter);
            }

            formattedMap.put(AuditParamsNames.FAVOURITE_ELEMENT_COUNTED.name(),
                    translateBooleanValue(map.get(favouriteElementCountedKey), LocaleContextHolder.getLocale()));

            return formattedMap;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return new LinkedHashMap<>();
        }
    }

    /**
     * Looks the name up as a message key in I18NCustom for the current locale, using
     * getStringSilent.
     */
    private String getTranslatedName(String name) {
        I18NCustom custom = new I18NCustom(LocaleContextHolder.getLocale());
        return custom.getStringSilent(name);
    }
}
