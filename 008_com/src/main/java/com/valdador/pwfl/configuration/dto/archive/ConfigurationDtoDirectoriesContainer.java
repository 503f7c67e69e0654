/*
 * Container whose list holds directory DTOs, inheriting selection filtering from the base.
 */
package com.valdador.pwfl.configuration.dto.archive;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;

public class ConfigurationDtoDirectoriesContainer extends ConfigurationDtoContainer<ConfigurationDtoDirectory> {
}
