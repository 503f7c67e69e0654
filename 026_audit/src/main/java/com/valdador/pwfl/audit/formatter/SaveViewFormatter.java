/*
 * Formats the audit record for saving a search view. The view id, name and description are copied
 * as they are and may be null. Five flags are defaulted to "FALSE" when blank, then shown through
 * message keys built from their upper-cased value.
 */
package com.valdador.pwfl.audit.formatter;

import static com.valdador.pwfl.audit.util.AuditParamsNames.*;

import com.valdador.pwfl.i18n.MessageHelper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.context.i18n.LocaleContextHolder;

public class SaveViewFormatter extends Formatter {

    public static Logger log = Logger.getLogger(SaveViewFormatter.class);

    private final String viewIdKey = "viewId";
    /**
     * The name and description arrive under searchViewName and searchViewDescr.
     */
    private final String nameKey = "searchViewName";
    private final String descriptionKey = "searchViewDescr";
    private final String showFormOnResultKey = "showFormOnResult";
    private final String showSearchResultOnResultKey = "showSearchResultOnResult";
    private final String acceptManyTasksKey = "acceptManyTasks";
    private final String acceptFromAllPagesKey = "acceptFromAllPages";
    private final String showOnlyLatestActivityDetailsKey = "showOnlyLatestActivityDetails";

    @Override
    public LinkedHashMap<String, String> format(HashMap<String, String> paramsHashMap) {
        try {
            String showFormOnResult = paramsHashMap.get(showFormOnResultKey);// panel formularza
            String showSearchResultOnResult = paramsHashMap.get(showSearchResultOnResultKey);// panel wyszukiwania
            String acceptManyTasks = paramsHashMap.get(acceptManyTasksKey);// akceptuj wiele zadań
            String acceptFromAllPages = paramsHashMap.get(acceptFromAllPagesKey);
            String showOnlyLatestActivityDetails = paramsHashMap.get(showOnlyLatestActivityDetailsKey);

            // Defaulting must happen before toUpperCase below; a null flag would throw there and
            // the catch would discard the whole map.
            showFormOnResult = validateBooleanParam(showFormOnResult);
            showSearchResultOnResult = validateBooleanParam(showSearchResultOnResult);
            acceptManyTasks = validateBooleanParam(acceptManyTasks);
            acceptFromAllPages = validateBooleanParam(acceptFromAllPages);
            showOnlyLatestActivityDetails = validateBooleanParam(showOnlyLatestActivityDetails);

            // The locale is resolved once and used for all five message lookups.
            final Locale locale = LocaleContextHolder.getLocale();

            LinkedHashMap<String, String> formattedMap = new LinkedHashMap<String, String>();

            // These are copied unformatted and unchecked, so a missing parameter gives an entry
            // with a null value.
            formattedMap.put(VIEW_ID.toString(), paramsHashMap.get(viewIdKey));
            formattedMap.put(VIEW_NAME.toString(), paramsHashMap.get(nameKey));
            formattedMap.put(VIEW_DESCR.toString(), paramsHashMap.get(descriptionKey));
            // The flag text is turned into a message key. For example, "true" gives
            // AUDIT_PARAM_VALUE_TRUE and a missing flag gives AUDIT_PARAM_VALUE_FALSE, each
            // resolved with no message arguments.
            formattedMap.put(VIEW_SHOW_FORM.toString(), MessageHelper.getMessage("AUDIT_PARAM_VALUE_" + showFormOnResult.toUpperCase(), locale, new Object[0]));
            formattedMap.put(VIEW_SHOW_SEARCH.toString(), MessageHelper.getMessage("AUDIT_PARAM_VALUE_" + showSearchResultOnResult.toUpperCase(), locale, new Object[0]));
            formattedMap.put(VIEW_ACCEPT_MANY_TASKS.toString(), MessageHelper.getMessage("AUDIT_PARAM_VALUE_" + acceptManyTasks.toUpperCase(), locale, new Object[0]));
            formattedMap.put(ACCEPT_FROM_ALL_PAGES.toString(), MessageHelper.getMessage("AUDIT_PARAM_VALUE_" + acceptFromAllPages.toUpperCase(), locale, new Object[0]));
            formattedMap.put(SHOW_ONLY_LATEST_ACTIVITY_DETAILS.toString(), MessageHelper.getMessage("AUDIT_PARAM_VALUE_" + showOnlyLatestActivityDetails.toUpperCase(), locale, new Object[0]));

            return formattedMap;
        } catch (Exception e) {
            // Any failure, such as a lookup error, is logged and an empty map is returned.
            log.error(e.getMessage(), e);
            return new LinkedHashMap<>();
        }
    }

    /**
     * Only a null or blank value is replaced; any other text is returned unchanged. For example,
     * "yes" becomes the key AUDIT_PARAM_VALUE_YES without any check that it is a boolean.
     */
    private String validateBooleanParam(String param) {
        if (StringUtils.isBlank(param) ) {
            return "FALSE";
        }

        return param;
    }
}
