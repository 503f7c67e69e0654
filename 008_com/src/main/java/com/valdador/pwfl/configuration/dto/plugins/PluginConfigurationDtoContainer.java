/*
 * Typed container of plugin configuration root DTOs that adds nothing to its base.
 */
package com.valdador.pwfl.configuration.dto.plugins;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;

public class PluginConfigurationDtoContainer extends ConfigurationDtoContainer<PluginConfigurationDtoRoot> {
}
