/*
 * Root node for password policies that groups three sub-containers: policy definitions, global
 * policy and profile assignments.
 */
package com.valdador.pwfl.configuration.dto.user;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import lombok.Getter;
import lombok.Setter;

public class ConfigurationDtoPasswordPoliciesRootContainer extends ConfigurationDtoConfigObject {

    /**
     * Each sub-container is created when the object is built, but its setter can replace it,
     * including with null, so getters are non-null only until a setter says otherwise.
     */
    @Getter
    @Setter
    private ConfigurationDtoPasswordPoliciesContainer passwordPoliciesDefinitions = new ConfigurationDtoPasswordPoliciesContainer();

    @Getter
    @Setter
    private ConfigurationDtoGlobalPasswordPoliciesContainer globalPasswordPolicy = new ConfigurationDtoGlobalPasswordPoliciesContainer();

    @Getter
    @Setter
    private ConfigurationDtoPasswordPolicyAssignmentsContainer assignedPasswordProfiles = new ConfigurationDtoPasswordPolicyAssignmentsContainer();

    /**
     * Marks this node's metadata as a config container.
     */
    public ConfigurationDtoPasswordPoliciesRootContainer() {
        getMetadata().setConfigContainer(true);
    }

}
