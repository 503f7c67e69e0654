/*
 * Typed container of domain DTOs with no members of its own.
 */
package com.valdador.pwfl.configuration.dto.user;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;

public class ConfigurationDtoDomainsContainer extends ConfigurationDtoContainer<ConfigurationDtoDomain> {

}
