/*
 * Answers two questions for configuration transfer: which plugins can take part, and which
 * property mappings a given plugin has. Both start each time from the full list of transfer
 * definitions and only count definitions that have a configuration provider.
 */
package com.valdador.pwfl.configuration.plugins;

import com.valdador.pwfl.configuration.plugins.mapper.PluginConfigurationPropertiesMapping;
import com.valdador.pwfl.plugin.modules.configurationTransfer.PluginConfigurationTransferDefinition;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The plugins whose configuration can be transferred are those with a transfer definition and a
 * provider; a plugin's property mappings are its provider's.
 */
@Service
public class PluginConfigurationTransferSupportServiceImpl implements PluginConfigurationTransferSupportService {

	@Autowired
	private PluginConfigurationService pluginConfigurationService;

	@Override
	public List<String> getAvailablePluginsToTransfer() {
		// A definition without a provider is dropped; two definitions with the same plugin id and
		// a provider give that id twice.
		return pluginConfigurationService.getAllPluginTransferDefinitions().stream()
				.filter(definition -> definition.getConfigurationProvider() != null)
				.map(PluginConfigurationTransferDefinition::getPluginId)
				.collect(Collectors.toList());
	}

	@Override
	public List<PluginConfigurationPropertiesMapping> getMapping(String pluginId) {
		// The first definition with a matching id and a provider wins; an unknown id, or one whose
		// definitions all lack a provider, yields an empty list, never null.
		return pluginConfigurationService.getAllPluginTransferDefinitions().stream()
				.filter(definition -> definition.getPluginId().equals(pluginId) && definition.getConfigurationProvider() != null)
				.findFirst()
				.map(definition -> definition.getConfigurationProvider().getPropertiesMapping())
				.orElse(Collections.emptyList());
	}
}
