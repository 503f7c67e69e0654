/*
 * Typed container for the processes that the workflow container holds.
 */
package com.valdador.pwfl.configuration.dto.workflow.process;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;

public class ConfigurationDtoProcessesContainer extends ConfigurationDtoContainer<ConfigurationDtoProcess> {
}
