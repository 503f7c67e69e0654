/*
 * Defines the contract a plugin implements to take part in configuration transfer. It exports its
 * settings as a plugin root object and imports them back, recording the import in a transfer
 * audit. Export and import checks compare the plugin root with the system root and return result
 * objects. It also supplies property value remappings.
 */
package com.valdador.pwfl.configuration.plugins;

import com.valdador.pwfl.configuration.audit.ConfigurationTransferAudit;
import com.valdador.pwfl.configuration.dto.ConfigurationDtoSystemRoot;
import com.valdador.pwfl.configuration.dto.plugins.PluginConfigurationDtoRoot;
import com.valdador.pwfl.configuration.plugins.mapper.PluginConfigurationPropertiesMapping;
import com.valdador.pwfl.configuration.validators.ConfigurationElementTransferValidatorResult;

import java.util.List;
import java.util.Set;

public interface PluginConfigurationProvider {

	PluginConfigurationDtoRoot exportConfig();
	
	void importConfig(PluginConfigurationDtoRoot configContainer, ConfigurationTransferAudit configurationTransferAudit);
	
	/**
	 * Returns the ids of plugins that must be imported before this one, so imports can be ordered.
	 */
	Set<String> importMeAfterPluginsIds(PluginConfigurationDtoRoot pluginConfigurationDtoRoot);
	
	List<PluginConfigurationPropertiesMapping> getPropertiesMapping();
	
	List<ConfigurationElementTransferValidatorResult> validateExportConfig(PluginConfigurationDtoRoot pluginRoot, ConfigurationDtoSystemRoot systemConfigRoot);
	
	List<ConfigurationElementTransferValidatorResult> validateImportConfig(PluginConfigurationDtoRoot pluginRoot, ConfigurationDtoSystemRoot systemConfigRoot);
	
}
