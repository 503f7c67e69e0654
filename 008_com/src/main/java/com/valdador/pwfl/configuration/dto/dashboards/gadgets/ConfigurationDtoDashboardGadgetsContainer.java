/*
 * Typed container of dashboard gadget DTOs, labelled with the system translator's message for key
 * "gadgets". The translator field is initialised before the constructor body uses it.
 */
package com.valdador.pwfl.configuration.dto.dashboards.gadgets;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;
import com.valdador.pwfl.translation.Translator;
import com.valdador.pwfl.translation.Translators;

import lombok.Getter;

@Getter
public class ConfigurationDtoDashboardGadgetsContainer extends ConfigurationDtoContainer<ConfigurationDtoDashboardGadget> {
    private transient Translator translator = Translators.getSystemTranslator();

    public ConfigurationDtoDashboardGadgetsContainer() {
        getMetadata().setDisplayValue(translator.getMessage("gadgets"));
    }
}
