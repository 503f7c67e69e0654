/*
 * Wraps a single AutoMappingConfig so it can be set and read as one attribute; the reference is
 * stored as given.
 */
package com.valdador.pwfl.form.util.object;

import com.valdador.pwfl.workflow.form.datachooser.declaration.AutoMappingConfig;

public class DataChooserDefinitionAttribute {

	private AutoMappingConfig autoMapping;

	public void setAutoMapping(AutoMappingConfig autoMapping) {
		this.autoMapping = autoMapping;
	}

	public AutoMappingConfig getAutoMapping() {
		return autoMapping;
	}

}
