/*
 * Typed container of access-right DTOs whose constructor turns off property display in its
 * metadata for every new instance.
 */
package com.valdador.pwfl.configuration.dto.common.right;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;

public class ConfigurationDtoRightsContainer extends ConfigurationDtoContainer<ConfigurationDtoRight> {
    public ConfigurationDtoRightsContainer() {
        getMetadata().setDisplayProperties(false);
    }
}
