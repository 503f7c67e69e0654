/*
 * Base for plugin descriptors: each subclass fixes its ptype through the protected constructor,
 * while the plugin id is optional and can change later.
 */
package com.valdador.pwfl.form.plugin;

public abstract class Plugin {

	private String pluginId;
	private String ptype;
	
	protected Plugin(String ptype) {
		this.ptype = ptype;
	}
	
	public String getPluginId() {
		return pluginId;
	}
	
	public void setPluginId(String pluginId) {
		this.pluginId = pluginId;
	}

	public String getPtype() {
		return ptype;
	}
}
