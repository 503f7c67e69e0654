/*
 * Typed container for org-unit DTOs whose behaviour all comes from the generic base container.
 */
package com.valdador.pwfl.configuration.dto.structure;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;

public class ConfigurationDtoOrgUnitsContainer extends ConfigurationDtoContainer<ConfigurationDtoOrgUnit> {

}
