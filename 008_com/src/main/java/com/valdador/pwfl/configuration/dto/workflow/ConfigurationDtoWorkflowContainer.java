/*
 * Roots the workflow part of the configuration tree with a processes container and a substitutions
 * container. Both are created empty with the object, so callers can add to them without null
 * checks.
 */
package com.valdador.pwfl.configuration.dto.workflow;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;
import com.valdador.pwfl.configuration.dto.workflow.process.ConfigurationDtoProcessesContainer;
import com.valdador.pwfl.configuration.dto.workflow.subsitution.ConfigurationDtoSubstitutionsContainer;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ConfigurationDtoWorkflowContainer extends ConfigurationDtoConfigObject {

    private ConfigurationDtoProcessesContainer processes = new ConfigurationDtoProcessesContainer();

    private ConfigurationDtoSubstitutionsContainer substitutions = new ConfigurationDtoSubstitutionsContainer();

    public ConfigurationDtoWorkflowContainer() {
        super();
        // Runs after the superclass constructor, which is where the metadata this flag is set on
        // comes from.
        getMetadata().setConfigContainer(true);
    }
}
