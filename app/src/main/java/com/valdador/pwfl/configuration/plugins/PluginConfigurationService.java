/*
 * Gathers the configuration transfer definitions that plugins register as modules, unwrapping each
 * module to the definition object it carries; the transfer support service filters this list
 * further.
 */
package com.valdador.pwfl.configuration.plugins;

import com.valdador.plugin.framework.Module;
import com.valdador.plugin.framework.ModuleAccessor;
import com.valdador.pwfl.plugin.modules.configurationTransfer.PluginConfigurationTransferDefinition;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The configuration transfer definitions the started plugins contribute as modules.
 */
@Service
public class PluginConfigurationService {

	@Autowired
	private ModuleAccessor moduleAccessor;

	/**
	 * Asks the module accessor afresh on every call and keeps no cache, so the order of the result
	 * is the accessor's.
	 */
	public List<PluginConfigurationTransferDefinition> getAllPluginTransferDefinitions() {
		return moduleAccessor.getModules(PluginConfigurationTransferDefinition.class).stream()
				.map(Module::getObject)
				.collect(Collectors.toList());
	}
}
