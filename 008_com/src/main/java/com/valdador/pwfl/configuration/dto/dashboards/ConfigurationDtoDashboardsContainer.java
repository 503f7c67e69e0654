/*
 * Typed container of dashboard DTOs, labelled with the system translator's message for key
 * "dashboards". The field initialiser runs before the constructor body, so the translator is ready
 * when the label is set.
 */
package com.valdador.pwfl.configuration.dto.dashboards;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;
import com.valdador.pwfl.translation.Translator;
import com.valdador.pwfl.translation.Translators;

import lombok.Getter;

@Getter
public class ConfigurationDtoDashboardsContainer extends ConfigurationDtoContainer<ConfigurationDtoDashboard> {
    /**
     * Transient keeps the translator out of Java serialization.
     */
    private transient Translator translator = Translators.getSystemTranslator();

    public ConfigurationDtoDashboardsContainer() {
        getMetadata().setDisplayValue(translator.getMessage("dashboards"));
    }
}
