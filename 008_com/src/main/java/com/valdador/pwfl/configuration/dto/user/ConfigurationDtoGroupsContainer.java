/*
 * Typed container of group DTOs with no members of its own.
 */
package com.valdador.pwfl.configuration.dto.user;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;

public class ConfigurationDtoGroupsContainer extends ConfigurationDtoContainer<ConfigurationDtoGroup> {

}
