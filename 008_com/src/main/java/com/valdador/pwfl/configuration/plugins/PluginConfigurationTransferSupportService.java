/*
 * Lists the plugin ids offered for transfer and returns the property value mappings for one given
 * plugin id.
 */
package com.valdador.pwfl.configuration.plugins;

import com.valdador.pwfl.configuration.plugins.mapper.PluginConfigurationPropertiesMapping;

import java.util.List;

public interface PluginConfigurationTransferSupportService {

	List<String> getAvailablePluginsToTransfer();
	
	List<PluginConfigurationPropertiesMapping> getMapping(String pluginId);
	
}
