/*
 * Typed container of password policy definition DTOs with no members of its own.
 */
package com.valdador.pwfl.configuration.dto.user;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;

public class ConfigurationDtoPasswordPoliciesContainer extends ConfigurationDtoContainer<ConfigurationDtoPasswordPolicy> {
}
