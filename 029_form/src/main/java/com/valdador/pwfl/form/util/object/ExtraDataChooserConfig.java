/*
 * Extra custom keys for a data chooser, identified by an id, which can be merged into a
 * DataChooserDefinition.
 */
package com.valdador.pwfl.form.util.object;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class ExtraDataChooserConfig {

	private List<CustomKey> customKeys;
	
	private String dataChooserId;

	public List<CustomKey> getCustomKeys() {
		return customKeys;
	}

	public void setCustomKeys(List<CustomKey> customKeys) {
		this.customKeys = customKeys;
	}

	public String getDataChooserId() {
		return dataChooserId;
	}

	public void setDataChooserId(String dataChooserId) {
		this.dataChooserId = dataChooserId;
	}

	/**
	 * Appends each key and its value, in list order, to the definition's parallel key and value
	 * lists. A null or empty customKeys list leaves the definition untouched, and entries already
	 * there are neither removed nor deduplicated.
	 */
	public void apply(DataChooserDefinition definition) {
		if (CollectionUtils.isNotEmpty(getCustomKeys())) {
			for (CustomKey customKey : getCustomKeys()) {
				definition.getCustomKeysKeys().add(customKey.getKey());
				definition.getCustomKeysValues().add(customKey.getValue());
			}
		}
	}
}
