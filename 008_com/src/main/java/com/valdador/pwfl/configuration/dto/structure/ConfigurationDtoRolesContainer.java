/*
 * Typed container of role DTOs with no members of its own.
 */
package com.valdador.pwfl.configuration.dto.structure;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;

public class ConfigurationDtoRolesContainer extends ConfigurationDtoContainer<ConfigurationDtoRole> {

}
