/*
 * Serves read-only system metadata as JSON response bodies under the "system" path: the supported
 * languages and locales from the properties helper, the aggregate-array-variables flag, the
 * version identifier, and the registered skins. Each handler returns its value directly, with no
 * checks or conversion beyond the skin map.
 */
package com.valdador.pwfl.web.controller.api.system;

import com.valdador.pwfl.SystemVersion;
import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;
import com.valdador.pwfl.administration.configuration.SystemPropertiesHelper;
import com.valdador.pwfl.web.ui.SkinRegistry;
import com.valdador.pwfl.web.ui.skin.Skin;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("system")
public class SystemMetadataController {

    @Autowired
    private SystemPropertiesHelper systemPropertiesHelper;

    @Autowired
    private SkinRegistry skinRegistry;

    @ResponseBody
    @RequestMapping("parameters/supportedLanguages")
    List<String> getSupportedLanguagesParameter() {
        return systemPropertiesHelper.getSupportedLanguagesParameter();
    }
    
    @ResponseBody
    @RequestMapping("parameters/resultsInOneRow")
    Boolean getResultsInOneRowGlobalParameter() {
        // The "resultsInOneRow" endpoint reports the global AGGREGATE_ARRAY_VARIABLES_ENABLED
        // flag, read straight from the system properties.
        return SystemProperties.getBoolean(DefinedSystemParameter.AGGREGATE_ARRAY_VARIABLES_ENABLED);
    }

    @ResponseBody
    @RequestMapping("parameters/supportedLocales")
    Map<Locale, String> getSupportedLocales() {
        return systemPropertiesHelper.getSupportedLocales();
    }
    @ResponseBody
    @RequestMapping("version")
    String getSystemVersion() {
        return SystemVersion.getVersionIdentifier();
    }

    @ResponseBody
    @RequestMapping("supportedSkins")
    Map<String, String> getSupportedSkins() {
        // Builds a skin-key to display-name map. Collectors.toMap throws IllegalStateException if
        // two registered skins share a key, so keys must be unique.
        return skinRegistry.getAllSkins().stream()
                .collect(Collectors.toMap(Skin::getKey, skin -> skin.getName().get()));
    }

}
