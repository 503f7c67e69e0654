package com.valdador.pwfl.plugin.modules.configurationTransfer;

import com.valdador.pwfl.configuration.dto.plugins.PluginConfigurationDtoRoot;
import com.valdador.pwfl.configuration.plugins.PluginConfigurationProvider;

/**
 * A plugin module: the plugin whose configuration travels with the system's configuration, the
 * class its configuration root is read into and the provider that exports and imports it.
 */
public interface PluginConfigurationTransferDefinition {

	String getPluginId();

	Class<? extends PluginConfigurationDtoRoot> getConfigurationDtoRootClass();

	PluginConfigurationProvider getConfigurationProvider();
}
