/*
 * Resolves auto-update option keys by exact constant name, so case matters: "eventType" matches,
 * but "eventtype" becomes UNSUPPORTED, as does null.
 */
package com.valdador.pwfl.form.util.enumeration;

public enum AutoUpdateConfig {
	actionsource,
	datasource,
	destination,
	eventType,
	taskName,
	buttonName,
	UNSUPPORTED;

	public static AutoUpdateConfig getConfigOption(String optionName) {
		try {
			return AutoUpdateConfig.valueOf(optionName);
		} catch (Exception e) {
			return AutoUpdateConfig.UNSUPPORTED;
		}
	}
}
