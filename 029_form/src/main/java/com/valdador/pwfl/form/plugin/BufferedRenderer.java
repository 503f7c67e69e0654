/*
 * Holds settings for a bufferedrenderer plugin: a leading and a trailing buffer zone size and a
 * variable row height flag, each boxed so it stays null until set.
 */
package com.valdador.pwfl.form.plugin;

public class BufferedRenderer extends Plugin {

	private Integer leadingBufferZone;
	
	private Integer trailingBufferZone;
	
	private Boolean variableRowHeight;
	
	public BufferedRenderer() {
		// No plugin id is set here, so getPluginId returns null until setPluginId is called.
		super("bufferedrenderer");
	}

	public Integer getLeadingBufferZone() {
		return leadingBufferZone;
	}

	public void setLeadingBufferZone(Integer leadingBufferZone) {
		this.leadingBufferZone = leadingBufferZone;
	}

	public Integer getTrailingBufferZone() {
		return trailingBufferZone;
	}

	public void setTrailingBufferZone(Integer trailingBufferZone) {
		this.trailingBufferZone = trailingBufferZone;
	}

	public Boolean getVariableRowHeight() {
		return variableRowHeight;
	}

	public void setVariableRowHeight(Boolean variableRowHeight) {
		this.variableRowHeight = variableRowHeight;
	}

}
