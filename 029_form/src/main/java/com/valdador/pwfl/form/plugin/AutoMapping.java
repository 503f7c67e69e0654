/*
 * Describes an automapping plugin with the fixed plugin id auto_mapping that carries an
 * AutoMappingConfig.
 */
package com.valdador.pwfl.form.plugin;

import com.valdador.pwfl.workflow.form.datachooser.declaration.AutoMappingConfig;

public class AutoMapping extends Plugin {

	/**
	 * Starts as a fresh default instance, but setConfig assigns whatever it is given, null
	 * included.
	 */
	private AutoMappingConfig config = new AutoMappingConfig();

	
	public AutoMapping() {
		super("automapping");
		setPluginId("auto_mapping");
	}

	public void setConfig(AutoMappingConfig config) {	
		this.config = config;
	}
	
	public AutoMappingConfig getConfig() {	
		return config;
	}
}
