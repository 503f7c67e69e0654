/*
 * Typed container of global password policy DTOs that changes only its inherited metadata.
 */
package com.valdador.pwfl.configuration.dto.user;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;

public class ConfigurationDtoGlobalPasswordPoliciesContainer extends ConfigurationDtoContainer<ConfigurationDtoGlobalPasswordPolicy> {
    /**
     * Clears the metadata's display-properties flag for each new instance.
     */
    public ConfigurationDtoGlobalPasswordPoliciesContainer() {
        getMetadata().setDisplayProperties(false);
    }
}
