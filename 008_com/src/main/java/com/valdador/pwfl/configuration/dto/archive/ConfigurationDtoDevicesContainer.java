/*
 * Container whose list holds device DTOs, inheriting selection filtering from the base.
 */
package com.valdador.pwfl.configuration.dto.archive;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;

public class ConfigurationDtoDevicesContainer extends ConfigurationDtoContainer<ConfigurationDtoDevice>  {
}
