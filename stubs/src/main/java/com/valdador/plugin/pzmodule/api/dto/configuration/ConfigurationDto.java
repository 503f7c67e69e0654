/*
 * Stand-in for com.valdador.plugin.pzmodule.api.dto.configuration.ConfigurationDto of the PZ module
 * plug-in's API (no part of this program, served by no registry), written from its caller (009_com's
 * CloseModule): the module's configuration an extension is called for, by its id.
 */
package com.valdador.plugin.pzmodule.api.dto.configuration;

public class ConfigurationDto {

	private String configurationId;

	public String getConfigurationId() {
		return configurationId;
	}

	public void setConfigurationId(String configurationId) {
		this.configurationId = configurationId;
	}
}
