/*
 * Typed container of password policy assignment DTOs that adjusts only its inherited metadata.
 */
package com.valdador.pwfl.configuration.dto.user;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;

public class ConfigurationDtoPasswordPolicyAssignmentsContainer extends
        ConfigurationDtoContainer<ConfigurationDtoPasswordPolicyAssignment> {

    /**
     * Sets the metadata's display-properties flag to false for each new instance.
     */
    public ConfigurationDtoPasswordPolicyAssignmentsContainer() {
        getMetadata().setDisplayProperties(false);
    }
}
